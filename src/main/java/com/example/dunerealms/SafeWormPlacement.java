/*
 * Chooses where a sandworm may appear near a survival player in the world named "arrakis",
 * returning a block-centred spot or null. find first requires eligible, then makes up to twelve
 * random tries. Each try picks a point 48 to 80 blocks from the player and a far point 84 blocks
 * further in the same direction. It rejects tries that are near world spawn, outside the world
 * border, or on land that unclaimed refuses. It then loads the chunks along that path and checks a
 * 3x3 grid of ground for a flat, solid, open surface. unclaimed fails closed: it answers false
 * whenever any listed claim plugin is enabled, or when WorldGuard is absent or any reflective
 * query fails.
 */
package com.example.dunerealms;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Conservative worm-site policy: unclaimed, safe Arrakis land away from spawn. */
public final class SafeWormPlacement {
    private SafeWormPlacement() {}

    /**
     * Every condition must hold. 200 ticks is ten seconds at the normal 20 ticks per second, and
     * 16_384 is 128 squared, so the player must be at least 128 blocks from spawn. The claim check
     * covers only the single column the player stands in, because min equals max.
     */
    public static boolean eligible(Player player) {
        return player != null && player.isOnline() && !player.isDead()
            && player.getGameMode() == GameMode.SURVIVAL
            && player.getWorld().getName().equalsIgnoreCase("arrakis")
            && player.getTicksLived() >= 200
            && player.getLocation().distanceSquared(player.getWorld().getSpawnLocation()) >= 16_384
            && unclaimed(player.getWorld(),
                player.getLocation().getBlockX(), player.getLocation().getBlockZ(),
                player.getLocation().getBlockX(), player.getLocation().getBlockZ());
    }

    /**
     * Refuses while any known claim plugin is enabled; otherwise asks WorldGuard by reflection
     * and fails closed when WorldGuard is missing or cannot be queried.
     */
    public static boolean unclaimed(World world, int minX, int minZ, int maxX, int maxZ) {
        // This refuses for every location as soon as one of these plugins is enabled, whatever the
        // coordinates.
        for (String name : List.of("GriefPrevention", "Lands", "Towny", "Factions", "HuskClaims", "GriefDefender", "Residence")) {
            if (Bukkit.getPluginManager().isPluginEnabled(name)) return false;
        }
        Plugin guard = Bukkit.getPluginManager().getPlugin("WorldGuard");
        if (guard == null || !guard.isEnabled()) return false;
        try {
            // Classes are resolved through WorldGuard's own class loader, so this class compiles
            // and runs without a WorldGuard dependency; a missing class lands in the catch below.
            ClassLoader loader = guard.getClass().getClassLoader();
            Class<?> wg = Class.forName("com.sk89q.worldguard.WorldGuard", true, loader);
            Class<?> weWorld = Class.forName("com.sk89q.worldedit.world.World", true, loader);
            Class<?> vector = Class.forName("com.sk89q.worldedit.math.BlockVector3", true, loader);
            Class<?> region = Class.forName("com.sk89q.worldguard.protection.regions.ProtectedRegion", true, loader);
            Object wgInstance = wg.getMethod("getInstance").invoke(null);
            Object platform = wg.getMethod("getPlatform").invoke(wgInstance);
            Object container = platform.getClass().getMethod("getRegionContainer").invoke(platform);
            Object adaptedWorld = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter", true, loader)
                .getMethod("adapt", World.class).invoke(null, world);
            Object manager = container.getClass().getMethod("get", weWorld).invoke(container, adaptedWorld);
            if (manager == null) return false;
            // The query box runs from the world's minimum height to maxHeight - 1, so any region
            // overlapping the columns at any height counts.
            Object minVector = vector.getMethod("at", int.class, int.class, int.class)
                .invoke(null, minX, world.getMinHeight(), minZ);
            Object maxVector = vector.getMethod("at", int.class, int.class, int.class)
                .invoke(null, maxX, world.getMaxHeight() - 1, maxZ);
            // A throwaway cuboid with a fixed id only describes the area to test; it is passed to
            // getApplicableRegions and never stored.
            Object query = Class.forName("com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion", true, loader)
                .getConstructor(String.class, vector, vector).newInstance("dunequest-safety-query", minVector, maxVector);
            Object applicable = manager.getClass().getMethod("getApplicableRegions", region).invoke(manager, query);
            Collection<?> regions = (Collection<?>) Class.forName(
                "com.sk89q.worldguard.protection.ApplicableRegionSet", true, loader).getMethod("getRegions").invoke(applicable);
            // Any region other than "__global__" means claimed land. The global region passes
            // unless its MOB_SPAWNING flag reads DENY; an unset flag gives null, which never
            // matches. An empty result set gives true.
            for (Object found : regions) {
                String id = (String) region.getMethod("getId").invoke(found);
                if (!id.equals("__global__")) return false;
                Object flag = Class.forName("com.sk89q.worldguard.protection.flags.Flags", true, loader)
                    .getField("MOB_SPAWNING").get(null);
                Object state = region.getMethod("getFlag", Class.forName("com.sk89q.worldguard.protection.flags.Flag", true, loader))
                    .invoke(found, flag);
                if (Objects.toString(state, "").equals("DENY")) return false;
            }
            return true;
        } catch (Exception unavailable) {
            return false; // Unknown land APIs are safer than guessing.
        }
    }

    public static Location find(Player target, Random random) {
        if (!eligible(target)) return null;
        World world = target.getWorld();
        Location origin = target.getLocation();
        for (int attempt = 0; attempt < 12; attempt++) {
            // The angle is uniform over a full circle and the distance is 48 to 80 inclusive,
            // because nextInt(33) yields 0 to 32.
            double angle = random.nextDouble() * Math.PI * 2.0;
            double distance = 48 + random.nextInt(33);
            double directionX = Math.cos(angle);
            double directionZ = Math.sin(angle);
            // For example, angle 0 and distance 60 give x = origin + 60 and z = origin + 0, so the
            // far point lands at origin + 144.
            int x = origin.getBlockX() + (int) Math.round(directionX * distance);
            int z = origin.getBlockZ() + (int) Math.round(directionZ * distance);
            int far = 84;
            int farX = x + (int) Math.round(directionX * far);
            int farZ = z + (int) Math.round(directionZ * far);
            Location candidate = new Location(world, x + 0.5, origin.getY(), z + 0.5);
            Location farCandidate = new Location(world, farX + 0.5, origin.getY(), farZ + 0.5);
            double distanceSquared = candidate.distanceSquared(origin);
            // The candidate shares the origin's Y, so this is a horizontal check. Centring on x +
            // 0.5 and rounding can push a try just past the ring, for example distance 80 plus
            // half a block, and such tries are skipped.
            if (distanceSquared < 48 * 48 || distanceSquared > 80 * 80) continue;
            if (candidate.distanceSquared(world.getSpawnLocation()) < 128 * 128
                || farCandidate.distanceSquared(world.getSpawnLocation()) < 128 * 128) continue;
            if (!world.getWorldBorder().isInside(candidate) || !world.getWorldBorder().isInside(farCandidate)) continue;
            // The claim box is the bounding rectangle of the candidate-to-far segment, padded by 7
            // blocks. For example, x = 60 and farX = 144 give 53..151.
            if (!unclaimed(world, Math.min(x, farX) - 7, Math.min(z, farZ) - 7,
                Math.max(x, farX) + 7, Math.max(z, farZ) + 7)) continue;
            // 12 steps along the path times 3 side offsets gives 36 sample points. Each maps to
            // chunk coordinates by >> 4, which floors negatives (-1 becomes chunk -1). Chunk X
            // goes in the high 32 bits and chunk Z in the low 32; the mask stops a negative Z from
            // sign-filling the high half.
            Set<Long> chunks = new HashSet<>();
            for (int step = 0; step <= 88; step += 8) for (int side : new int[] { -6, 0, 6 }) {
                int sampleX = x + (int) Math.round(directionX * step - directionZ * side);
                int sampleZ = z + (int) Math.round(directionZ * step + directionX * side);
                chunks.add((((long) sampleX >> 4) << 32) | (sampleZ >> 4 & 0xffffffffL));
            }
            if (chunks.size() > 32) continue;
            // key >> 32 recovers chunk X and the (int) cast keeps the low half as chunk Z. Loading
            // with generation makes the height and block reads below see real terrain.
            for (long key : chunks) world.getChunkAt((int) (key >> 32), (int) key).load(true);
            int y = world.getHighestBlockYAt(x, z);
            if (y < world.getMinHeight() + 2 || y + 12 >= world.getMaxHeight()) continue;
            boolean safe = true;
            // The nine columns at offsets -4, 0 and 4 must each lie within 3 blocks of the centre
            // height. Each needs a solid floor that is not one of the listed blocks, with two
            // passable, non-liquid blocks above it. One failure makes the whole try unsafe.
            for (int offsetX = -4; offsetX <= 4; offsetX += 4) for (int offsetZ = -4; offsetZ <= 4; offsetZ += 4) {
                int sampleY = world.getHighestBlockYAt(x + offsetX, z + offsetZ);
                Material floor = world.getBlockAt(x + offsetX, sampleY, z + offsetZ).getType();
                if (Math.abs(sampleY - y) > 3 || !floor.isSolid() || floor == Material.MAGMA_BLOCK
                    || floor == Material.CACTUS || floor == Material.POWDER_SNOW
                    || floor.name().contains("LEAVES")
                    || world.getBlockAt(x + offsetX, sampleY + 1, z + offsetZ).isLiquid()
                    || !world.getBlockAt(x + offsetX, sampleY + 1, z + offsetZ).isPassable()
                    || !world.getBlockAt(x + offsetX, sampleY + 2, z + offsetZ).isPassable()) safe = false;
            }
            // The spawn point stands one block above the centre column's highest block.
            if (safe) return new Location(world, x + 0.5, y + 1.0, z + 0.5);
        }
        return null;
    }
}
