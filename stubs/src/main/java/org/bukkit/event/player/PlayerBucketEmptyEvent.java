// Stand-in for the Paper server API: a player empties a bucket onto a block face.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerBucketEmptyEvent extends PlayerBucketEvent {
    public PlayerBucketEmptyEvent(Player who, Block block, Block clicked, BlockFace face, Material bucket, ItemStack result) { super(who, block, clicked, face, bucket, result); }
}
