// Stand-in for the Paper server API: a display entity showing a block.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Display {
    private BlockData block;
    public void setBlock(BlockData b) { block = b; }
}
