// Stand-in for Bukkit's PlayerInventory: 41 slots (0-8 hotbar, 9-35 main, 36-39 boots..helmet, 40 offhand).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    public PlayerInventory(HumanEntity owner) { super(owner, 41, "Inventory"); }

    @Override protected int storageSize() { return 36; }

    /** Nothing here selects another hotbar slot, so the hand holds slot 0. */
    public int getHeldItemSlot() { return 0; }
    /** Air when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(getHeldItemSlot());
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }
    public void setItemInMainHand(ItemStack item) { setItem(getHeldItemSlot(), item); }
}
