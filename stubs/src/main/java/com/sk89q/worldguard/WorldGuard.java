// Stand-in for WorldGuard: the entry point, its platform and region container, and a region manager per world (with the
// global region); also the console lines `region WORLD ID X1 Z1 X2 Z2` and `flag WORLD REGION FLAG VALUE`.
package com.sk89q.worldguard;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import host.Console;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();
    private static final Map<org.bukkit.World, RegionManager> MANAGERS = new WeakHashMap<>();
    public static WorldGuard getInstance() { return INSTANCE; }
    public Platform getPlatform() { return new Platform(); }
    public static final class Platform { public Container getRegionContainer() { return new Container(); } }
    public static final class Container {
        public RegionManager get(com.sk89q.worldedit.world.World world) { return manager(world.bukkit()); }
    }
    private static synchronized RegionManager manager(org.bukkit.World world) { return MANAGERS.computeIfAbsent(world, w -> new RegionManager()); }

    public static final class RegionManager {
        private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>(Map.of("__global__", new ProtectedRegion("__global__")));
        public ApplicableRegionSet getApplicableRegions(ProtectedRegion query) {
            return new ApplicableRegionSet(regions.values().stream().filter(r -> r.intersects(query)).toList());
        }
    }

    /** Adds the console lines that define a region (the whole height) and set a region's flag. */
    public static void lines(Console console) {
        console.on("region", a -> {
            org.bukkit.World w = console.world(a[1]);
            manager(w).regions.put(a[2], new ProtectedCuboidRegion(a[2], BlockVector3.at(Integer.parseInt(a[3]), w.getMinHeight(), Integer.parseInt(a[4])),
                BlockVector3.at(Integer.parseInt(a[5]), w.getMaxHeight() - 1, Integer.parseInt(a[6]))));
            console.print("region " + a[2] + " defined in " + a[1]);
        });
        console.on("flag", a -> {
            ProtectedRegion r = manager(console.world(a[1])).regions.get(a[2]);
            if (r == null || !a[3].equals(Flags.MOB_SPAWNING.getName())) { console.print("flag: no region " + a[2] + " or flag " + a[3]); return; }
            r.setFlag(Flags.MOB_SPAWNING, StateFlag.State.valueOf(a[4].toUpperCase(Locale.ROOT)));
            console.print("flag " + a[3] + " " + a[4] + " on " + a[2]);
        });
    }
}
