// Stand-in for the Paper server API: the blocks of one chunk being made, open to its populators.
package org.bukkit.generator;

import org.bukkit.Material;
import org.bukkit.World;

public class LimitedRegion {
    private final World world; private final int cx, cz;
    public LimitedRegion(World world, int cx, int cz) { this.world = world; this.cx = cx; this.cz = cz; }
    public boolean isInRegion(int x, int y, int z) { return x >> 4 == cx && z >> 4 == cz && y >= world.getMinHeight() && y < world.getMaxHeight(); }
    public void setType(int x, int y, int z, Material m) { world.rawSet(x, y, z, m.createBlockData()); }
    public int getHighestBlockYAt(int x, int z) { return world.rawHighest(x, z); }
}
