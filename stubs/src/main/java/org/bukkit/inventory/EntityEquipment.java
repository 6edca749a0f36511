// Stand-in for the Paper server API: what a mob holds and wears (nothing here: mobs spawn bare).
package org.bukkit.inventory;

public class EntityEquipment {
    public void clear() {}
}
