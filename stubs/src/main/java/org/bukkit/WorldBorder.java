// Stand-in for the Paper server API: a square world border around 0,0.
package org.bukkit;

public class WorldBorder {
    public boolean isInside(Location l) { return Math.abs(l.getX()) < 29_999_984 && Math.abs(l.getZ()) < 29_999_984; }
}
