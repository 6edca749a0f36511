// Stand-in for Bukkit's InventoryHolder: whatever owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
