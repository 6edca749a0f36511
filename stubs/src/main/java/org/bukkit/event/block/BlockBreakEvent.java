// Stand-in for the Paper server API: a player breaks a block (nothing drops here).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockBreakEvent extends BlockEvent implements Cancellable {
    private final Player player;
    public BlockBreakEvent(Block block, Player player) { super(block); this.player = player; }
    public Player getPlayer() { return player; }
    public void setDropItems(boolean drop) {}
}
