// Stand-in for WorldEdit: a world as WorldGuard sees it, wrapping the server's world.
package com.sk89q.worldedit.world;

public record World(org.bukkit.World bukkit) {}
