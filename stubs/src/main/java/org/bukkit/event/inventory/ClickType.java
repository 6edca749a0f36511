// Stand-in for the Paper server API: the kind of inventory click.
package org.bukkit.event.inventory;

public enum ClickType { LEFT, SHIFT_LEFT, RIGHT }
