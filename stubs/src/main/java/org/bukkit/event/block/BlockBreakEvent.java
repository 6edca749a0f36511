// Stand-in for the Paper server API: a player breaks a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockBreakEvent extends BlockEvent implements Cancellable {
    private final Player player; private boolean dropItems = true;
    public BlockBreakEvent(Block block, Player player) { super(block); this.player = player; }
    public Player getPlayer() { return player; }
    public boolean isDropItems() { return dropItems; }
    public void setDropItems(boolean drop) { dropItems = drop; }
}
