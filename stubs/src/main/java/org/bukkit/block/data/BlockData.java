// Stand-in for Bukkit's BlockData: a block's material and state.
package org.bukkit.block.data;

import org.bukkit.Material;

/**
 * Holds only a material; clone gives a shallow copy.
 */
public class BlockData implements Cloneable {
    private final Material material;

    public BlockData(Material material) { this.material = material; }

    public Material getMaterial() { return material; }

    @Override public BlockData clone() {
        try {
            return (BlockData) super.clone();
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }
}
