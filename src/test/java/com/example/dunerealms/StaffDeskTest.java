/*
 * Boots a simulated server in a temp folder, starts the support site, loads the DuneBan and
 * DuneEss plug-ins and seeds tickets.yml, then drives the staff desk by clicking screen slots and
 * reading what the console prints. Bans are checked against Bukkit's profile ban list, so each
 * test sees exactly what the desk wrote there. Because desk results arrive on later ticks, clicks
 * are followed by ticks before asserting. The last tests call ModerationGui and TicketCards
 * directly to check their refusal rules without any screens.
 */
package com.example.dunerealms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Flow;

import host.Console;
import host.SupportSite;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ban.ProfileBanList;
import org.bukkit.entity.Player;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StaffDeskTest {
    @TempDir File dir;
    Console console;

    /**
     * Order matters: the console must exist before the site starts and the plug-ins load, and
     * tickets.yml is written last so that the ticket data is already in place when a view is
     * opened.
     */
    private Console boot() throws Exception {
        console = Console.boot(dir);
        SupportSite.start();
        console.run("plugin DuneBan");
        console.run("plugin DuneEss");
        // One player gets a single open appeal; the other gets rangeClosed(10, 30), which is 21
        // closed entries, so the staff view holds 22 tickets in all.
        Files.writeString(new File(dir, "tickets.yml").toPath(), """
                Jessica: [{id: 7, number: T-7, subject: Ban appeal, status: open, department: Appeals, appealStatus: pending}]
                Margot: [%s]
                """.formatted(String.join(",", java.util.stream.IntStream.rangeClosed(10, 30)
                .mapToObj(n -> "{id: " + n + ", subject: Lost spice, status: closed, department: Support}").toList())));
        return console;
    }
    /** A click, then the given ticks; everything printed. */
    private String click(String who, int slot, int ticks) {
        // The click's own output comes first, then each tick's output is appended, so a screen or
        // message that appears only on a later tick is still captured.
        StringBuilder out = new StringBuilder(console.run(who + " click " + slot));
        for (int i = 0; i < ticks; i++) out.append(console.run("tick"));
        return out.toString();
    }
    private static ProfileBanList bans() { return Bukkit.getBanList(BanList.Type.PROFILE); }

    /**
     * Each permission unlocks only its own tool: a player with none is refused, ban-only staff see
     * the ban action but not the ban review, and ticket staff open the ticket desk straight from
     * /dune admin.
     */
    @Test void onlyStaffReachTheDeskAndSeeTheirOwnTools() throws Exception {
        boot();
        console.run("join Wensicia");
        console.run("join Hasimir dune.ban.local");
        console.run("join Margot dune.tickets.staff");
        assertTrue(console.run("Wensicia /dune admin").contains("Staff permissions required."));
        assertFalse(console.run("Wensicia /dune").contains("Staff Desk"));
        assertTrue(console.run("Hasimir /dune").contains("42 SHIELD \"Staff Desk\""));
        String desk = click("Hasimir", 42, 1);
        assertTrue(desk.contains("\"Ban a player\"") && !desk.contains("Review / remove bans"), desk);
        String tickets = console.run("Margot /dune admin");
        assertTrue(tickets.contains("screen \"Support Tickets\"") && tickets.contains("Staff Ticket Desk"), tickets);
    }

    @Test void staffBanAnEligiblePlayerInAHeldScope() throws Exception {
        boot();
        console.run("join Hasimir dune.ban.local");
        console.run("join Tyekanik");
        console.run("join Stil op");
        console.run("join Farok dune.moderation.protected");
        // With these 29 extra joins there are 30 eligible targets (Tyekanik plus Sard10 to
        // Sard38), because the self, the op and the protected player are left out. That is more
        // than one page can hold.
        for (int n = 10; n < 39; n++) console.run("join Sard" + n);
        console.run("Hasimir /dune admin");
        String scopes = click("Hasimir", 20, 1);
        assertTrue(scopes.contains("20 GRASS_BLOCK \"Local Server\"") && !scopes.contains("Entire Network\""), scopes);
        String targets = click("Hasimir", 20, 1);
        // The first page shows 28 heads, so page 2 holds the last two, and the next assertion
        // finds Tyekanik in its second slot, 11.
        assertEquals(28, targets.split("PLAYER_HEAD").length - 1, targets);
        assertTrue(targets.contains("53 ARROW \"Next\"") && !targets.matches("(?s).*\"(Hasimir|Stil|Farok)\".*"), targets);
        targets = click("Hasimir", 53, 1);
        assertTrue(targets.contains("11 PLAYER_HEAD \"Tyekanik\""), targets);
        click("Hasimir", 11, 1);
        click("Hasimir", 29, 1);
        assertTrue(click("Hasimir", 48, 1).contains("Reason: Repeated rule violations | Duration: 1 hour"));
        // Confirming needs two ticks: one for the ban to be applied and one for the kick and the
        // staff message to be printed.
        String done = click("Hasimir", 30, 2);
        assertTrue(done.contains("[Tyekanik] kicked") && done.contains("[Hasimir] Local Server: Banned Tyekanik until"), done);
        // The ban is looked up under the offline-style UUID for the name, so the desk must record
        // it under that same profile id.
        assertEquals("Repeated rule violations", bans().getBanEntry(Bukkit.createPlayerProfile(
                UUID.nameUUIDFromBytes("OfflinePlayer:Tyekanik".getBytes()), "Tyekanik")).getReason());
        // Once DuneBan is disabled, choosing a scope reports that the service is unavailable
        // instead of opening a screen.
        Bukkit.getPluginManager().disablePlugin(Bukkit.getPluginManager().getPlugin("DuneBan"));
        console.run("Hasimir /dune admin");
        assertTrue(click("Hasimir", 20, 1).contains("Moderation service unavailable"));
    }

    @Test void staffUnbanAReviewedCard() throws Exception {
        boot();
        console.run("join Hasimir dune.unban.local");
        // A null expiry is a permanent ban, which is why its card reads "Expires: forever".
        bans().addBan(Bukkit.createPlayerProfile(UUID.randomUUID(), "Tyekanik"), "Cheating or exploiting", null, "Stil");
        console.run("Hasimir /dune admin");
        click("Hasimir", 24, 1);
        String cards = click("Hasimir", 20, 2);
        assertTrue(cards.contains("10 PLAYER_HEAD \"Tyekanik\"") && cards.contains("Expires: forever"), cards);
        click("Hasimir", 10, 1);
        assertTrue(click("Hasimir", 30, 2).contains("Local Server: Unbanned Tyekanik."));
        assertTrue(bans().getBanEntries().isEmpty());
    }

    @Test void ticketsLoadFromTheSupportWebsite() throws Exception {
        boot();
        console.run("join Jessica");
        console.run("join Margot dune.tickets.staff");
        console.run("join Wensicia");
        console.run("Jessica /dune");
        click("Jessica", 39, 1);
        String own = click("Jessica", 20, 2);
        assertTrue(own.contains("10 PAPER \"Ticket #T-7\" | Ban appeal | Status: open | Department: Appeals | Appeal: pending"), own);
        assertTrue(click("Jessica", 10, 1).contains("<https://support.sandstone-net.example/tickets.php?id=7>"));
        console.run("Jessica /dune");
        click("Jessica", 39, 1);
        // Reopening the own-ticket view straight after a load is throttled, so it asks the player
        // to wait instead of loading again.
        assertTrue(click("Jessica", 20, 1).contains("Please wait a few seconds"));
        assertTrue(click("Jessica", 24, 1).contains("Open a support ticket → <https://support.sandstone-net.example/open.php>"));
        console.run("Margot /dune admin");
        String staff = click("Margot", 31, 2);
        // Page one shows 21 of the 22 seeded tickets and offers Next for the last one.
        assertEquals(21, staff.split("\"Ticket #").length - 1, staff);
        assertTrue(staff.contains("Ticket #T-7") && staff.contains("53 ARROW \"Next\""), staff);
        assertTrue(click("Margot", 10, 1).contains("<https://support.sandstone-net.example/scp/tickets.php?id=7>"));
        console.run("Wensicia /dune");
        click("Wensicia", 39, 1);
        // A player with no linked game identity gets the compass that starts linking instead of a
        // list of cards.
        assertTrue(click("Wensicia", 20, 2).contains("24 COMPASS \"Open Game Identity\""));
        // 600 ticks (30 seconds at 20 ticks per second) is long enough for the open ticket view to
        // time out.
        assertTrue(console.run("tick 600").contains("[Wensicia] Ticket view expired."));
        // The bridge config is read when the next staff view is opened, so a secret this short
        // makes the desk refuse instead of contacting the site.
        Files.writeString(new File(dir, "plugins/DuneEss/website-bridge.yml").toPath(),
                "origin: https://cp.sandstone-net.example\nsecret: short\n");
        console.run("join Irulan dune.tickets.staff");
        console.run("Irulan /dune admin");
        assertTrue(click("Irulan", 31, 1).contains("The verified website bridge is not configured."));
    }

    @Test void localBanHelpersWorkOnTheProfileBanList() throws Exception {
        boot();
        console.run("join Stil op");
        Player stil = console.player("Stil");
        console.run("join Tyekanik");
        UUID id = console.player("Tyekanik").getUniqueId();
        // A zero duration is refused; 15 × 60 000 ms (15 minutes) is accepted and kicks the
        // target, which leaves getPlayer returning null.
        assertFalse(ModerationGui.applyBan(stil, id, "Because", 0L));
        assertTrue(ModerationGui.applyBan(stil, id, "Cheating or exploiting", 15L * 60_000L));
        assertTrue(Bukkit.getPlayer(id) == null);
        ModerationGui.BanSnapshot seen = ModerationGui.snapshots(bans()).get(0);
        assertEquals("Cheating or exploiting", seen.reason());
        // A snapshot that differs from the stored ban only in its reason is refused, so removal
        // only happens when the whole record still matches.
        assertFalse(ModerationGui.removeBan(stil, new ModerationGui.BanSnapshot(id, "Tyekanik",
                seen.created(), "Other", seen.expires(), seen.source())));
        assertTrue(ModerationGui.removeBan(stil, seen));
        assertTrue(bans().getBanEntries().isEmpty());
    }

    @Test void lostPermissionsLateResultsAndBadCardsStopTheDesk() throws Exception {
        boot();
        console.run("join Hasimir dune.ban.local dune.unban.local");
        console.run("join Tyekanik");
        console.run("join Jessica");
        console.run("Hasimir /dune admin");
        click("Hasimir", 20, 1);
        click("Hasimir", 20, 1);
        click("Hasimir", 11, 1);
        click("Hasimir", 48, 1);
        // The target becomes op after being chosen, and confirming rechecks eligibility, so no ban
        // is made.
        console.player("Tyekanik").setOp(true);
        assertTrue(click("Hasimir", 30, 2).contains("Local Server: Moderation action could not be confirmed."));
        click("Hasimir", 24, 1);
        // A 41-character name does not pass the card checks, and the whole list is then refused
        // rather than shown in part.
        bans().addBan(Bukkit.createPlayerProfile(UUID.randomUUID(), "N".repeat(41)), "Long name", null, "Stil");
        assertTrue(click("Hasimir", 20, 2).contains("Current ban records could not be verified."));
        // Permissions are checked again on every click, not just when the desk opened.
        console.player("Hasimir").permissions.clear();
        assertTrue(click("Hasimir", 20, 1).contains("Your current permissions do not allow this moderation action."));
        console.run("Jessica /dune");
        click("Jessica", 39, 1);
        click("Jessica", 20, 1);
        // Closing the screen before the load finishes means the late result opens nothing.
        console.run("Jessica close");
        assertFalse(console.run("tick").contains("screen"));
    }

    @Test void ticketRepliesOutsideTheirBoundsAreRefused() {
        String card = "{\"id\":5,\"subject\":\"Help\"}";
        // The second argument says which view was asked for. With false, an own-view reply with
        // linked true and one card is accepted.
        assertEquals(5L, TicketCards.parse("{\"view\":\"own\",\"linked\":true,\"tickets\":[" + card + "]}", false).cards().get(0).id());
        // Each reply breaks one rule: a view that does not match the staff request, linked given
        // as a string, a repeated card, an id given as a string, cards sent while unlinked, or a
        // body over the size limit.
        for (String bad : List.of("{\"view\":\"own\",\"linked\":true,\"tickets\":[]}",
                "{\"view\":\"staff\",\"linked\":\"true\",\"tickets\":[]}",
                "{\"view\":\"staff\",\"linked\":true,\"tickets\":[" + card + "," + card + "]}",
                "{\"view\":\"staff\",\"linked\":true,\"tickets\":[{\"id\":\"07\"}]}",
                "{\"view\":\"staff\",\"linked\":false,\"tickets\":[" + card + "]}",
                "{\"view\":\"staff\",\"linked\":true,\"tickets\":[],\"pad\":\"" + "x".repeat(32768) + "\"}"))
            assertThrows(IllegalArgumentException.class, () -> TicketCards.parse(bad, true), bad);
        TicketCards.LimitedBody body = new TicketCards.LimitedBody();
        boolean[] cancelled = {false};
        body.onSubscribe(new Flow.Subscription() {
            public void request(long n) {}
            public void cancel() { cancelled[0] = true; }
        });
        // Exactly 32768 bytes still fits; the one more byte below makes it cancel the upstream
        // subscription and fail the body future.
        body.onNext(List.of(ByteBuffer.allocate(32768)));
        assertFalse(cancelled[0]);
        body.onNext(List.of(ByteBuffer.allocate(1)));
        assertTrue(cancelled[0] && body.getBody().toCompletableFuture().isCompletedExceptionally());
    }
}
