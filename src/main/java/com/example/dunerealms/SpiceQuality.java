/*
 * Derives a spice grade from whether spice was licensed and whether it came from a dense deposit.
 * It then stamps items with the matching tags, model, lore and provenance.
 */
package com.example.dunerealms;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/** Maps Arrakis spice provenance to inventory-visible presentation and stable meta. */
public final class SpiceQuality {
    private SpiceQuality() {}
    /**
     * Dense outranks licensed: dense gives Rare regardless of licence, licensed gives Common,
     * anything else Uncommon.
     */
    public static String grade(boolean licensed, boolean dense) { return dense ? "Rare" : licensed ? "Common" : "Uncommon"; }
    /**
     * Only blocks in a world named arrakis, in any case, can be dense. The chunk stores deposits
     * as block keys (y+2048)*256 + localX*16 + localZ; a block at 35,64,-3 gives 2112*256+3*16+13
     * = 540733. If no key matches, a dense-spice biome still counts.
     */
    public static boolean dense(Location source) { if (source == null || source.getWorld() == null || !"arrakis".equalsIgnoreCase(source.getWorld().getName())) return false; Block block = source.getBlock(); int key = ((block.getY() + 2048) * 256) + ((block.getX() & 15) * 16) + (block.getZ() & 15); int[] stored = block.getChunk().getPersistentDataContainer().get(new NamespacedKey("dunerealms", "rich-spice-deposits"), PersistentDataType.INTEGER_ARRAY); if (stored != null) for (int candidate : stored) if (candidate == key) return true; return new NamespacedKey("dunerealms", "dense-spice").equals(block.getBiome().getKey()); }

    public static void decorate(ItemMeta meta, boolean licensed, boolean dense, Location source) {
        String grade = grade(licensed, dense);
        String model = dense ? "spice_dense" : licensed ? "spice_common" : "spice_smuggled";
        meta.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "quality"), PersistentDataType.STRING, grade.toLowerCase(Locale.ROOT));
        meta.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "spice_provenance"), PersistentDataType.STRING, dense ? "dense-deposit" : licensed ? "licensed-mining" : "smuggled-mining");
        if (dense) meta.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "dense_spice"), PersistentDataType.BYTE, (byte)1);
        // Records the world UID and block coordinates joined by colons; skipped when the source or
        // its world is missing.
        if (source != null && source.getWorld() != null) meta.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "mined_source"), PersistentDataType.STRING, source.getWorld().getUID() + ":" + source.getBlockX() + ":" + source.getBlockY() + ":" + source.getBlockZ());
        meta.setItemModel(new NamespacedKey("dunerealms", model));
        meta.setCustomModelData(dense ? 13112 : licensed ? 13110 : 13111);
        // Existing lore is kept, and the grade line and description are appended after it.
        List<String> lore = new ArrayList<>(meta.hasLore() ? meta.getLore() : List.of());
        ChatColor color = dense ? ChatColor.BLUE : licensed ? ChatColor.WHITE : ChatColor.GREEN;
        lore.add(color + grade);
        lore.add(ChatColor.DARK_GRAY + (dense ? "Rich spice from a dense Arrakis deposit." : licensed ? "Harvested under the Imperial spice charter." : "Unlicensed Arrakis spice, traded beyond the charter."));
        meta.setLore(lore);
    }
}
