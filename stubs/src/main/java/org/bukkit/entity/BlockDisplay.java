// Stand-in for the Paper server API: a display entity showing a block.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Display {
    public void setBlock(BlockData b) {}
}
