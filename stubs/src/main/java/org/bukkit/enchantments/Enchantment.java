// Stand-in for Bukkit's Enchantment: a few enchantments with their maximum levels.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    public static final Enchantment PROTECTION = new Enchantment("protection", 4), SHARPNESS = new Enchantment("sharpness", 5),
            EFFICIENCY = new Enchantment("efficiency", 5), UNBREAKING = new Enchantment("unbreaking", 3),
            MENDING = new Enchantment("mending", 1);
    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) { this.key = NamespacedKey.minecraft(key); this.maxLevel = maxLevel; }

    public NamespacedKey getKey() { return key; }
    public int getMaxLevel() { return maxLevel; }
    @Override public String toString() { return key.toString(); }
}
