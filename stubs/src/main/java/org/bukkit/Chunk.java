// Stand-in for the Paper server API: a 16x16 column of a world with its own data container.
package org.bukkit;

import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

public class Chunk implements PersistentDataHolder {
    private final PersistentDataContainer data = new PersistentDataContainer();
    /** Already made: World.getChunkAt makes a chunk when first asked for it. */
    public boolean load(boolean generate) { return true; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
}
