// Stand-in for the Paper server API: a flat sand world (bedrock at the bottom, sand up to SURFACE) with sparse block
// changes, chunks made on first use by the world's populators, entities, border, spawn and recorded particles/sounds.
package org.bukkit;

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

/**
 * Models a flat world: bedrock at -64, sand up to 70 and air above, with only changed blocks
 * stored. A chunk is made the first time any read or write touches it. The world's populators then
 * run on it once, in list order, with a random seeded from the world seed and the chunk
 * coordinates. Particles and sounds reach no players; each is only added as text to effects.
 */
public class World implements WorldInfo, PersistentDataHolder {
    private static final int SURFACE = 70;
    private record Pos(int x, int y, int z) {}
    private final String name; private final long seed; private final UUID uid;
    private final Map<Pos, BlockData> blocks = new HashMap<>();
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final List<BlockPopulator> populators = new ArrayList<>();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final WorldBorder border = new WorldBorder();
    private final Location spawn;
    /** Particles and sounds, in order, as text; the console prints and clears them. */
    public final List<String> effects = java.util.Collections.synchronizedList(new ArrayList<>());

    public World(String name, long seed) {
        this.name = name; this.seed = seed; uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes());
        spawn = new Location(this, 0.5, SURFACE + 1, 0.5);
    }
    public String getName() { return name; }
    public UUID getUID() { return uid; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public List<BlockPopulator> getPopulators() { return populators; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public WorldBorder getWorldBorder() { return border; }
    public Location getSpawnLocation() { return spawn.clone(); }

    private Material base(int y) { return y == getMinHeight() ? Material.BEDROCK : y <= SURFACE && y > getMinHeight() ? Material.SAND : Material.AIR; }
    private Material rawType(int x, int y, int z) { BlockData d = blocks.get(new Pos(x, y, z)); return d != null ? d.getMaterial() : base(y); }
    public void rawSet(int x, int y, int z, BlockData d) { if (y >= getMinHeight() && y < getMaxHeight()) blocks.put(new Pos(x, y, z), d); }
    public int rawHighest(int x, int z) { for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) if (!rawType(x, y, z).isAir()) return y; return getMinHeight(); }
    public Material typeAt(int x, int y, int z) { getChunkAt(x >> 4, z >> 4); return rawType(x, y, z); }
    public BlockData dataAt(int x, int y, int z) { getChunkAt(x >> 4, z >> 4); BlockData d = blocks.get(new Pos(x, y, z)); return d != null ? d.clone() : base(y).createBlockData(); }
    public void setAt(int x, int y, int z, BlockData d) { getChunkAt(x >> 4, z >> 4); rawSet(x, y, z, d.clone()); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public int getHighestBlockYAt(int x, int z) { getChunkAt(x >> 4, z >> 4); return rawHighest(x, z); }

    private static long key(int cx, int cz) { return (long) cx << 32 | cz & 0xffffffffL; }
    public boolean isChunkLoaded(int cx, int cz) { return chunks.containsKey(key(cx, cz)); }
    /**
     * Chunks are never unloaded here, so once any block in a chunk is read, isChunkLoaded stays
     * true for it.
     */
    public Chunk getChunkAt(int cx, int cz) {
        Chunk c = chunks.get(key(cx, cz));
        if (c != null) return c;
        chunks.put(key(cx, cz), c = new Chunk());
        Random random = new Random(seed);
        random.setSeed(cx * (random.nextLong() | 1) + cz * (random.nextLong() | 1) ^ seed);
        for (BlockPopulator p : new ArrayList<>(populators)) p.populate(this, random, cx, cz, new LimitedRegion(this, cx, cz));
        return c;
    }

    public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }
    public List<Player> getPlayers() { List<Player> r = new ArrayList<>(); for (Entity e : entities.values()) if (e instanceof Player p && p.isOnline()) r.add(p); return r; }
    public Entity entity(UUID id) { return entities.get(id); }
    public <T extends Entity> T spawn(Location l, Class<T> type) { return spawn(l, type, null); }
    public <T extends Entity> T spawn(Location l, Class<T> type, Consumer<? super T> setup) {
        T e;
        try { e = type.getDeclaredConstructor().newInstance(); } catch (ReflectiveOperationException x) { throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), x); }
        e.place(l.clone());
        if (setup != null) setup.accept(e);
        add(e);
        return e;
    }
    /** Adds the entity (spawned, joined or moved here) and fires EntityAddToWorldEvent. */
    public void add(Entity e) { entities.put(e.getUniqueId(), e); Bukkit.getPluginManager().callEvent(new EntityAddToWorldEvent(e)); }
    public void drop(Entity e) { entities.remove(e.getUniqueId()); }

    /**
     * Drops the extra value and records the spawn with null data.
     */
    public void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, double extra) { spawnParticle(p, l, count, ox, oy, oz, null); }
    public <T> void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, T data) {
        effects.add("particle " + p + " x" + count + " at " + l + (data instanceof BlockData b ? " " + b.getMaterial() : ""));
    }
    public void playSound(Location l, Sound s, float volume, float pitch) { effects.add("sound " + s + " at " + l + " volume " + volume + " pitch " + pitch); }
}
