// Stand-in for the Paper server API: the cursor stack dragged over raw slots of the open view.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent implements Cancellable {
    private final Set<Integer> rawSlots;
    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) { super(view); this.rawSlots = rawSlots; }
    public Set<Integer> getRawSlots() { return rawSlots; }
}
