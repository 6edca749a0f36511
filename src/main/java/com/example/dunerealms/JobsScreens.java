/*
 * Builds a chain of native menus for one player's server spice jobs. Each screen reads fresh state
 * from ServerJobs when it opens, and each button's callback opens another screen or a named GUI
 * page. Accepting a contract checks again, at click time, that the player has no active job and
 * that the offer is still listed; only then does it run the accept command through the plugin.
 */
package com.example.dunerealms;

import com.example.dunegui.NativeMenus;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

final class JobsScreens {
    private static final String ART = "https://assets.example/gui/imperial-jobs-v1.png";
    private final DuneCore plugin; private final ServerJobs jobs; private final ConfigurableGui gui; private final Player player;
    private JobsScreens(DuneCore p, ServerJobs j, ConfigurableGui g, Player u) { plugin = p; jobs = j; gui = g; player = u; }
    /**
     * Each opening creates a new instance bound to one player; every later screen reuses its
     * fields.
     */
    static void open(DuneCore p, ServerJobs j, ConfigurableGui g, Player u) { new JobsScreens(p, j, g, u).home(); }
    private NativeMenus.Choice choice(String name, String text, Runnable action) { return new NativeMenus.Choice(name, text, action, ART); }
    /**
     * If the plugin is disabled or the player has gone offline, the screen is simply not shown, so
     * late callbacks open nothing.
     */
    private void show(String title, String body, List<NativeMenus.Choice> buttons) { if (plugin.isEnabled() && player.isOnline()) NativeMenus.show(plugin, player, title, body, buttons); }

    private void home() {
        ServerJobs.ActiveView active = jobs.activeView(player);
        show("Spice Jobs", "KOOPKRING GUILD\nChoose your work. Contracts rotate hourly; one server contract at a time.", List.of(
            choice("Spice Miner", "Browse harvesting contracts · review quota, pay, deadline and 5% failure fine", this::miner),
            choice("Manage Job", active == null ? "No active server contract" : status(active), this::manage),
            choice("Player-sponsored jobs", "Separate player listings · worker 15% / sponsor 85%", () -> gui.open(player, "exchange")),
            choice("Player menu", "Return to the Imperial Navigator", () -> gui.open(player, "main"))));
    }

    private void miner() {
        // working only changes the hint text; review checks again before anything is accepted.
        List<NativeMenus.Choice> buttons = new ArrayList<>(); boolean working = jobs.activeView(player) != null;
        for (ServerJobs.OfferView offer : jobs.offerViews()) buttons.add(choice(offer.title(), terms(offer) + (working ? "\nFinish your current contract first" : "\nReview before accepting"), () -> review(offer)));
        // The placeholder button reopens this screen, which reads the offers again.
        if (buttons.isEmpty()) buttons.add(choice("No contracts available", "Check after the next hourly rotation", this::miner));
        buttons.add(choice("Manage Job", "Read your current contract", this::manage)); buttons.add(choice("Back to Spice Jobs", "Return without changing your job", this::home));
        show("Spice Miner", "HARVESTING CONTRACTS\nRewards and deadlines are set by the server, never by this menu.", buttons);
    }

    /**
     * Matching uses List.contains and therefore OfferView equality.
     */
    static boolean sameOffer(ServerJobs.OfferView expected, List<ServerJobs.OfferView> current) { return current.contains(expected); }

    static String terms(ServerJobs.OfferView offer) { return "Harvest: " + offer.required() + " spice\nCompletion pay: " + offer.pay() + " Dunemarks\nDeadline: " + offer.minutes() + " minutes after acceptance\nFailure fine: " + offer.fine() + " Dunemarks (5%)"; }
    /**
     * Negative remaining time is clamped to 0; for example, 125 seconds shows as "2m 5s".
     */
    static String status(ServerJobs.ActiveView active) { long left = Math.max(0L, active.secondsLeft()); return active.title() + "\nProgress: " + active.harvested() + " / " + active.required() + " spice\nTime remaining: " + left / 60L + "m " + (left % 60L) + "s\nCompletion pay: " + active.pay() + " Dunemarks"; }

    private void review(ServerJobs.OfferView offer) {
        // A player who already holds a contract is sent to the manage screen instead of the
        // review.
        if (jobs.activeView(player) != null) { manage(); return; }
        if (!sameOffer(offer, jobs.offerViews())) { player.sendMessage("This contract changed. Review the current offers."); miner(); return; }
        // The review can stay open for a while, so the accept callback checks plugin state, online
        // status, the active job and the offer list again before running "serverjobs accept <id>".
        // If any check fails, it reports this and returns home.
        show("Review Spice Contract", offer.title() + "\n" + terms(offer), List.of(
            choice("Accept contract", "Starts the deadline. Current availability is checked again.", () -> { if (!plugin.isEnabled() || !player.isOnline()) return; if (jobs.activeView(player) == null && sameOffer(offer, jobs.offerViews())) { plugin.runGuiCommand(player, "serverjobs accept " + offer.id()); manage(); } else { player.sendMessage("Contract availability changed. No new job was accepted."); home(); } }),
            choice("Back to contracts", "No job changes", this::miner)));
    }

    private void manage() {
        // The body is rebuilt from the latest active view each time, which is why Refresh simply
        // calls manage again.
        ServerJobs.ActiveView active = jobs.activeView(player);
        String body = active == null ? "No active server contract. Choose Spice Miner to start." : status(active) + "\n\nProgress is saved automatically. Completion pays automatically. Expiry applies the existing 5% failure fine.\nThis menu cannot cancel a contract or claim payment early.";
        show("Manage Job", body, List.of(choice("Refresh progress", "Read the latest saved job status", this::manage), choice("Spice Miner", "Browse currently available contracts", this::miner), choice("Back to Spice Jobs", "Return to the guild desk", this::home)));
    }
}
