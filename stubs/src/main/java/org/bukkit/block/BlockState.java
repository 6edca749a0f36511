// Stand-in for the Paper server API: a detached copy of a block's type and data (e.g. the state a block is about to take).
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BlockState {
    private final Block block; private final BlockData data;
    public BlockState(Block block, BlockData data) { this.block = block; this.data = data; }
    public Material getType() { return data.getMaterial(); }
    public boolean update() { block.setBlockData(data); return true; }
}
