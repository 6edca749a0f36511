// Stand-in for the Paper server API: a player uses a bucket on a block face.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/**
 * Holds the construction-time blocks, face and bucket; only the result item stack can be replaced
 * afterwards.
 */
public abstract class PlayerBucketEvent extends PlayerEvent implements Cancellable {
    private final Block block, clicked; private final BlockFace face; private final Material bucket; private ItemStack item;
    protected PlayerBucketEvent(Player who, Block block, Block clicked, BlockFace face, Material bucket, ItemStack result) {
        super(who); this.block = block; this.clicked = clicked; this.face = face; this.bucket = bucket; item = result;
    }
    public Block getBlock() { return block; }
    public Block getBlockClicked() { return clicked; }
    public BlockFace getBlockFace() { return face; }
    public Material getBucket() { return bucket; }
    public ItemStack getItemStack() { return item; }
    public void setItemStack(ItemStack item) { this.item = item; }
}
