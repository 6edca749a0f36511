// Stand-in for the Paper server API: a block position in a world; reads and writes go to the world.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/**
 * Keeps no state of its own: each type or data read goes to the world, and the biome is always
 * desert.
 */
public class Block {
    private final World world; private final int x, y, z;
    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    public Biome getBiome() { return Biome.DESERT; }
    public Material getType() { return world.typeAt(x, y, z); }
    public void setType(Material m) { world.setAt(x, y, z, m.createBlockData()); }
    public BlockData getBlockData() { return world.dataAt(x, y, z); }
    public void setBlockData(BlockData d) { world.setAt(x, y, z, d); }
    public Block getRelative(BlockFace f) { return new Block(world, x + f.getModX(), y + f.getModY(), z + f.getModZ()); }
    public boolean isLiquid() { Material m = getType(); return m == Material.WATER || m == Material.LAVA; }
    public boolean isPassable() { return !getType().isSolid(); }
    @Override public String toString() { return world.getName() + " " + x + " " + y + " " + z; }
}
