/*
 * Runs the plugin inside a test server driven by text commands and checks the Arrakis water rules
 * end to end. It covers finite water and blocked placement in a world named arrakis in any case,
 * the sietch populator's rate and layout, bounties, hunters and broadcasts when a smuggler fills a
 * bucket, water careers and the sale of tagged buckets with the Trust levy, the House of Water
 * exemption, and behaviour with no or a failing shared database. boot rewrites config.yml and
 * politics.yml and restarts, so each test picks its own settings; the bounty checks read
 * PostgreSQL directly through takeBounties.
 */
package com.example.dunerealms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import host.Console;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArrakisWaterTest {
    /**
     * Fresh for each test, so every boot starts from empty plugin data.
     */
    @TempDir File dir;

    /** Sets the retaliation chance, spice price, database url (null keeps it) and water office, then restarts. */
    private Console boot(double chance, int price, String url, String waterOffice) throws IOException {
        // Boots first so the plugin's data folder and default files exist before they are edited.
        Console console = Console.boot(dir);
        DuneCore plugin = (DuneCore) Bukkit.getPluginManager().getPlugin("DuneRealms");
        plugin.getConfig().set("arrakis-water.smuggler-retaliation-chance", chance);
        plugin.getConfig().set("spice.sell-price", price);
        if (url != null) plugin.getConfig().set("shared-database.url", url);
        plugin.saveConfig();
        // politics.yml is replaced whole with only the water office and a 10% levy, so no emperor
        // or spice steward is appointed.
        Files.writeString(new File(plugin.getDataFolder(), "politics.yml").toPath(), "house-of-water: '" + waterOffice + "'\ntrust-levy-percent: 10\n");
        // Restarted so the plugin reads the changed files.
        console.run("restart");
        return console;
    }

    /**
     * Counts regex matches: limit -1 keeps trailing empty pieces, so a match at the very end still
     * counts; "a;b;" split on ";" gives 3 pieces, count 2.
     */
    private static int count(String text, String part) { return text.split(part, -1).length - 1; }

    @Test void waterIsFiniteInAWorldNamedArrakisInAnyCaseOnly() throws IOException {
        Console console = boot(0, 100, null, "");
        // Created with a capitalised name to check that the populator is added ignoring case.
        World dune = console.server.createWorld("Arrakis", 4);
        assertInstanceOf(ArrakisWater.SietchPopulator.class, dune.getPopulators().get(0));
        assertTrue(console.world("caladan").getPopulators().isEmpty());
        for (String w : new String[] {"arrakis", "caladan"}) {
            boolean arrakis = w.equals("arrakis");
            String p = "W4" + w;
            console.run("join " + p);
            console.run("tp " + p + " " + w + " 0 71 0");
            console.run("setblock " + w + " 5 71 5 water");
            console.run("setblock " + w + " 7 71 5 water 3");
            console.run("give " + p + " bucket 2");
            console.run("fill " + p + " 5 70 5 up");
            console.run("fill " + p + " 7 70 5 up");
            String inv = console.run("inv " + p);
            // On arrakis a filled bucket must carry the finite-source name; in the other world
            // that text must be absent.
            assertEquals(arrakis, inv.contains("1 WATER_BUCKET \"Arrakis Water - Finite Source\""), inv);
            assertTrue(inv.contains("0 WATER_BUCKET\n"), inv);
            console.run("setblock " + w + " 5 71 5 water");
            String out = console.run("flow " + w + " 5 71 5") + console.run("empty " + p + " 0 70 0 up") + console.run("form " + w + " 1 71 1 ice")
                    + console.run("form " + w + " 2 71 2 snow") + console.run("cauldron " + w + " 3 71 3");
            // The five actions are flowing, emptying, ice forming, snow forming and a cauldron; on
            // arrakis each must report cancelled, elsewhere none.
            assertEquals(arrakis ? 5 : 0, count(out, "cancelled"), out);
            assertEquals(arrakis, out.contains("[" + p + "] Water cannot be placed on Arrakis. Every natural source is finite."), out);
        }
    }

    @Test void aboutOneNewArrakisChunkIn90HoldsASietch() {
        Console console = Console.boot(dir);
        World arrakis = console.world("arrakis");
        // x and z keep the last banner found, used as the origin for the layout checks.
        int sietches = 0, x = 0, z = 0;
        // 480 by 480 blocks is 30 by 30 chunks, 900 in all; one in 90 would be about 10, and 3 to
        // 30 is the accepted range.
        for (int bx = -240; bx < 240; bx++) for (int bz = -240; bz < 240; bz++)
            if (arrakis.getBlockAt(bx, 74, bz).getType() == Material.ORANGE_BANNER) { sietches++; x = bx; z = bz; }
        assertTrue(sietches >= 3 && sietches <= 30, sietches + " sietches in 900 chunks");
        // Offsets from the banner, each paired with the block expected there.
        String[][] expected = {{"-3 71 0", "SANDSTONE\n"}, {"0 73 0", "SANDSTONE\n"}, {"-1 71 0", "AIR\n"}, {"0 66 0", "AIR\n"}, {"1 63 0", "LADDER\n"},
            {"1 72 0", "LADDER\n"}, {"-2 63 0", "AIR\n"}, {"-2 62 0", "WATER level 0\n"}, {"-2 61 0", "WATER level 0\n"}, {"-2 60 0", "SAND\n"}};
        for (String[] e : expected) {
            String[] d = e[0].split(" ");
            // The offset is added to the banner's x and z, while the height is absolute.
            String block = console.run("block arrakis " + (x + Integer.parseInt(d[0])) + " " + d[1] + " " + (z + Integer.parseInt(d[2])));
            assertTrue(block.contains(" " + e[1]), e[0] + ": " + block);
        }
    }

    /** Removes and returns the player's bounty rows (the tables exist after any database call). */
    private static String takeBounties(UUID id) throws SQLException {
        // Uses the credentials from the environment, so these tests need a reachable database.
        try (Connection c = DriverManager.getConnection(System.getenv("DUNE_DB_URL"), System.getenv("DUNE_DB_USER"), System.getenv("DUNE_DB_PASSWORD"));
             PreparedStatement s = c.prepareStatement("DELETE FROM dune_bounties WHERE player = ? RETURNING world, reward")) {
            s.setObject(1, id);
            StringBuilder rows = new StringBuilder();
            // Each row appends world, reward and a semicolon, giving text such as arrakis 73;.
            for (ResultSet r = s.executeQuery(); r.next();) rows.append(r.getString(1)).append(' ').append(r.getInt(2)).append(';');
            return rows.toString();
        }
    }

    @Test void aSmugglerFillingFromArrakisGetsABountyAHuntAndAngryLocals() throws Exception {
        // Retaliation chance 1.0, so the smuggler response happens on every fill.
        Console console = boot(1.0, 100, null, "");
        for (String p : new String[] {"W4Smug", "W4Local", "W4Far"}) console.run("join " + p);
        console.run("tp W4Far caladan 0 71 0");
        // Any database call creates the tables, so the delete that follows finds them, and it
        // clears rows left by earlier runs.
        console.run("W4Smug /dune water status");
        takeBounties(console.player("W4Smug").getUniqueId());
        console.run("give W4Smug bucket 2");
        console.run("setblock arrakis 7 71 5 water 3");
        String out = console.run("fill W4Smug 7 70 5 up");
        assertTrue(out.contains("[W4Smug] WATER SMUGGLER ACTIVE: W4Smug! Bounty: 73 Solaris. Hunt them down!"), out);
        // Players on arrakis get the broadcast; the one on caladan does not.
        assertTrue(out.contains("[W4Local] WATER SMUGGLER ACTIVE: W4Smug!") && !out.contains("[W4Far]"), out);
        // Two hunters must spawn, both targeting the smuggler.
        assertEquals(2, count(console.run("entities arrakis"), "\"Angry Local\" at arrakis .* target W4Smug\n"));
        assertEquals("arrakis 73;", takeBounties(console.player("W4Smug").getUniqueId()));
        console.run("tp W4Smug caladan 0 71 0");
        console.run("setblock caladan 5 71 5 water");
        // Filling on caladan is not smuggling.
        assertFalse(console.run("fill W4Smug 5 70 5 up").contains("SMUGGLER"));
    }

    @Test void theWaterCareerIsKeptInTheDatabaseAndTaggedBucketsSell() throws IOException {
        // Chance 0, so the fills below raise no retaliation.
        Console console = boot(0, 100, null, "");
        console.run("join W4Trade");
        assertTrue(console.run("W4Trade /dune water").contains("[W4Trade] /dune water guild|smuggler|sell|status"));
        // Both a bare water command and an unknown career show the usage line.
        assertTrue(console.run("W4Trade /dune water dance").contains("[W4Trade] /dune water guild|smuggler|sell|status"));
        for (String career : new String[] {"guild", "smuggler"}) {
            assertTrue(console.run("W4Trade /dune water " + career).contains("[W4Trade] Water career selected: " + career));
            // The player has no faction, so crafting authority is none.
            assertTrue(console.run("W4Trade /dune water status").contains("[W4Trade] Water career: " + career + ". Crafting authority: none"));
        }
        assertTrue(console.run("W4Trade /dune water sell").contains("[W4Trade] You have no collected Arrakis water buckets."));
        console.run("give W4Trade bucket 3");
        console.run("setblock arrakis 5 71 5 water");
        console.run("setblock arrakis 6 71 5 water");
        console.run("setblock arrakis 7 71 5 water 3");
        for (int x = 5; x <= 7; x++) console.run("fill W4Trade " + x + " 70 5 up");
        String out = console.run("W4Trade /dune water sell");
        // The levy of 14 is 10% of 145 rounded down, and 145 minus 14 leaves the 131 paid, which
        // the balance then shows.
        assertTrue(out.contains("Smuggling report: W4Trade") && out.contains("sold WATER worth 145 Solaris"), out);
        assertTrue(out.contains("[W4Trade] Sold 2 water buckets for 131 Solaris (Trust levy 14)."), out);
        assertTrue(console.run("money W4Trade").contains("balance 131.0"));
        String inv = console.run("inv W4Trade");
        // Sold buckets are gone and no tagged one remains.
        assertTrue(inv.contains("0 WATER_BUCKET\n") && !inv.contains("Finite Source"), inv);
    }

    @Test void anAuthorisedFactionPaysNoPremiumNorSetsOffRetaliationAndPrice1StillPays1WithoutDatabase() throws IOException {
        // An empty url turns the database off, the sell price is 1, and atreides holds the water
        // office.
        Console console = boot(1.0, 1, "", "atreides");
        console.run("join W4Guild");
        // Choosing atreides makes W4Guild authorised for water.
        console.run("W4Guild /dune faction atreides");
        console.run("join W4Rogue");
        console.run("give W4Guild bucket");
        console.run("give W4Rogue bucket");
        console.run("setblock arrakis 5 71 5 water");
        console.run("setblock arrakis 7 71 5 water");
        // The authorised player fills without an alarm and spawns no hunters.
        assertFalse(console.run("fill W4Guild 4 71 5 east").contains("SMUGGLER"));
        assertFalse(console.run("entities arrakis").contains("Angry Local"));
        String out = console.run("W4Guild /dune water sell") + console.run("W4Guild /dune water status") + console.run("W4Guild /dune water guild");
        // With price 1 the levy is 10% of 1 rounded down, 0, and the authorised sale files no
        // smuggling report.
        assertTrue(out.contains("[W4Guild] Sold 1 water buckets for 1 Solaris (Trust levy 0).") && !out.contains("Smuggling report"), out);
        assertTrue(out.contains("[W4Guild] Water career: none. Crafting authority: House of Water"), out);
        // Without a database the career cannot be saved, yet status still answers none with House
        // of Water authority.
        assertTrue(out.contains("[W4Guild] Water career could not be saved. Try again later."), out);
        out = console.run("fill W4Rogue 6 71 5 east");
        // Without a database the bounty is not recorded, yet the broadcast and hunters still
        // happen.
        assertTrue(out.contains("[W4Rogue] Bounty tracking requires shared database."), out);
        assertTrue(out.contains("[W4Guild] WATER SMUGGLER ACTIVE: W4Rogue! Bounty: 1 Solaris."), out);
        assertEquals(2, count(console.run("entities arrakis"), "Angry Local"));
        out = console.run("W4Rogue /dune water sell");
        assertTrue(out.contains("[W4Rogue] Sold 1 water buckets for 1 Solaris (Trust levy 0).") && out.contains("Smuggling report: W4Rogue"), out);
    }

    @Test void withTheDatabaseDownCareersFailAndRetaliationStops() throws IOException {
        // A database url the test expects every call to fail against.
        Console console = boot(1.0, 100, "jdbc:postgresql://localhost:1/dune", "");
        console.run("join W4Down");
        assertTrue(console.run("W4Down /dune water guild").contains("[W4Down] Water career could not be saved. Try again later."));
        assertTrue(console.run("W4Down /dune water status").contains("[W4Down] Water career unavailable. Try again later."));
        console.run("give W4Down bucket");
        console.run("setblock arrakis 5 71 5 water");
        String out = console.run("fill W4Down 5 70 5 up");
        // The bounty failure is logged, the fill is still allowed, and no smuggler broadcast goes
        // out.
        assertTrue(out.contains("Could not issue bounty") && out.contains("fill: allowed") && !out.contains("SMUGGLER"), out);
        assertFalse(console.run("entities arrakis").contains("Angry Local"));
    }
}
