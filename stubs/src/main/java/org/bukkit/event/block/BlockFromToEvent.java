// Stand-in for the Paper server API: a liquid flows from one block into another.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockFromToEvent extends BlockEvent implements Cancellable {
    public BlockFromToEvent(Block block, Block to) { super(block); }
}
