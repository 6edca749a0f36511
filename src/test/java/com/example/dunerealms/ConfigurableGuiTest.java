/*
 * Drives the navigator menu end to end through a booted host console. Each test boots a fresh
 * server in a temporary folder, feeds it join, money, plugin, command and click lines, and checks
 * the joined console output for rendered slots, messages and screen titles. The file helper copies
 * bundled resources such as gui.yml or politics.yml into the plugin data folder with text swapped,
 * either before boot or before a reload command, so a test can change the layout by plain string
 * replacement. Only boot assigns the console, so run must come after it in a test. guiModel is
 * checked directly as a static function.
 */
package com.example.dunerealms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Console;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Imperial Navigator (gui.yml) driven through /dune and clicks. */
class ConfigurableGuiTest {
    /**
     * A new folder for each test, so every boot starts with no saved faction, config or data left
     * by another test.
     */
    @TempDir File dir;
    /**
     * Assigned by boot; later run lines, including a restart line, go through this same console
     * and the same data folder.
     */
    Console c;

    /**
     * Runs each console line in order and concatenates the replies, so one assertion can look for
     * text produced by any step of the sequence.
     */
    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(c.run(line));
        return out.toString();
    }

    /**
     * Creates the console over the temp folder and then runs the lines; whatever file() wrote
     * before this call is what the plugin finds on enable.
     */
    private String boot(String... lines) {
        c = Console.boot(dir);
        return run(lines);
    }

    /** Writes a data-folder file: the bundled one with each pair of strings replaced. */
    private void file(String name, String... swaps) throws IOException {
        String text;
        // Reads the resource from the root of the test classpath; for an unknown name the stream
        // is null and readAllBytes throws a NullPointerException.
        try (InputStream in = getClass().getResourceAsStream("/" + name)) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        // Swaps are taken as (old, new) pairs and applied in order with String.replace, which
        // changes every occurrence; an odd count throws ArrayIndexOutOfBoundsException on the last
        // pair.
        for (int i = 0; i < swaps.length; i += 2) text = text.replace(swaps[i], swaps[i + 1]);
        // The target is plugins/DuneRealms under the temp folder, and mkdirs is needed because
        // that folder does not exist before the first boot.
        File f = new File(dir, "plugins/DuneRealms/" + name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    /**
     * Stops at the first missing part and prints the whole output, so a failure shows the rendered
     * screen.
     */
    private static void has(String text, String... parts) {
        for (String part : parts) assertTrue(text.contains(part), part + " in\n" + text);
    }

    /**
     * A balance of 2500.9 is shown as 2500, so it is cut down rather than rounded; the coin model
     * is dunemark_1000 at 2500 and dunemark_10 at 20.
     */
    @Test void mainPageFillsPlaceholdersAndTheCoinFollowsTheBalance() {
        String s = boot("join NavAlia", "money NavAlia 2500.9", "NavAlia /dune");
        // Rendered slots read as slot, material, quoted name, then lore lines joined by " | ".
        has(s, "4 GOLD_INGOT \"NavAlia\" | Balance: 2500 Dunemarks (model dunerealms:dunemark_1000)",
                "Fare: 250 Dunemarks", "No active contract", "Great Houses, Vrijduin and the Guild", "filler GRAY_STAINED_GLASS_PANE");
        has(run("money NavAlia 20", "tick", "NavAlia /dune"), "Balance: 20 Dunemarks (model dunerealms:dunemark_10)");
    }

    @Test void factionClickSelectsColoursTheBackgroundAndSurvivesRestart() {
        // Slot 19 opens the faction page, where slot 11 is House Harkveen on a red pane.
        has(boot("join NavLeto", "NavLeto /dune", "NavLeto click 19", "tick"), "11 RED_STAINED_GLASS_PANE \"House Harkveen\"");
        has(run("NavLeto click 11", "tick"), "Faction selected: Harkveen");
        // After a restart the main page filler is red, so the chosen faction is saved and sets the
        // background colour.
        has(run("restart", "NavLeto /dune"), "Enabling DuneRealms", "filler RED_STAINED_GLASS_PANE");
    }

    @Test void travelPageShowsSigilsAndAClickPaysTheFareAndJumps() {
        // Starting with 300, slot 21 opens the travel page.
        String s = boot("join NavGhanima", "money NavGhanima 300", "NavGhanima /dune", "NavGhanima click 21", "tick");
        has(s, "14 PAPER \"Caladan\" | Fare: 250 Dunemarks (model dunerealms:sigil_caladan)", "\"Sigma Draconis IV\"");
        has(run("NavGhanima click 14", "tick"), "Travelled to Caladan for 250");
        // 300 minus the 250 fare leaves 50, and the next assertion puts the player exactly on the
        // Caladan world spawn.
        assertEquals(50, c.economy.getBalance(c.player("NavGhanima")));
        assertEquals(c.world("caladan").getSpawnLocation().toString(), c.player("NavGhanima").getLocation().toString());
        // With 50 left, the arrakis command answers with the 250 cost, while kaitain is refused as
        // unreachable.
        has(run("NavGhanima /dune travel arrakis", "NavGhanima /dune travel kaitain"), "Travel costs 250", "That planet cannot be reached.");
    }

    @Test void contractsPageListsTheOffersAndAcceptsOne() {
        String s = boot("join NavIrulan", "NavIrulan /dune", "NavIrulan click 23", "tick");
        // String.split gives one more piece than there are matches when text follows the last
        // match, so 4 pieces means three offers with this exact lore.
        assertEquals(4, s.split("spice \\| \\d+ Dunemarks \\| \\d+ min \\| 5% failure fine \\| Click to accept").length, s);
        // Captures the first lore line of the offer in slot 10, up to the next "|"; the acceptance
        // message must then contain it.
        Matcher m = Pattern.compile("10 PAPER \"\\w+\" \\| ([^|]+) \\|").matcher(s);
        assertTrue(m.find(), s);
        has(run("NavIrulan click 10", "tick"), "Accepted " + m.group(1).trim());
    }

    @Test void buttonsOpenCloseRunCommandsAndReachTheTicketDesk() {
        // Slot 31 runs a command whose reply starts with "Water career: ", and slot 39 opens the
        // ticket screen.
        has(boot("join NavStilgar", "NavStilgar /dune", "NavStilgar click 31", "tick"), "Water career: ");
        has(run("NavStilgar /dune", "NavStilgar click 39", "tick"), "screen \"Support Tickets\"");
        // On the faction page slot 22 leads back to the main menu.
        has(run("NavStilgar /dune", "NavStilgar click 19", "tick", "NavStilgar click 22", "tick"), "screen \"Choose your faction\"", "screen \"Imperial Navigator\"");
        run("NavStilgar click 49", "tick");
        // Slot 49 closes the menu, after which the host reports the player's own crafting view as
        // the open inventory.
        assertEquals("Crafting", c.player("NavStilgar").getOpenInventory().getTitle());
    }

    @Test void itemExchangeRunsTheExchangeCommandOrSaysItIsUnavailable() {
        // The exchange button works only once a plugin named Market registering exchange is
        // loaded; until then the click reports the marketplace unavailable.
        has(boot("join NavChani", "NavChani /dune", "NavChani click 33", "tick"), "The item marketplace is unavailable.");
        has(run("plugin Market exchange", "NavChani /dune", "NavChani click 33", "tick"), "[Market] NavChani ran /exchange");
    }

    @Test void staffDeskIsShownAndRunOnlyForStaff() {
        // The plain player sees no Staff Desk and is refused the admin subcommand; the op gets it
        // at slot 42 and it opens the moderation screen.
        String s = boot("join NavDuncan", "join NavHawat op", "NavDuncan /dune", "NavDuncan /dune admin");
        assertFalse(s.contains("Staff Desk"), s);
        has(s, "Staff permissions required.");
        has(run("NavHawat /dune", "NavHawat click 42", "tick"), "42 SHIELD \"Staff Desk\"", "screen \"Player Moderation\"");
    }

    @Test void moduleButtonsNeedPluginAndPermissionAndAreRecheckedOnClick() {
        // The minus prefix removes dune.quests.view from the player, so the quests button is
        // hidden although its plugin is loaded, while the clan shop and bank buttons show.
        String s = boot("join NavGurney -dune.quests.view", "plugin DuneClans duneclan", "plugin DuneQuests dunequests",
                "plugin DuneBank dunebank", "NavGurney /dune");
        has(s, "45 CHEST \"Clan Shop\"", "48 ENDER_CHEST \"Personal Bank\"");
        assertFalse(s.contains("My Quests"), s);
        has(run("NavGurney click 45", "tick"), "[DuneClans] NavGurney ran /duneclan");
        // The bank button was drawn while its plugin was on; switching the plugin off before the
        // click shows that availability is checked again at click time.
        has(run("NavGurney /dune", "plugin DuneBank off", "NavGurney click 48", "tick"), "This navigator service is unavailable.");
    }

    @Test void appointmentsShowTheOfficeHoldersOfPoliticsYml() throws IOException {
        // Fills two office holders that are empty in the bundled politics.yml; the office left
        // empty in slot 11 still reads Not appointed.
        file("politics.yml", "emperor: ''", "emperor: Corrino", "house-of-water: ''", "house-of-water: Fremen");
        String s = boot("join NavShaddam", "NavShaddam /dune", "NavShaddam click 46", "tick");
        has(s, "11 PAPER \"Specerhuis\" | Landsraad appointment · spice rights | Not appointed",
                "13 PAPER \"By appointment of the Emperor\" | Korenholt", "15 PAPER \"Welvaart House\" | Landsraad appointment · water rights | Vrijduin");
        has(run("NavShaddam click 22", "tick"), "screen \"Imperial Navigator\"");
    }

    @Test void guiReloadRereadsGuiYmlForAdminsOnly() throws IOException {
        boot("join NavPaul", "join NavJessica op");
        // Written after boot and inserted ahead of the close entry, so the reload button at slot 0
        // appears only after an admin's guireload rereads the file.
        file("gui.yml", "      close:\n", "      reload:\n        slot: 0\n        name: Reload\n        action: dune:guireload\n      close:\n");
        has(run("NavPaul /dune guireload"), "Admin only.");
        has(run("NavJessica /dune guireload"), "gui.yml reloaded.");
        // The button is shown to everyone, but its action still checks admin rights on click.
        has(run("NavPaul /dune", "NavPaul click 0", "tick"), "0 PAPER \"Reload\"", "Admin only.");
        has(run("NavJessica /dune", "NavJessica click 0", "tick"), "gui.yml reloaded.");
    }

    @Test void menuClicksAndDragsMoveNothingAndBadPagesAreReported() throws IOException {
        // Adds a button to an undefined page and one to a page named broken, both ahead of close,
        // and defines broken with size 10 just before contracts.
        file("gui.yml", "      close:\n", "      lost:\n        slot: 0\n        action: open:nowhere\n      broken:\n        slot: 1\n"
                + "        action: open:broken\n      close:\n", "\n  contracts:\n", "\n  broken:\n    size: 10\n  contracts:\n");
        String s = boot("join NavFeyd", "give NavFeyd STONE", "NavFeyd /dune", "NavFeyd click 4 shift", "NavFeyd click 81 shift",
                "NavFeyd drag 5 60", "NavFeyd drag 60 61", "tick", "inv NavFeyd");
        // The shift-clicks on menu slot 4 and raw slot 81 are both cancelled, and so is the drag
        // touching menu slot 5; the drag over only 60 and 61 stays in the player's part and is
        // allowed, and the stone keeps slot 0.
        has(s, "click: cancelled\nclick: cancelled\ndrag: cancelled\ndrag: allowed\n", "inventory\n  0 STONE\n");
        assertEquals("GOLD_INGOT", c.player("NavFeyd").getOpenInventory().getTopInventory().getItem(4).getType().name());
        // An unknown page and an invalid size are reported in chat instead of opening a screen.
        has(run("NavFeyd click 0", "tick", "NavFeyd click 1", "tick"), "Unknown GUI page: nowhere", "Invalid GUI size for broken");
    }

    @Test void aClickIsClaimedOnlyInAViewWithTheMenuTitle() {
        boot("join NavRabban", "NavRabban /dune");
        // A plain inventory whose title equals the menu title with the gold colour code is treated
        // as the menu, so claiming a click goes by the view title and not by the inventory object.
        c.player("NavRabban").openInventory(Bukkit.createInventory(null, 9, "\u00a76Imperial Navigator"));
        has(run("NavRabban click 0"), "click: cancelled");
        c.player("NavRabban").openInventory(Bukkit.createInventory(null, 9, "Chest"));
        has(run("NavRabban click 0"), "click: allowed");
    }

    @Test void staticItemsKeepTheirSlotsBeforeDynamicEntries() throws IOException {
        // Puts a stone at slot 11 on the faction page, ahead of the back button.
        file("gui.yml", "    items:\n      back:\n        slot: 22", "    items:\n      stone:\n        slot: 11\n        icon: STONE\n      back:\n        slot: 22");
        String s = boot("join NavThufir", "NavThufir /dune", "NavThufir click 19", "tick");
        // The entries at 10 and 12 keep their places beside the stone, and Harkveen no longer
        // appears on the page.
        has(s, "10 GREEN_STAINED_GLASS_PANE", "11 STONE", "12 YELLOW_STAINED_GLASS_PANE \"House Korenholt\"");
        assertFalse(s.contains("Harkveen"), s);
    }

    @Test void defaultButtonsTakeTheFirstFreeSlotInTheirOrder() throws IOException {
        // Clears the configured exchange and tickets actions and moves close from 49 to 40;
        // default buttons for those services then take the free slots after it, in the order the
        // assertions list.
        file("gui.yml", "action: itemexchange", "action: none", "action: tickets", "action: none", "slot: 49", "slot: 40");
        String s = boot("join NavPiter op", "plugin DuneClans duneclan", "plugin DuneItems duneitems", "NavPiter /dune");
        has(s, "40 BARRIER", "41 WRITABLE_BOOK \"Support Tickets\"", "42 CHEST \"Item Exchange\"", "44 SHIELD \"Staff Desk\"",
                "45 CHEST \"Clan Shop\"", "46 PAPER \"Landsraad appointments\"", "47 LEATHER_CHESTPLATE \"Office Stillsuits\"");
    }

    @Test void guiModelFollowsTheFirstMatchingTitleRule() {
        // The same word can lead to different models: Confirm with LIME_DYE gives gui_confirm but
        // Confirm job on PAPER gives gui_contract, the icon matches in any case, and a name and
        // icon that match no rule give null.
        assertEquals("gui_confirm", ConfigurableGui.guiModel("&aConfirm", "LIME_DYE", List.of()));
        assertEquals("gui_market", ConfigurableGui.guiModel("&6Item Exchange", "CHEST", List.of()));
        assertEquals("gui_contract", ConfigurableGui.guiModel("Confirm job", "PAPER", List.of()));
        assertEquals("gui_contract", ConfigurableGui.guiModel("&eStilgar", "PAPER", List.of("&7Spice remaining: &f5")));
        assertEquals("gui_compass", ConfigurableGui.guiModel("Staff Desk", "SHIELD", List.of()));
        assertEquals("gui_compass", ConfigurableGui.guiModel("Back", "compass", List.of()));
        assertNull(ConfigurableGui.guiModel("Back", "ARROW", List.of()));
    }
}
