// Stand-in for Bukkit's Levelled: block data with a level (water, lava, water cauldron).
package org.bukkit.block.data;

import org.bukkit.Material;

public class Levelled extends BlockData {
    private final int maximum;
    private int level;

    public Levelled(Material material, int level, int maximum) {
        super(material);
        this.maximum = maximum;
        setLevel(level);
    }

    public int getLevel() { return level; }
    public int getMaximumLevel() { return maximum; }
    public void setLevel(int level) {
        if (level < 0 || level > maximum) throw new IllegalArgumentException("Level " + level + " outside 0.." + maximum);
        this.level = level;
    }
}
