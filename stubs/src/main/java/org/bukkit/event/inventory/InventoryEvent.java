// Stand-in for the Paper server API: an event on a player's open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
    protected final InventoryView view;
    protected InventoryEvent(InventoryView view) { this.view = view; }
    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
}
