// Stand-in for the Paper server API: what a populator may read about its world.
package org.bukkit.generator;

public interface WorldInfo {
    String getName();
    int getMinHeight();
    int getMaxHeight();
}
