// Stand-in for the Paper server API: a 16x16 column of a world with its own data container.
package org.bukkit;

import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

public class Chunk implements PersistentDataHolder {
    private final World world; private final int x, z; private final PersistentDataContainer data = new PersistentDataContainer();
    boolean made;
    Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; }
    public int getX() { return x; }
    public int getZ() { return z; }
    public boolean isLoaded() { return made; }
    public boolean load(boolean generate) { world.make(this); return true; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
}
