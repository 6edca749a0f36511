// Stand-in for Bukkit's Inventory: numbered slots of item stacks, a holder and a title.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public String getTitle() { return title; }
    public int getSize() { return items.length; }
    /** The stack in the slot itself (changes to it show in the inventory); null when empty. */
    public ItemStack getItem(int slot) { return items[slot]; }
    /** Stores a copy; null or air empties the slot. */
    public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType().isAir() ? null : item.clone(); }
    public ItemStack[] getContents() { return items.clone(); }
    /** The slots addItem uses. */
    public ItemStack[] getStorageContents() { return Arrays.copyOf(items, storageSize()); }
    protected int storageSize() { return items.length; }

    /** Tops up similar stacks first, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < add.length; n++) {
            ItemStack item = add[n];
            int amount = item.getAmount(), max = item.getType().getMaxStackSize();
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                ItemStack there = items[i];
                if (there == null || !there.isSimilar(item) || there.getAmount() >= max) continue;
                int moved = Math.min(amount, max - there.getAmount());
                there.setAmount(there.getAmount() + moved);
                amount -= moved;
            }
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                if (items[i] != null) continue;
                items[i] = item.clone();
                items[i].setAmount(Math.min(amount, max));
                amount -= items[i].getAmount();
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }
}
