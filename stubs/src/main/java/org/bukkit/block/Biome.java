// Stand-in for the Paper server API: a biome, known by its key (every block here is desert).
package org.bukkit.block;

import org.bukkit.NamespacedKey;

public final class Biome {
    public static final Biome DESERT = new Biome(new NamespacedKey("minecraft", "desert"));
    private final NamespacedKey key;
    private Biome(NamespacedKey key) { this.key = key; }
    public NamespacedKey getKey() { return key; }
}
