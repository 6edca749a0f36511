package com.example.dunegui;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Planet labels and sigil item models. */
public final class PlanetSigils {
    private PlanetSigils() {}

    /** giedi_prime gives "Giedi Prime", sigma_draconis_iv "Sigma Draconis IV"; arrakis gives its public name. */
    public static String label(String id) {
        return PublicNames.text(Arrays.stream(id.split("_")).filter(w -> !w.isEmpty())
                .map(w -> w.matches("[ivx]+") ? w.toUpperCase(Locale.ROOT) : w.substring(0, 1).toUpperCase(Locale.ROOT) + w.substring(1)).collect(Collectors.joining(" ")));
    }

    /** Item model dunerealms:sigil_&lt;id&gt;. */
    public static void apply(ItemStack item, String id) {
        ItemMeta meta = item.getItemMeta();
        meta.setItemModel(new NamespacedKey("dunerealms", "sigil_" + id.toLowerCase(Locale.ROOT)));
        item.setItemMeta(meta);
    }
}
