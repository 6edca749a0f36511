// Stand-in for Bukkit's PlayerInventory: 41 slots (0-8 hotbar, 9-35 main, 36-39 boots..helmet, 40 offhand).
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    private final HumanEntity owner;
    private int held;

    public PlayerInventory(HumanEntity owner) {
        super(owner, 41, "Inventory");
        this.owner = owner;
    }

    @Override public HumanEntity getHolder() { return owner; }
    @Override protected int storageSize() { return 36; }

    public int getHeldItemSlot() { return held; }
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Hotbar slot " + slot);
        held = slot;
    }
    /** Air when the hand is empty. */
    public ItemStack getItemInMainHand() { return orAir(getItem(held)); }
    public void setItemInMainHand(ItemStack item) { setItem(held, item); }
    public ItemStack getItemInOffHand() { return orAir(getItem(40)); }
    public void setItemInOffHand(ItemStack item) { setItem(40, item); }
    /** Boots, leggings, chestplate, helmet. */
    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(getContents(), 36, 40); }
    public void setArmorContents(ItemStack[] armor) { for (int i = 0; i < 4; i++) setItem(36 + i, i < armor.length ? armor[i] : null); }
    public ItemStack getBoots() { return getItem(36); }
    public ItemStack getLeggings() { return getItem(37); }
    public ItemStack getChestplate() { return getItem(38); }
    public ItemStack getHelmet() { return getItem(39); }
    public void setBoots(ItemStack item) { setItem(36, item); }
    public void setLeggings(ItemStack item) { setItem(37, item); }
    public void setChestplate(ItemStack item) { setItem(38, item); }
    public void setHelmet(ItemStack item) { setItem(39, item); }

    private static ItemStack orAir(ItemStack item) { return item == null ? new ItemStack(Material.AIR, 0) : item; }
}
