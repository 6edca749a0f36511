package com.example.dunerealms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import host.Console;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpiceJobsTest {
    static final String SIFT = "  sift: {title: Sand Sifting, spice-required: 2, pay: 150, time-limit-minutes: 30}\n";
    static final String ONE = "offers-per-hour: 1\njobs:\n" + SIFT;
    @TempDir File dir;

    Console boot(String jobs) throws IOException { if (jobs != null) write("server-jobs.yml", jobs); return Console.boot(dir); }
    void write(String name, String text) throws IOException {
        File f = new File(dir, "plugins/DuneRealms/" + name); f.getParentFile().mkdirs(); Files.writeString(f.toPath(), text);
    }
    static UUID id(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    static String state(long rotation, String offers, String active) { return "rotation-start: " + rotation + "\noffers: [" + offers + "]\nactive:\n" + active; }
    static String active(String name, long at) { return "  " + id(name) + ": {id: sift, accepted-at: " + at + ", harvested: 1}\n"; }
    static long hour() { return Instant.now().getEpochSecond() / 3600 * 3600; }
    /** Clicks each slot in turn, a tick after each; returns what the last showed. */
    static String click(Console c, String who, int... slots) { String out = ""; for (int s : slots) { c.run(who + " click " + s); out = c.run("tick"); } return out; }

    @Test void serverContractsAreListedAcceptedReloadedAndKept() throws IOException {
        Console c = boot("offers-per-hour: 2\njobs:\n" + SIFT + "  deep: {title: Deep Desert, spice-required: 64, pay: 600, time-limit-minutes: 60}\n");
        c.run("join Leto6 op"); c.run("join Jessica6");
        String list = c.run("Jessica6 /dune serverjobs");
        assertTrue(list.contains("sift | Sand Sifting | 2 spice | 150 Solaris | 30 min | failure fine 8 Solaris") && list.contains("deep | Deep Desert"), list);
        assertTrue(c.run("Jessica6 /dune serverjobs accept deep").contains("Accepted Deep Desert"));
        assertTrue(c.run("Jessica6 /dune serverjobs accept sift").contains("Finish your existing Koopkring contract first."));
        write("server-jobs.yml", "jobs:\n  deep: {title: Deep Desert, spice-required: 64, pay: 600, time-limit-minutes: 60}\n");
        assertTrue(c.run("Jessica6 /dune serverjobs reload").contains("Admin only."));
        c.run("Leto6 /dune serverjobs reload");
        assertFalse(c.run("Jessica6 /dune serverjobs").contains("sift"));
        c.run("restart");
        list = c.run("Jessica6 /dune serverjobs");
        assertTrue(list.contains("deep | Deep Desert") && list.contains("Active: Deep Desert 0/64 spice, 60 min left"), list);
    }

    @Test void theHourlyWindowDrawsOffersOncePerHourAndFinesRoundUp() throws IOException {
        Console c = boot("offers-per-hour: 9\njobs:\n  a: {title: A, spice-required: 1, pay: 1, time-limit-minutes: 1}\n"
                + "  b: {title: B, spice-required: 1, pay: 20, time-limit-minutes: 1}\n  c: {title: C, spice-required: 1, pay: 21, time-limit-minutes: 1}\n" + SIFT);
        c.run("join Alia6");
        String list = c.run("Alia6 /dune serverjobs");
        for (String fine : List.of("| 1 Solaris | 1 min | failure fine 1 ", "20 Solaris | 1 min | failure fine 1 ", "21 Solaris | 1 min | failure fine 2 ", "150 Solaris | 30 min | failure fine 8 "))
            assertTrue(list.contains(fine), list);
        write("server-jobs-state.yml", state(hour(), "c", ""));
        assertFalse(c.run("restart").contains("New server spice contracts"));
        assertEquals(1, c.run("Alia6 /dune serverjobs").split("failure fine").length - 1);
        write("server-jobs.yml", "offers-per-hour: 0\njobs:\n" + SIFT);
        write("server-jobs-state.yml", state(hour() - 3600, "c", ""));
        assertTrue(c.run("restart").contains("[broadcast] [Koopkring] New server spice contracts are available!"));
        assertTrue(c.run("Alia6 /dune serverjobs").contains("sift | Sand Sifting"));
    }

    @Test void expiredContractsAreFinedOnlineOrNot() throws Exception {
        Console c = boot(ONE);
        c.run("join Liet6");
        c.run("money Liet6 100"); c.run("money Gurney6 100");
        long now = Instant.now().getEpochSecond();
        write("server-jobs-state.yml", state(hour(), "sift", active("Gurney6", 1000) + active("Liet6", now - 1798)));
        c.run("restart");
        assertEquals(92, c.economy.get(id("Gurney6")));
        assertEquals(100, c.economy.get(id("Liet6")));
        while (Instant.now().getEpochSecond() < now + 2) Thread.sleep(100);
        c.run("setblock arrakis 1 64 1 RED_SAND");
        assertTrue(c.run("break Liet6 1 64 1").contains("Koopkring contract failed: Sand Sifting. Fine: 8 Solaris"));
        assertEquals(92, c.economy.get(id("Liet6")));
    }

    @Test void spiceJobsScreensReviewAcceptAndManage() throws IOException {
        Console c = boot(ONE);
        c.run("join Duncan6"); c.run("Duncan6 /dune");
        assertTrue(click(c, "Duncan6", 25).contains("screen \"Spice Jobs\""));
        String miner = click(c, "Duncan6", 9);
        assertTrue(miner.contains("9 PAPER \"Sand Sifting\" | Harvest: 2 spice | Completion pay: 150 Dunemarks | Deadline: 30 minutes"), miner);
        assertTrue(click(c, "Duncan6", 9).contains("screen \"Review Spice Contract\""));
        String manage = click(c, "Duncan6", 9);
        assertTrue(manage.contains("Accepted Sand Sifting") && manage.contains("Progress: 0 / 2 spice | Time remaining: 30m 0s"), manage);
        assertTrue(click(c, "Duncan6", 11, 12).contains("screen \"Imperial Navigator\""));
        c.run("join Thufir6 op"); c.run("Thufir6 /dune"); click(c, "Thufir6", 25, 9, 9);
        write("server-jobs.yml", ONE.replace("150", "200"));
        c.run("Thufir6 /dune serverjobs reload");
        String refused = click(c, "Thufir6", 9);
        assertTrue(refused.contains("Contract availability changed. No new job was accepted.") && refused.contains("screen \"Spice Jobs\""), refused);
        write("server-jobs.yml", "jobs: {}\n");
        c.run("Thufir6 /dune serverjobs reload");
        assertTrue(click(c, "Thufir6", 9).contains("9 PAPER \"No contracts available\""));
    }

    @Test void harvestGivesGradedSpiceAndAdvancesTheContract() throws IOException {
        Console c = boot(ONE);
        c.run("join Stilgar6"); c.run("Stilgar6 /dune serverjobs accept sift");
        c.world("arrakis").getBlockAt(17, 64, -3).getChunk().getPersistentDataContainer().set(new NamespacedKey("dunerealms", "rich-spice-deposits"),
                PersistentDataType.INTEGER_ARRAY, new int[] {(64 + 2048) * 256 + 16 + 13});
        c.run("setblock arrakis 17 64 -3 RED_SAND"); c.run("setblock arrakis 2 64 2 RED_SAND");
        c.run("break Stilgar6 17 64 -3");
        assertTrue(c.run("Stilgar6 /dune serverjobs").contains("Active: Sand Sifting 1/2 spice"));
        ItemMeta m = c.player("Stilgar6").getInventory().getItem(0).getItemMeta();
        assertEquals(List.of("Spice", "Rare", "dunerealms:spice_dense", "13112", "dense-deposit", c.world("arrakis").getUID() + ":17:64:-3"),
                List.of(org.bukkit.ChatColor.stripColor(m.getDisplayName()), org.bukkit.ChatColor.stripColor(m.getLore().get(0)), m.getItemModel().toString(),
                        "" + m.getCustomModelData(), m.getPersistentDataContainer().get(new NamespacedKey("dunerealms", "spice_provenance"), PersistentDataType.STRING),
                        m.getPersistentDataContainer().get(new NamespacedKey("dunerealms", "mined_source"), PersistentDataType.STRING)));
        assertTrue(c.run("break Stilgar6 2 64 2").contains("Koopkring contract complete: Sand Sifting! Paid 150 Solaris."));
        assertTrue(c.run("inv Stilgar6").contains("1 ORANGE_DYE \"Spice\" | Uncommon"));
        assertEquals(150, c.economy.get(id("Stilgar6")));
    }

    @Test void playerJobsArePostedWorkedPaidAndEnded() {
        Console c = Console.boot(dir);
        c.run("join Paul6"); c.run("join Chani6"); c.run("tp Chani6 caladan 0 70 0");
        c.run("Paul6 /dune");
        assertTrue(click(c, "Paul6", 29, 45).contains("screen \"Post Spice Job\""));
        String posted = click(c, "Paul6", 30);
        assertTrue(posted.contains("Listed a job for 100 spice") && posted.contains("10 GOLD_INGOT \"Paul6\" | Spice remaining: 100"), posted);
        c.run("Chani6 /dune");
        assertTrue(click(c, "Chani6", 29, 10).contains("screen \"Accept Spice Job\""));
        assertTrue(click(c, "Chani6", 30).contains("Working for Paul6: harvest 100 spice"));
        assertEquals(c.world("arrakis").getSpawnLocation().toString(), c.player("Chani6").getLocation().toString());
        assertTrue(c.run("Paul6 /dune job cancel").contains("A worker is assigned"));
        c.run("setblock arrakis 2 64 2 RED_SAND"); c.run("break Chani6 2 64 2");
        assertEquals(List.of(85.0, 15.0), List.of(c.economy.get(id("Paul6")), c.economy.get(id("Chani6"))));
        assertTrue(c.run("Chani6 /dune job finish").contains("the listing is open again"));
        assertTrue(c.run("Paul6 /dune job cancel").contains("Listing cancelled."));
        c.run("Paul6 /dune job post 1"); c.run("Chani6 /dune job accept " + id("Paul6"));
        c.run("setblock arrakis 2 64 2 RED_SAND");
        assertTrue(c.run("break Chani6 2 64 2").contains("Your spice job was completed by Chani6."));
        c.run("Paul6 /dune");
        assertTrue(click(c, "Paul6", 29).contains("No player jobs listed"));
    }

    @Test void aJobScreenRunsOneOwnerLeftClickAndDiesAfterTwoMinutes() {
        Console c = Console.boot(dir);
        c.run("join Irulan6"); c.run("Irulan6 /dune"); click(c, "Irulan6", 29);
        c.run("Irulan6 click 45 right"); c.run("Irulan6 click 45 shift");
        assertFalse(c.run("tick").contains("screen"));
        c.run("Irulan6 click 51"); c.run("Irulan6 click 53");
        String once = c.run("tick");
        assertTrue(once.contains("screen \"Spice Jobs\"") && !once.contains("screen \"Imperial"), once);
        assertTrue(click(c, "Irulan6", 11).contains("screen \"Player Spice Jobs\""));
        c.run("tick 2400");
        assertFalse(click(c, "Irulan6", 49).contains("screen"));
    }

    @Test void playerListingsAreCheckedOrderedAndPaged() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), d = UUID.randomUUID();
        List<Object> offers = List.of("junk", Map.of("type", "item", "id", a.toString(), "quantity", 1, "status", "open"),
                Map.of("type", "contract", "id", "1-2-3-4-5", "quantity", 1, "status", "open"),
                Map.of("type", "contract", "id", a.toString(), "quantity", 2.5, "status", "open"),
                Map.of("type", "contract", "id", a.toString(), "quantity", 100_001, "status", "open"),
                Map.of("type", "contract", "id", a.toString(), "quantity", 5, "status", "done"),
                Map.of("type", "contract", "id", a.toString(), "quantity", 5, "status", "claimed", "owner", "Al\u0007"),
                Map.of("type", "contract", "id", b.toString(), "quantity", 3, "status", "open", "owner", "bob"),
                Map.of("type", "contract", "id", d.toString(), "quantity", 1, "status", "open", "owner", "Zed"),
                Map.of("type", "contract", "id", d.toString().toUpperCase(), "quantity", 4, "status", "open", "owner", "Ann"));
        assertEquals(List.of(new JobMenuData.Listing(d, "Ann", 4, true), new JobMenuData.Listing(b, "bob", 3, true), new JobMenuData.Listing(a, "Al", 5, false)),
                JobMenuData.listings(Map.of("offers", offers)));
        assertEquals(List.of(), JobMenuData.listings(Map.of("offers", "none")));
        assertEquals(List.of(0, 1, 0, 0), List.of(JobMenuData.page(-1, 22), JobMenuData.page(5, 22), JobMenuData.page(1, 21), JobMenuData.page(3, 0)));
        Console c = Console.boot(dir);
        for (int i = 0; i < 22; i++) { c.run("join Pg6x" + (char) ('a' + i)); c.run("Pg6x" + (char) ('a' + i) + " /dune job post 1"); }
        c.run("Pg6xa /dune");
        String first = click(c, "Pg6xa", 29);
        assertTrue(first.contains("10 GOLD_INGOT \"Pg6xa\"") && first.contains("44 ARROW \"Next page\"") && !first.contains("36 ARROW"), first);
        String second = click(c, "Pg6xa", 44);
        assertTrue(second.contains("Page 2") && second.contains("10 PAPER \"Pg6xv\"") && second.contains("36 ARROW \"Previous page\"") && !second.contains("44 ARROW"), second);
    }
}
