// Stand-in for WorldGuard: a box-shaped region between two corners (inclusive).
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class ProtectedCuboidRegion extends ProtectedRegion {
    private final BlockVector3 min, max;
    public ProtectedCuboidRegion(String id, BlockVector3 a, BlockVector3 b) {
        super(id);
        min = BlockVector3.at(Math.min(a.x(), b.x()), Math.min(a.y(), b.y()), Math.min(a.z(), b.z()));
        max = BlockVector3.at(Math.max(a.x(), b.x()), Math.max(a.y(), b.y()), Math.max(a.z(), b.z()));
    }
    @Override public boolean intersects(ProtectedRegion other) {
        if (!(other instanceof ProtectedCuboidRegion o)) return true;
        return min.x() <= o.max.x() && o.min.x() <= max.x() && min.y() <= o.max.y() && o.min.y() <= max.y()
            && min.z() <= o.max.z() && o.min.z() <= max.z();
    }
}
