// Stand-in for Bukkit's ItemStack: a material, an amount and an item meta (handed out and taken in as copies).
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type);
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /** A copy of the meta (a blank one when none is set); null for air. */
    public ItemMeta getItemMeta() { return type.isAir() ? null : meta == null ? blank(type) : meta.clone(); }
    public boolean hasItemMeta() { return meta != null && !meta.equals(blank(type)); }
    /** Stores a copy; null clears. */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null || type.isAir() ? null : meta.clone();
        return true;
    }

    private static ItemMeta blank(Material type) {
        return type.getMaxDurability() <= 0 ? new ItemMeta() : type.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new Damageable();
    }

    /** Same material and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other.type == type && Objects.equals(other.getItemMeta(), getItemMeta());
    }
    @Override public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }
}
