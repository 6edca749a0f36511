// Stand-in for the Paper server API: a cauldron's contents change.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class CauldronLevelChangeEvent extends BlockEvent implements Cancellable {
    private final BlockState newState;
    public CauldronLevelChangeEvent(Block block, Entity entity, BlockState newState) { super(block); this.newState = newState; }
    public BlockState getNewState() { return newState; }
}
