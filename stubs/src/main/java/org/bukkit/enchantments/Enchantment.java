// Stand-in for Bukkit's Enchantment: the key type of an item's enchantments (nothing here enchants an item).
package org.bukkit.enchantments;

public final class Enchantment {
    private Enchantment() {}
}
