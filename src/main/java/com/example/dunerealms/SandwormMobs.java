/*
 * Runs sandworms in "arrakis" as linked pairs: an invisible Husk brain carries the AI and
 * targeting, and a Sniffer body with AI off is teleported onto the brain every tick. When config
 * sandworms.model is "display", a SandwormModel draws the worm and the body is hidden. Each side
 * stores the other's UUID in persistent data: the body under brainKey and the brain under bodyKey.
 * The pairs map holds the live links in memory. A WormSlots ledger, saved as text in the world's
 * persistent data, caps how many bodies may exist; spawn, admit, retire and onDeath update it and
 * save it at once. The constructor registers events, starts the per-tick task and rebuilds links
 * from entities already loaded. Later entity loads are admitted at once and restored 20 ticks
 * afterwards.
 */
package com.example.dunerealms;

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Husk;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sniffer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.persistence.PersistentDataType;

final class SandwormMobs implements Listener, AutoCloseable {
    private final DuneCore plugin;
    private final NamespacedKey wormKey;
    private final NamespacedKey bodyKey;
    private final NamespacedKey brainKey;
    private final NamespacedKey modelKey;
    private final NamespacedKey ledgerKey;
    private final NamespacedKey retiredKey;
    /**
     * Loaded lazily by slots(World); ledgerWorld remembers which world the ledger is saved back
     * to.
     */
    private WormSlots slots;
    private World ledgerWorld;
    /**
     * True while this class spawns its own entities, so onLoad ignores the add events they fire.
     */
    private boolean creating;
    /**
     * Body UUID to brain UUID for pairs whose body is currently loaded and tracked.
     */
    private final Map<UUID, UUID> pairs = new HashMap<>();
    /**
     * Keyed by body UUID. fading holds models of dead worms that keep sinking until their tick
     * returns false.
     */
    private final Map<UUID, SandwormModel> models = new HashMap<>();
    private final List<SandwormModel> fading = new ArrayList<>();

    SandwormMobs(DuneCore plugin, NamespacedKey wormKey) {
        this.plugin = plugin;
        this.wormKey = wormKey;
        this.bodyKey = new NamespacedKey(plugin, "sandworm_body");
        this.brainKey = new NamespacedKey(plugin, "sandworm_brain");
        this.modelKey = new NamespacedKey(plugin, "sandworm_model");
        this.ledgerKey = new NamespacedKey(plugin, "sandworm_cap_ids");
        this.retiredKey = new NamespacedKey(plugin, "sandworm_retired_ids");
        Bukkit.getPluginManager().registerEvents(this, plugin);
        Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
        World world = Bukkit.getWorld("arrakis");
        // The list is copied because removals happen during the loop. Entities tagged with
        // modelKey are leftover model parts and are discarded; new models are built when bodies
        // are linked. restore ignores entities that are not worms.
        if (world != null) for (Entity entity : new ArrayList<>(world.getEntities())) {
            if (entity.getPersistentDataContainer().has(modelKey, PersistentDataType.BYTE)) entity.remove();
            else restore(entity);
        }
    }

    /**
     * Models are removed at once rather than faded. Tracked bodies are made visible again so none
     * stay invisible without a model.
     */
    @Override public void close() {
        models.values().forEach(SandwormModel::removeNow);
        fading.forEach(SandwormModel::removeNow);
        models.clear();
        fading.clear();
        for (UUID id : pairs.keySet()) {
            Entity entity = Bukkit.getEntity(id);
            if (entity instanceof Sniffer body) body.setInvisible(false);
        }
        pairs.clear();
    }

    /**
     * A missing key counts as "display"; any other value turns models off.
     */
    private boolean displayModel() {
        return "display".equalsIgnoreCase(plugin.getConfig().getString("sandworms.model", "display"));
    }

    /**
     * A body gets at most one model. The model faces the brain's target, or one block ahead of the
     * brain when it has none. If building the model throws, nothing is recorded and the body stays
     * visible.
     */
    private void attachModel(Sniffer body, Husk brain) {
        if (models.containsKey(body.getUniqueId())) return;
        if (!displayModel()) {
            body.setInvisible(false);
            return;
        }
        Location at = brain.getLocation();
        if (at == null || at.getWorld() == null) return;
        LivingEntity target = brain.getTarget();
        Location away = target != null ? target.getLocation() : at.clone().add(at.getDirection());
        try {
            models.put(body.getUniqueId(), new SandwormModel(at, away, modelKey));
            body.setInvisible(true);
        } catch (RuntimeException problem) {
            body.setInvisible(false);
        }
    }

    /**
     * The model leaves models but keeps running from fading, so tick animates the sinking until it
     * finishes.
     */
    private void fadeModel(UUID bodyId) {
        SandwormModel model = models.remove(bodyId);
        if (model != null) {
            model.sink();
            fading.add(model);
        }
    }

    /**
     * The first world passed fixes both the ledger and the save world; later calls return the same
     * ledger whatever world they pass. Absent keys are read as empty text.
     */
    private WormSlots slots(World world) {
        if (slots == null) {
            ledgerWorld = world;
            slots = WormSlots.restore(world.getPersistentDataContainer().getOrDefault(ledgerKey, PersistentDataType.STRING, ""),
                world.getPersistentDataContainer().getOrDefault(retiredKey, PersistentDataType.STRING, ""));
            if (!slots.valid) plugin.getLogger().severe("Invalid worm cap ledger; new worms are blocked until reviewed.");
        }
        return slots;
    }

    private void saveSlots() {
        if (slots == null || ledgerWorld == null) return;
        ledgerWorld.getPersistentDataContainer().set(ledgerKey, PersistentDataType.STRING, slots.aliveText());
        ledgerWorld.getPersistentDataContainer().set(retiredKey, PersistentDataType.STRING, slots.retiredText());
    }

    /**
     * Returns 0 when "arrakis" is not loaded; otherwise this call may load the ledger.
     */
    int count() {
        World world = Bukkit.getWorld("arrakis");
        return world == null ? 0 : slots(world).count();
    }

    /**
     * The slot is retired first, so the ledger updates even when the entities are unloaded. The
     * brain comes from pairs or, when untracked, from the body's stored id. Body, brain and model
     * are removed immediately, without fading.
     */
    void retire(UUID bodyId) {
        World world = Bukkit.getWorld("arrakis");
        if (world == null) return;
        slots(world).retire(bodyId);
        UUID brain = pairs.remove(bodyId);
        Entity body = Bukkit.getEntity(bodyId);
        if (body != null) {
            UUID linked = id(body, brainKey);
            if (brain == null) brain = linked;
            body.remove();
        }
        if (brain != null) {
            Entity brainEntity = Bukkit.getEntity(brain);
            if (brainEntity != null) brainEntity.remove();
        }
        SandwormModel model = models.remove(bodyId);
        if (model != null) model.removeNow();
        saveSlots();
    }

    private boolean admit(Entity entity) {
        WormSlots ledger = slots(entity.getWorld());
        UUID body = entity.getUniqueId();
        // A body already in the ledger is always let back through this test. A new one needs room
        // under LIMIT, counting fading models as occupied, and must also be accepted by
        // ledger.admit. A refused entity is retired and also removed directly.
        if ((ledger.bodies.contains(body) || ledger.count() + fading.size() < WormSlots.LIMIT) && ledger.admit(body)) {
            saveSlots();
            return true;
        }
        retire(body);
        entity.remove();
        return false;
    }

    /**
     * Must run on the server thread in "arrakis", or it throws IllegalStateException. ledger.begin
     * reserves a slot, and ledger.commit later binds it to the body's id. On any RuntimeException,
     * the spawned entities are removed and the body's id is retired. An uncommitted reservation is
     * cancelled, the ledger is saved and the exception is rethrown.
     */
    Sniffer spawn(Location location, Player target) {
        if (location == null || location.getWorld() == null || !location.getWorld().getName().equalsIgnoreCase("arrakis")
            || !Bukkit.isPrimaryThread()) throw new IllegalStateException("Worms require Arrakis and the server thread");
        WormSlots ledger = slots(location.getWorld());
        if (ledger.count() + fading.size() >= WormSlots.LIMIT || !ledger.begin()) throw new IllegalStateException("The hard limit of two sandworms is already occupied");
        Husk brain = null;
        Sniffer body = null;
        boolean committed = false;
        creating = true;
        try {
            brain = spawnBrain(location, target);
            body = spawnBody(location, plugin.getConfig().getDouble("sandworms.health", 500.0));
            ledger.commit(body.getUniqueId());
            committed = true;
            saveSlots();
            link(body, brain);
            return body;
        } catch (RuntimeException failure) {
            if (brain != null) brain.remove();
            if (body != null) {
                body.remove();
                ledger.retire(body.getUniqueId());
            }
            if (!committed) ledger.cancel();
            saveSlots();
            throw failure;
        } finally {
            creating = false;
        }
    }

    /**
     * Clamps into 0..8; for example, 12 becomes 8, -3 becomes 0 and 5 stays 5.
     */
    static double attackDamage(double configured) {
        return Math.max(0.0, Math.min(8.0, configured));
    }

    /**
     * Set up inside the spawn callback before it enters the world. The "pending" bodyKey marks the
     * entity as a brain before it is linked, but id() reads it as null. Its health is fixed at 500
     * whatever the config says.
     */
    private Husk spawnBrain(Location location, Player target) {
        return location.getWorld().spawn(location, Husk.class, brain -> {
            brain.setAdult();
            brain.setInvisible(true);
            brain.setSilent(true);
            brain.setCanPickupItems(false);
            brain.setRemoveWhenFarAway(false);
            brain.setCollidable(false);
            brain.getEquipment().clear();
            brain.getPersistentDataContainer().set(bodyKey, PersistentDataType.STRING, "pending");
            brain.getAttribute(Attribute.MAX_HEALTH).setBaseValue(500.0);
            brain.setHealth(500.0);
            brain.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(
                attackDamage(plugin.getConfig().getDouble("sandworms.attack-damage", 8.0)));
            brain.getAttribute(Attribute.MOVEMENT_SPEED).setBaseValue(plugin.getConfig().getDouble("sandworms.movement-speed", 0.33));
            if (target != null) brain.setTarget(target);
        });
    }

    private Sniffer spawnBody(Location location, double health) {
        return location.getWorld().spawn(location, Sniffer.class, body -> {
            body.getPersistentDataContainer().set(wormKey, PersistentDataType.BYTE, (byte) 1);
            body.setAdult();
            body.setAI(false);
            body.setGravity(false);
            body.setCollidable(false);
            body.setSilent(true);
            body.setRemoveWhenFarAway(false);
            body.setCustomName(ChatColor.GOLD + "Shai-Hulud | Sandworm");
            body.setCustomNameVisible(true);
            body.getAttribute(Attribute.MAX_HEALTH).setBaseValue(plugin.getConfig().getDouble("sandworms.health", 500.0));
            // Health is clamped to between 1 and max health; for example, a legacy husk at 0.5
            // gets 1, and 800 against a 500 max gets 500.
            body.setHealth(Math.max(1.0, Math.min(health, body.getAttribute(Attribute.MAX_HEALTH).getValue())));
            body.getAttribute(Attribute.SCALE).setBaseValue(plugin.getConfig().getDouble("sandworms.scale", 3.5));
        });
    }

    private void link(Sniffer body, Husk brain) {
        body.getPersistentDataContainer().set(brainKey, PersistentDataType.STRING, brain.getUniqueId().toString());
        brain.getPersistentDataContainer().set(bodyKey, PersistentDataType.STRING, body.getUniqueId().toString());
        pairs.put(body.getUniqueId(), brain.getUniqueId());
        attachModel(body, brain);
    }

    /**
     * Returns null for a missing value or text that is not a UUID, such as "pending".
     */
    private UUID id(Entity entity, NamespacedKey key) {
        String text = entity.getPersistentDataContainer().get(key, PersistentDataType.STRING);
        try {
            return text == null ? null : UUID.fromString(text);
        } catch (IllegalArgumentException invalidStoredId) {
            return null;
        }
    }

    @EventHandler public void onLoad(EntityAddToWorldEvent event) {
        Entity entity = event.getEntity();
        if (creating) return;
        // A worm body in "arrakis" that admit refuses has already been removed, so nothing more
        // happens. Only entities carrying wormKey or bodyKey go on to the delayed restore.
        if (entity.getWorld().getName().equalsIgnoreCase("arrakis")
            && entity.getPersistentDataContainer().has(wormKey, PersistentDataType.BYTE)
            && !admit(entity)) return;
        if (!entity.getPersistentDataContainer().has(wormKey, PersistentDataType.BYTE)
            && !entity.getPersistentDataContainer().has(bodyKey, PersistentDataType.STRING)) return;
        // The 20-tick wait gives the partner a chance to load; entities that became invalid
        // meanwhile are skipped.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (entity.isValid()) restore(entity);
        }, 20L);
    }

    private void restore(Entity entity) {
        if (!entity.getWorld().getName().equalsIgnoreCase("arrakis")) return;
        // A Husk that still carries wormKey is an old single-entity worm. After admission it gets
        // a new body at its own health, gives its slot to that body, loses wormKey and becomes the
        // hidden brain.
        if (entity instanceof Husk legacy && legacy.getPersistentDataContainer().has(wormKey, PersistentDataType.BYTE)) {
            if (!admit(legacy)) return;
            creating = true;
            Sniffer body;
            try {
                body = spawnBody(legacy.getLocation(), legacy.getHealth());
            } finally {
                creating = false;
            }
            // Migration: the new body takes over the legacy husk's slot, and the husk becomes its brain.
            slots(legacy.getWorld()).replace(legacy.getUniqueId(), body.getUniqueId());
            saveSlots();
            legacy.getPersistentDataContainer().remove(wormKey);
            legacy.setInvisible(true);
            legacy.setSilent(true);
            legacy.setCollidable(false);
            legacy.setCustomNameVisible(false);
            legacy.getEquipment().clear();
            legacy.getAttribute(Attribute.SCALE).setBaseValue(1.0);
            legacy.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(
                attackDamage(plugin.getConfig().getDouble("sandworms.attack-damage", 8.0)));
            link(body, legacy);
        } else if (entity instanceof Sniffer body && body.getPersistentDataContainer().has(wormKey, PersistentDataType.BYTE)) {
            if (!admit(body)) return;
            UUID brainId = id(body, brainKey);
            Entity candidate = brainId == null ? null : Bukkit.getEntity(brainId);
            if (candidate instanceof Husk brain && body.getUniqueId().equals(id(brain, bodyKey))) {
                brain.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(
                    attackDamage(plugin.getConfig().getDouble("sandworms.attack-damage", 8.0)));
                link(body, brain);
            } else if (brainId == null || body.getTicksLived() >= 20) link(body, spawnBrain(body.getLocation(), null));
        } else if (entity instanceof Husk brain && brain.getPersistentDataContainer().has(bodyKey, PersistentDataType.STRING)) {
            UUID bodyId = id(brain, bodyKey);
            Entity candidate = bodyId == null ? null : Bukkit.getEntity(bodyId);
            // The brain is linked only if its body is loaded and points back and the body passes
            // admit; a refused body also costs the brain. An unmatched brain is removed once it
            // has lived at least 20 ticks.
            if (candidate instanceof Sniffer partnerBody && brain.getUniqueId().equals(id(partnerBody, brainKey))) {
                if (!admit(partnerBody)) {
                    brain.remove();
                    return;
                }
                brain.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(
                    attackDamage(plugin.getConfig().getDouble("sandworms.attack-damage", 8.0)));
                link(partnerBody, brain);
            } else if (brain.getTicksLived() >= 20) brain.remove();
        }
    }

    private void tick() {
        // A copy of the entries is iterated because retire and the removals below change pairs.
        fading.removeIf(model -> !model.tick(null));
        for (Map.Entry<UUID, UUID> entry : new ArrayList<>(pairs.entrySet())) {
            Entity bodyEntity = Bukkit.getEntity(entry.getKey());
            Entity brainEntity = Bukkit.getEntity(entry.getValue());
            // When the body is not loaded, its pair, model and brain are dropped, but the slot is kept.
            if (!(bodyEntity instanceof Sniffer body)) {
                pairs.remove(entry.getKey());
                SandwormModel model = models.remove(entry.getKey());
                if (model != null) model.removeNow();
                if (brainEntity != null && brainEntity.isValid()) brainEntity.remove();
                continue;
            }
            // A loaded body without its brain ends the whole worm.
            if (!(brainEntity instanceof Husk brain)) {
                retire(body.getUniqueId());
                continue;
            }
            // Dead or invalid pairs are skipped here; onDeath handles cleanup.
            if (!body.isValid() || body.isDead() || !brain.isValid() || brain.isDead()) continue;
            if (!brain.getWorld().getName().equalsIgnoreCase("arrakis")) {
                retire(body.getUniqueId());
                continue;
            }
            // The body copies the brain's position and yaw with pitch 0, and the model follows the
            // brain too.
            body.teleport(brain.getLocation());
            body.setRotation(brain.getLocation().getYaw(), 0.0F);
            SandwormModel model = models.get(entry.getKey());
            if (model != null) model.tick(brain.getLocation());
        }
    }
    /**
     * MONITOR with ignoreCancelled means only damage that went through makes a body's model flash.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true) public void onBodyDamage(EntityDamageEvent event) {
        SandwormModel model = models.get(event.getEntity().getUniqueId());
        if (model != null) model.flash();
    }
    /**
     * Brains never take damage, so hits land only on the body; HIGHEST runs after most other
     * handlers.
     */
    @EventHandler(priority = EventPriority.HIGHEST) public void onBrainDamage(EntityDamageEvent event) {
        if (event.getEntity().getPersistentDataContainer().has(bodyKey, PersistentDataType.STRING)) event.setCancelled(true);
    }
    @EventHandler public void onBrainCombust(EntityCombustEvent event) {
        if (event.getEntity().getPersistentDataContainer().has(bodyKey, PersistentDataType.STRING)) event.setCancelled(true);
    }
    /**
     * A brain may target only players in "arrakis"; clearing its target (null) is always allowed.
     */
    @EventHandler public void onBrainTarget(EntityTargetLivingEntityEvent event) {
        if (!event.getEntity().getPersistentDataContainer().has(bodyKey, PersistentDataType.STRING)) return;
        if (event.getTarget() != null && (!(event.getTarget() instanceof Player)
            || !event.getTarget().getWorld().getName().equalsIgnoreCase("arrakis"))) event.setCancelled(true);
    }
    /**
     * Either side's death ends the worm. The partner is found through the opposite key, drops and
     * experience are cleared, and the partner is removed. The slot is retired and saved, and the
     * model fades instead of vanishing; a fading model still counts against the cap in admit and
     * spawn.
     */
    @EventHandler public void onDeath(EntityDeathEvent event) {
        Entity entity = event.getEntity();
        UUID partner = entity instanceof Sniffer ? id(entity, brainKey) : id(entity, bodyKey);
        if (partner == null) return;
        event.getDrops().clear();
        event.setDroppedExp(0);
        Entity other = Bukkit.getEntity(partner);
        if (other != null) other.remove();
        UUID bodyId = entity instanceof Sniffer ? entity.getUniqueId() : partner;
        pairs.remove(bodyId);
        slots(entity.getWorld()).retire(bodyId);
        saveSlots();
        fadeModel(bodyId);
    }
}
