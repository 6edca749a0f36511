/*
 * Picks a coin size for a balance and builds the gold-ingot item that shows it. A value from
 * denomination is meant to be passed to icon, which points the item model at that coin in the
 * dunerealms namespace.
 */
package com.example.dunegui;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** The Dunemark coin shown for a balance. */
public final class DunemarkItems {
    private DunemarkItems() {}

    /**
     * Kept from largest to smallest, so the first value the balance reaches is the one returned.
     */
    private static final int[] DENOMINATIONS = {10_000, 1_000, 100, 10};

    /** The largest coin the balance reaches: 2500 gives 1000; below 10 gives 1. */
    public static int denomination(double balance) {
        // With 2500, 10000 fails and 1000 passes; a NaN balance passes none and falls through to
        // 1.
        for (int d : DENOMINATIONS) if (balance >= d) return d;
        return 1;
    }

    /** Item model dunerealms:dunemark_&lt;denomination&gt;. */
    public static ItemStack icon(int denomination, String name, List<String> lore) {
        ItemStack item = new ItemStack(Material.GOLD_INGOT); ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        meta.setItemModel(new NamespacedKey("dunerealms", "dunemark_" + denomination));
        item.setItemMeta(meta);
        return item;
    }
}
