// Stand-in for Bukkit's InventoryView: an open screen; raw slots run through the top inventory, then the
// bottom's 36 storage slots as the client shows them (main 9-35, then hotbar 0-8).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final HumanEntity player;
    private final Inventory top, bottom;
    private final String title;
    private ItemStack cursor;

    public InventoryView(HumanEntity player, Inventory top, Inventory bottom, String title) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
        this.title = title;
    }

    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public String getTitle() { return title; }

    /** The inventory a raw slot lies in; null outside both. */
    public Inventory getInventory(int rawSlot) {
        return rawSlot < 0 || rawSlot >= top.getSize() + 36 ? null : rawSlot < top.getSize() ? top : bottom;
    }
    /** The raw slot's index within its own inventory. */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int slot = rawSlot - top.getSize();
        return slot < 27 ? slot + 9 : slot - 27;
    }
    /** The stack held on the mouse pointer; null when none. */
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item; }
}
