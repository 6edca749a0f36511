// Stand-in for the Paper server API: a click on a raw slot of the open view.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot; private final ClickType click;
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) { super(view); this.rawSlot = rawSlot; this.click = click; }
    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return rawSlot < 0 ? rawSlot : view.convertSlot(rawSlot); }
    public ClickType getClick() { return click; }
    public Inventory getClickedInventory() { return rawSlot < 0 ? null : view.getInventory(rawSlot); }
}
