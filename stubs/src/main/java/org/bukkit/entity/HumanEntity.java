// Stand-in for the Paper server API: a human with a 41-slot inventory, a cursor and an open view (the crafting grid when none).
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory crafting = new Inventory(this, 5, "Crafting");
    private InventoryView view;

    public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { if (view == null) view = new InventoryView(this, crafting, inventory, "Crafting"); return view; }
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        view = new InventoryView(this, inv, inventory, inv.getTitle());
        opened(view);
        return view;
    }
    protected void opened(InventoryView v) {}
    /** Fires InventoryCloseEvent for an open screen (the view stays current while handlers run), then shows the crafting grid. */
    public void closeInventory() {
        InventoryView old = getOpenInventory();
        if (old.getTopInventory() == crafting) return;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(old));
        if (old.getCursor() != null) { inventory.addItem(old.getCursor()); old.setCursor(null); }
        if (view == old) view = null;
    }
    public ItemStack getItemOnCursor() { return getOpenInventory().getCursor(); }
    public void setItemOnCursor(ItemStack item) { getOpenInventory().setCursor(item); }
    public GameMode getGameMode() { return GameMode.SURVIVAL; }
}
