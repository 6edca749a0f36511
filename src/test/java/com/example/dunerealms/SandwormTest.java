/*
 * Exercises sandworms on a booted host with an arrakis world: commands summon worms, ticks advance
 * their movement and timers, and entities are found by type. A worm is an invisible sniffer body
 * that follows an invisible husk brain, which targets a player, plus block displays forming its
 * model. A ledger of worm ids in the world's persistent data holds the limit of two worms across
 * restarts. Other tests call the static helpers WormBridge, WormHooks, SafeWormPlacement and
 * SandwormMobs directly against the plugin instance from the plugin manager.
 */
package com.example.dunerealms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import host.Console;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Husk;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sniffer;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SandwormTest {
    @TempDir File dir;
    Console console;
    World arrakis;

    /**
     * A fresh data folder for every test, so worm counts and saved schedules start empty.
     */
    @BeforeEach void boot() { console = Console.boot(dir); arrakis = console.world("arrakis"); }
    /**
     * Looked up on each call rather than stored, so calls made after a restart use whatever
     * instance the plugin manager holds at that moment.
     */
    DuneCore core() { return (DuneCore) Bukkit.getPluginManager().getPlugin("DuneRealms"); }
    <T extends Entity> List<T> all(Class<T> type) { return arrakis.getEntities().stream().filter(type::isInstance).map(type::cast).toList(); }
    /**
     * Places a fresh player at 500, 71, 500 in the desert and lets 200 ticks pass; this player is
     * the target for the natural-spawn and placement tests.
     */
    Player desertWalker() {
        console.run("join WormFeyd");
        console.run("tp WormFeyd arrakis 500 71 500");
        console.run("tick 200");
        return console.player("WormFeyd");
    }

    @Test void summonChecksTheSpotAndHoldsTwoWorms() {
        console.run("join WormPaul op");
        console.run("join WormLeto");
        // The checks run in order: permission first, then a location (the console has none without
        // coordinates), then the spot, where y 60 is refused as not open space.
        assertTrue(console.run("WormLeto /dune summon sandworm 300 71 300").contains("You need dune.admin"));
        assertTrue(console.run("console dune summon sandworm").contains("Select an Arrakis location."));
        assertTrue(console.run("console dune summon sandworm 300 60 300").contains("Choose open space inside Arrakis' border."));
        String out = console.run("console dune summon sandworm 300 71 300");
        // The sighting broadcast reaches the online op even though the console summoned the worm,
        // and it quotes x and z.
        assertTrue(out.contains("[WormPaul] [Arrakduin] Sandworm sighted near 300, 300!"), out);
        assertTrue(out.contains("[console] Sandworm summoned.") && out.contains("particle CLOUD") && out.contains("sound ENTITY_WARDEN_ROAR"), out);
        Sniffer body = all(Sniffer.class).get(0);
        assertEquals("Shai-Hulud | Sandworm", org.bukkit.ChatColor.stripColor(body.getCustomName()));
        assertFalse(body.hasAI());
        assertTrue(body.isInvisible() && all(Husk.class).get(0).isInvisible());
        // The model displays start below y 71, and after 30 ticks at least one is above it, so the
        // model rises out of the ground over time.
        assertTrue(all(BlockDisplay.class).stream().allMatch(d -> d.getLocation().getY() < 71), "the model starts below ground");
        console.run("tick 30");
        assertTrue(all(BlockDisplay.class).stream().anyMatch(d -> d.getLocation().getY() > 71), "the model has risen");

        console.run("tp WormPaul caladan 0 71 0");
        // From caladan, the player's own position does not count as an Arrakis location.
        assertTrue(console.run("WormPaul /dune summon sandworm").contains("Select an Arrakis location."));
        console.run("tp WormPaul arrakis 340 71 300");
        assertTrue(console.run("WormPaul /dune summon sandworm").contains("Sandworm summoned."));
        // A worm summoned by a player has a brain that targets that player.
        assertEquals(console.player("WormPaul"), all(Husk.class).get(1).getTarget());
        // With two worms alive, a third summon is refused.
        assertTrue(console.run("console dune summon sandworm 380 71 300").contains("No worm spawned: the two-worm limit"));
        assertEquals(2, all(Sniffer.class).size());
    }

    @Test void aWormFollowsItsBrainFlashesAndDiesWholeAndItsFadingModelHoldsTheSlot() {
        console.run("join WormJessica op");
        console.run("tp WormJessica arrakis 300 71 300");
        console.run("WormJessica /dune summon sandworm");
        console.run("tp WormJessica arrakis 340 71 300");
        Sniffer body = all(Sniffer.class).get(0);
        Husk brain = all(Husk.class).get(0);
        console.run("tick 40");
        // After 40 ticks the brain has moved past x 305 toward the player at 340 and the body sits
        // within one block of it, with at least 13 displays following.
        assertTrue(brain.getLocation().getX() > 305 && body.getLocation().distanceSquared(brain.getLocation()) < 1, "the body follows the brain");
        assertTrue(all(BlockDisplay.class).stream().filter(d -> d.getLocation().getX() > 305).count() >= 13, "the head follows");

        // The brain takes no damage, cannot burn, and a retarget onto the body goes back to the
        // player, so it can be neither killed nor turned directly.
        assertTrue(console.run("damage " + brain.getUniqueId() + " 50").contains("damage: cancelled"));
        EntityCombustEvent burn = new EntityCombustEvent(brain);
        Bukkit.getPluginManager().callEvent(burn);
        assertTrue(burn.isCancelled());
        brain.setTarget(body);
        assertEquals(console.player("WormJessica"), brain.getTarget());
        String hit = console.run("damage " + body.getUniqueId() + " 20") + console.run("tick");
        // 20 damage leaving 480 means the body starts with 500 health.
        assertTrue(hit.contains("health 480.0"), hit);
        assertTrue(all(BlockDisplay.class).stream().anyMatch(Entity::isGlowing), "the model flashes");

        String death = console.run("damage " + body.getUniqueId() + " 1000") + console.run("tick");
        // The body dies with no drops and no experience, brain and body both disappear, and the
        // model stays behind while it sinks.
        assertTrue(death.contains("[death] SNIFFER " + body.getUniqueId() + " drops 0 exp 0"), death);
        assertTrue(all(Husk.class).isEmpty() && all(Sniffer.class).isEmpty());
        assertFalse(all(BlockDisplay.class).isEmpty(), "the model sinks");
        assertTrue(console.run("console dune summon sandworm 400 71 300").contains("Sandworm summoned."));
        // One new worm fits, but a second is refused because the sinking model still holds a slot.
        assertTrue(console.run("console dune summon sandworm 450 71 300").contains("No worm spawned"), "the fading model counts");
        console.run("tick 31");
        core().getConfig().set("sandworms.model", "none");
        assertTrue(console.run("console dune summon sandworm 450 71 300").contains("Sandworm summoned."));
        // 31 ticks later, with the model setting none, another worm is accepted and its body is
        // not invisible.
        assertFalse(all(Sniffer.class).get(1).isInvisible(), "without display models bodies stay visible");
    }

    @Test void restartKeepsTheLedgerAndRebuildsEveryWorm() {
        console.run("join WormAlia op");
        console.run("console dune summon sandworm 300 71 300");
        Sniffer body = all(Sniffer.class).get(0);
        Husk oldBrain = all(Husk.class).get(0);
        NamespacedKey ledger = new NamespacedKey("dunerealms", "sandworm_cap_ids");
        String before = arrakis.getPersistentDataContainer().get(ledger, PersistentDataType.STRING);
        // While the plugin is disabled, the old brain is removed and a tagged husk and a tagged
        // model display are spawned by hand.
        Bukkit.getPluginManager().disablePlugin(core());
        oldBrain.remove();
        Husk legacy = arrakis.spawn(new Location(arrakis, 340, 71, 300), Husk.class,
            h -> h.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "sandworm"), PersistentDataType.BYTE, (byte) 1));
        BlockDisplay leftover = arrakis.spawn(new Location(arrakis, 300, 60, 300), BlockDisplay.class,
            d -> d.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "sandworm_model"), PersistentDataType.BYTE, (byte) 1));
        console.run("tick 20");
        console.run("restart");

        // On restart the stray display is removed, the hand-made husk is rebuilt as a second worm,
        // and the first body is linked to a new brain through its sandworm_brain data.
        assertFalse(leftover.isValid());
        assertEquals(2, all(Sniffer.class).size());
        UUID newBrain = UUID.fromString(body.getPersistentDataContainer().get(new NamespacedKey("dunerealms", "sandworm_brain"), PersistentDataType.STRING));
        assertNotEquals(oldBrain.getUniqueId(), newBrain);
        assertTrue(Bukkit.getEntity(newBrain) instanceof Husk);
        // The hand-made husk stays as an invisible entity but loses its sandworm tag.
        assertTrue(legacy.isValid() && legacy.isInvisible() && !legacy.getPersistentDataContainer().has(new NamespacedKey("dunerealms", "sandworm")));
        // The ledger keeps the old id list as its prefix, so restarting adds to it rather than
        // rewriting it.
        assertTrue(arrakis.getPersistentDataContainer().get(ledger, PersistentDataType.STRING).startsWith(before));
        assertEquals(2, WormBridge.count(core()));
        assertTrue(console.run("console dune summon sandworm 400 71 300").contains("No worm spawned"));

        // A ledger value that does not parse makes the restart warn, and the next summon is
        // refused.
        arrakis.getPersistentDataContainer().set(ledger, PersistentDataType.STRING, "not-a-worm");
        assertTrue(console.run("restart").contains("Invalid worm cap ledger; new worms are blocked until reviewed."));
        assertTrue(console.run("console dune summon sandworm 500 71 300").contains("No worm spawned"));
    }

    @Test void naturalSpawnsKeepTheirScheduleAndComeToAnEligiblePlayer() throws Exception {
        console.run("plugin WorldGuard");
        DuneCore core = core();
        // Interval 600 and chance 1.0 are saved, so the schedule comes from config.yml.
        core.getConfig().set("sandworms.spawn-interval-seconds", 600);
        core.getConfig().set("sandworms.spawn-chance", 1.0);
        core.saveConfig();
        long start = System.currentTimeMillis();
        Player feyd = desertWalker();
        console.run("tick 1000");
        long next = YamlConfiguration.loadConfiguration(new File(dir, "plugins/DuneRealms/config.yml")).getLong("sandworms.next-spawn-at");
        // The saved next-spawn-at is in milliseconds and lies an hour ahead: no earlier than start
        // plus 3,600,000 and no later than now plus 3,600,000.
        assertTrue(next >= start + 3_600_000 && next <= System.currentTimeMillis() + 3_600_000, "saved for an hour on: " + next);

        core.getConfig().set("sandworms.enabled", false);
        core.getConfig().set("sandworms.next-spawn-at", 0);
        WormHooks.natural(core);
        // With sandworms disabled, a natural pass leaves next-spawn-at at 0, so nothing is
        // scheduled.
        assertEquals(0L, core.getConfig().getLong("sandworms.next-spawn-at"));
        core.getConfig().set("sandworms.enabled", true);
        // Each roll succeeds one time in twenty at most (the chance of 1.0 acts as 0.05).
        for (int roll = 0; roll < 1000 && WormBridge.count(core) == 0; roll++) {
            // Resetting the time to 0 makes each call due; the loop ends at the first worm or
            // after 1000 rolls.
            core.getConfig().set("sandworms.next-spawn-at", 0);
            WormHooks.natural(core);
        }
        double distance = all(Sniffer.class).get(0).getLocation().distanceSquared(feyd.getLocation());
        // The natural worm appears 48 to 80 blocks from the player, and its brain targets that
        // player.
        assertTrue(distance >= 48 * 48 && distance <= 80 * 80, "at " + Math.sqrt(distance));
        assertEquals(feyd, all(Husk.class).get(0).getTarget());
    }

    @Test void placementNeedsWorldGuardAndOpenUnclaimedLand() {
        Player feyd = desertWalker();
        // The seeded Random(5) makes each search repeatable; without a plugin named WorldGuard no
        // site is found.
        assertNull(SafeWormPlacement.find(feyd, new Random(5)), "no WorldGuard");
        console.run("plugin WorldGuard");
        Location site = SafeWormPlacement.find(feyd, new Random(5));
        assertNotNull(site);
        double distance = site.distanceSquared(feyd.getLocation());
        // The site is 48 to 80 blocks away and stands on a solid block.
        assertTrue(distance >= 48 * 48 && distance <= 80 * 80 && site.clone().subtract(0, 1, 0).getBlock().getType().isSolid());

        console.run("region arrakis sietch 600 600 610 610");
        // The span from 590 to 600 reaches the region starting at 600, so it counts as claimed,
        // while a box starting at 611 is clear.
        assertFalse(SafeWormPlacement.unclaimed(arrakis, 590, 590, 600, 600), "a region on the path");
        assertTrue(SafeWormPlacement.unclaimed(arrakis, 611, 590, 640, 640));
        console.run("region arrakis wide 300 300 700 700");
        // A region covering 300 to 700 around the player leaves no usable site.
        assertNull(SafeWormPlacement.find(feyd, new Random(5)));
        console.run("flag caladan __global__ mob-spawning deny");
        // A global region that denies mob spawning closes only its own world; arrakis at 0, 0
        // stays clear until a plugin named GriefPrevention is loaded, and its presence alone
        // counts as a claim.
        assertFalse(SafeWormPlacement.unclaimed(console.world("caladan"), 0, 0, 1, 1), "the global region denies mob spawning");
        assertTrue(SafeWormPlacement.unclaimed(arrakis, 0, 0, 1, 1));
        console.run("plugin GriefPrevention");
        assertFalse(SafeWormPlacement.unclaimed(arrakis, 0, 0, 1, 1), "a claim plug-in");
    }

    @Test void wormBridgeCountsEncountersAndRetires() {
        console.run("plugin WorldGuard");
        DuneCore core = core();
        Player feyd = desertWalker();
        // encounter throws IllegalStateException for a spot 30 blocks away, under the 48 minimum,
        // and for a player who joined but was never moved.
        assertThrows(IllegalStateException.class, () -> WormBridge.encounter(core, feyd, new Location(arrakis, 530, 71, 500)));
        console.run("join WormIrulan");
        assertThrows(IllegalStateException.class, () -> WormBridge.encounter(core, console.player("WormIrulan"), new Location(arrakis, 60, 71, 0)));
        // At 60 blocks the spot is accepted, and the returned id is the body's UUID.
        UUID worm = WormBridge.encounter(core, feyd, new Location(arrakis, 560, 71, 500));
        assertEquals(worm, all(Sniffer.class).get(0).getUniqueId());
        assertEquals(1, WormBridge.count(core));
        Bukkit.getEntity(worm).remove();
        console.run("tick");
        assertTrue(all(Husk.class).isEmpty() && all(BlockDisplay.class).isEmpty());
        // Removing the body clears the brain and displays on the next tick, but the ledger keeps
        // counting the worm until retire drops it.
        assertEquals(1, WormBridge.count(core), "an unloaded worm keeps its slot");
        WormBridge.retire(core, worm);
        assertEquals(0, WormBridge.count(core));
    }

    @Test void attackDamageIsClampedToZeroToEight() {
        // Values above 8 become 8, negatives become 0, and values in between pass unchanged.
        assertEquals(8.0, SandwormMobs.attackDamage(12));
        assertEquals(0.0, SandwormMobs.attackDamage(-1));
        assertEquals(5.5, SandwormMobs.attackDamage(5.5));
    }
}
