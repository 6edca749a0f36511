// Stand-in for the Paper server API: decorates each chunk once, when the chunk is made.
package org.bukkit.generator;

import java.util.Random;

public abstract class BlockPopulator {
    public abstract void populate(WorldInfo world, Random random, int chunkX, int chunkZ, LimitedRegion region);
}
