/*
 * Reads the Landsraad offices and the trust levy from politics.yml once, when constructed, first
 * copying the bundled default there if the file is absent. Later changes to the file are only seen
 * by a new instance.
 */
package com.example.dunerealms;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Landsraad offices from politics.yml. Each office holds a faction id; blank means not appointed.
 */
final class Politics {
    private final YamlConfiguration config;

    Politics(DuneCore plugin) {
        File file = new File(plugin.getDataFolder(), "politics.yml");
        if (!file.exists()) plugin.saveResource("politics.yml", false);
        config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Trimmed, so an office of only spaces counts as not appointed.
     */
    private String office(String key) { return config.getString(key, "").trim(); }

    /** Only appointed offices appear. */
    Map<String, Object> websiteSnapshot() {
        Map<String, Object> state = new LinkedHashMap<>();
        for (String[] office : new String[][] {{"emperor", "emperor"}, {"spiceSteward", "spice-steward"}, {"houseOfWater", "house-of-water"}})
            if (!office(office[1]).isEmpty()) state.put(office[0], office(office[1]));
        return state;
    }

    /**
     * Compares ignoring case, so faction atreides matches office Atreides; a null or blank faction
     * is refused even when the office is blank.
     */
    boolean isAuthorizedWater(String faction) { return faction != null && !faction.isBlank() && faction.equalsIgnoreCase(office("house-of-water")); }

    /** Rounded down: 10% of 218 is 21. */
    int levy(UUID player, int gross) { return gross * config.getInt("trust-levy-percent", 10) / 100; }
}
