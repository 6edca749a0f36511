// Stand-in for Bukkit's Inventory: numbered slots of item stacks, a holder and a title.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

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
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Too many items: " + contents.length);
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }
    /** The slots addItem and firstEmpty use. */
    public ItemStack[] getStorageContents() { return Arrays.copyOf(items, storageSize()); }
    protected int storageSize() { return items.length; }

    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (items[i] == null) return i;
        return -1;
    }
    public int first(Material type) {
        for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == type) return i;
        return -1;
    }
    public boolean contains(Material type) { return first(type) >= 0; }
    /** At least that many of the material in all slots together. */
    public boolean contains(Material type, int amount) {
        int total = 0;
        for (ItemStack item : items) if (item != null && item.getType() == type) total += item.getAmount();
        return total >= amount;
    }

    /** Tops up similar stacks first, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < add.length; n++) {
            ItemStack item = add[n];
            int amount = item.getAmount(), max = item.getMaxStackSize();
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

    /** Takes the given amounts of similar items; returns what could not be found. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... take) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < take.length; n++) {
            int amount = take[n].getAmount();
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (items[i] == null || !items[i].isSimilar(take[n])) continue;
                int moved = Math.min(amount, items[i].getAmount());
                items[i].setAmount(items[i].getAmount() - moved);
                if (items[i].getAmount() <= 0) items[i] = null;
                amount -= moved;
            }
            if (amount > 0) {
                ItemStack rest = take[n].clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }
    /** Empties every slot holding the material. */
    public void remove(Material type) {
        for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == type) items[i] = null;
    }
    /** Empties every slot holding an equal stack. */
    public void remove(ItemStack item) {
        for (int i = 0; i < items.length; i++) if (item.equals(items[i])) items[i] = null;
    }
    public void clear(int slot) { items[slot] = null; }
    public void clear() { Arrays.fill(items, null); }
    public boolean isEmpty() { return Arrays.stream(items).allMatch(i -> i == null); }
}
