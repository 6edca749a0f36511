/*
 * Builds inventory menus for players from gui.yml and runs the action string bound to each clicked
 * slot, alongside job screens whose slots hold Runnables instead of strings. Config-driven pages
 * record the page name in `opened` and a slot-to-action map in `actions`. click and drag rebuild
 * that page's title through replace and act only when it equals the open view's title. Job screens
 * are tracked per owner in `jobScreens` and per inventory object in `jobInventories`, and a
 * session is released when its inventory closes, when it times out, when another menu opens or
 * when one of its buttons fires.
 */
package com.example.dunerealms;

import com.example.dunegui.DunemarkItems;
import com.example.dunegui.NativeMenus;
import com.example.dunegui.PlanetSigils;
import com.example.dunegui.PublicNames;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * Player menus built from gui.yml, plus the player and server job screens.
 */
final class ConfigurableGui implements Listener {
    /**
     * At the nominal 20 server ticks per second this is two minutes, after which an untouched job
     * screen is closed and released.
     */
    private static final int JOB_TIMEOUT_TICKS = 2400;

    /**
     * One displayed job screen. claimed is set as soon as a button is accepted, so further clicks
     * before the scheduled task runs are ignored. expired is set by releaseJobScreen, and that
     * stops pending tasks and the validity check given to NativeMenus.
     */
    private static final class JobScreen {
        final UUID owner;
        final Inventory inventory;
        final Map<Integer, Runnable> buttons;
        boolean claimed;
        boolean expired;

        JobScreen(UUID owner, Inventory inventory,
                Map<Integer, Runnable> buttons) {
            this.owner = owner;
            this.inventory = inventory;
            // Map.copyOf takes an unmodifiable snapshot, so later changes to the caller's map do
            // not alter this screen's buttons; it throws on null keys or values.
            this.buttons = Map.copyOf(buttons);
        }
    }

    private final DuneCore plugin;
    private final ServerJobs serverJobs;
    private final net.milkbowl.vault.economy.Economy economy;
    private final Map<UUID, ?> jobs;
    private final String[] planets, factions;
    private final Map<UUID, String> selected;
    /**
     * Not final because reload swaps in a freshly parsed configuration.
     */
    private YamlConfiguration config;
    /**
     * Page name of the config-driven menu each player last opened; job screens remove the entry so
     * the config path in click no longer matches them.
     */
    private final Map<UUID, String> opened = new HashMap<>();
    /**
     * Slot-to-action strings for the page in `opened`; the entry for a player is replaced each
     * time a page opens.
     */
    private final Map<UUID, Map<Integer, String>> actions = new HashMap<>();
    /**
     * At most one live job screen per player; releaseJobScreen removes an entry only while it
     * still maps to the released session.
     */
    private final Map<UUID, JobScreen> jobScreens = new HashMap<>();
    /**
     * Compares keys with == so a lookup from a click, drag or close event matches only the exact
     * Inventory object created for the session.
     */
    private final Map<Inventory, JobScreen> jobInventories = new IdentityHashMap<>();

    ConfigurableGui(DuneCore plugin, ServerJobs serverJobs,
            net.milkbowl.vault.economy.Economy economy, Map<UUID, ?> jobs,
            String[] planets, String[] factions, Map<UUID, String> selected) {
        this.plugin = plugin;
        this.serverJobs = serverJobs;
        this.economy = economy;
        this.jobs = jobs;
        this.planets = planets;
        this.factions = factions;
        this.selected = selected;
        // The `false` flag stops saveResource from overwriting an existing file, and the exists
        // check skips the copy entirely once the file is present.
        if (!new File(plugin.getDataFolder(), "gui.yml").exists())
            plugin.saveResource("gui.yml", false);
        reload();
        // registerEvents hooks up only @EventHandler methods, which here is closeJobScreen; click
        // and drag carry no annotation and are not registered by this call.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Replaces the whole configuration; menus opened earlier keep their stored actions until the
     * player opens another page.
     */
    void reload() {
        config = YamlConfiguration.loadConfiguration(
                new File(plugin.getDataFolder(), "gui.yml"));
    }

    private String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    /**
     * Picks an item-model name from the title with colour codes translated, stripped and
     * lower-cased, and the first matching rule wins. Example: "&6Player Spice Jobs" becomes
     * "player spice jobs", which contains "job", so it yields gui_contract. "&6Player Menu"
     * matches none of the earlier rules and yields gui_compass. A lore line is matched lower-cased
     * but not stripped, which still finds "spice remaining:" in "&7Spice remaining: &f500".
     * Anything unmatched returns null.
     */
    static String guiModel(String title, String icon, List<String> lore) {
        String clean = ChatColor.stripColor(
                ChatColor.translateAlternateColorCodes('&', title))
                .toLowerCase(Locale.ROOT);
        return clean.equals("confirm") ? "gui_confirm"
                : clean.contains("item exchange") ? "gui_market"
                : clean.contains("ticket") || clean.contains("job")
                        || clean.contains("contract")
                        || clean.contains("listing")
                        || lore.stream().anyMatch(line -> line.toLowerCase(
                        Locale.ROOT).contains("spice remaining:"))
                        ? "gui_contract"
                        : clean.contains("staff desk")
                                || clean.contains("player menu")
                                || clean.contains("travel")
                                || icon.equalsIgnoreCase("COMPASS")
                                ? "gui_compass" : null;
    }

    void click(InventoryClickEvent e) {
        JobScreen session = jobInventories.get(e.getView()
                .getTopInventory());
        if (session != null) {
            // Cancelled before any other check, so a rejected click still cannot move items in or
            // out of a job screen.
            e.setCancelled(true);
            // Only a plain left click by the owner, inside the screen's own top inventory, on the
            // session that is still current, unexpired and unclaimed, can fire a button.
            if (!(e.getWhoClicked() instanceof Player p)
                    || !session.owner.equals(p.getUniqueId())
                    || jobScreens.get(session.owner) != session
                    || session.expired || session.claimed
                    || e.getClickedInventory() != session.inventory
                    || e.getClick() != ClickType.LEFT) return;
            // For the top inventory the raw slot equals the inventory index 0 to 53, which is the
            // key the buttons were stored under.
            Runnable action = session.buttons.get(e.getRawSlot());
            if (action == null) return;
            // Set synchronously so a second click arriving before the next tick is rejected by the
            // check above.
            session.claimed = true;
            // Deferred to the next tick, so the state is checked again: the player may have quit,
            // closed the screen or had it replaced in the meantime.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (!p.isOnline() || session.expired
                        || jobScreens.get(session.owner) != session
                        || !NativeMenus.isCurrent(p, session.inventory))
                    return;
                // Releasing before closeInventory means the close event finds no session for this
                // inventory. The action may then open a new job screen without colliding with this
                // one.
                releaseJobScreen(session);
                p.closeInventory();
                action.run();
            });
            return;
        }
        if (!(e.getWhoClicked() instanceof Player p)) return;
        String page = opened.get(p.getUniqueId());
        if (page == null) return;
        // The appointments page is not in gui.yml, so its title is hard-coded here to match the
        // one used by openAppointments.
        String configuredTitle = page.equals("appointments")
                ? "&6Landsraad appointments"
                : config.getString("menus." + page + ".title",
                        "Dune | " + page);
        // The title is rebuilt through the same replace call that open uses, so placeholders are
        // evaluated again now. The event is handled only on an exact match with the view's title.
        if (!e.getView().getTitle().equals(replace(configuredTitle, p)))
            return;
        e.setCancelled(true);
        // Clicks in the player's own inventory are still cancelled while this menu is open but
        // never trigger an action.
        if (e.getClickedInventory() != e.getView().getTopInventory()) return;
        String act = actions.getOrDefault(p.getUniqueId(), Map.of())
                .get(e.getRawSlot());
        // "none" is the default action given to configured items without one; the real action runs
        // on the next tick, outside the click event.
        if (act != null && !act.equals("none")) Bukkit
                .getScheduler().runTask(plugin, () -> execute(p, act));
    }

    /**
     * Returns a blank 54-slot screen with every slot filled with an unnamed gray pane; callers
     * overwrite the slots they use before calling the registering overload.
     */
    private Inventory jobScreen(Player player, String title) {
        Inventory inv = Bukkit.createInventory(null, 54, color(title));
        for (int slot = 0; slot < 54; slot++)
            inv.setItem(slot, item(player, "GRAY_STAINED_GLASS_PANE", " ",
                    List.of()));
        return inv;
    }

    /**
     * Registers and shows a job screen. Any previous job screen is expired first, and the
     * config-page state is cleared so click treats this view only as a job screen. The session is
     * then stored under both owner and inventory, and its timeout is scheduled.
     */
    private void jobScreen(Player p, String title, Inventory inv,
            Map<Integer, Runnable> buttons) {
        releaseJobScreen(jobScreens.get(p.getUniqueId()));
        opened.remove(p.getUniqueId());
        actions.remove(p.getUniqueId());
        JobScreen session = new JobScreen(p.getUniqueId(), inv, buttons);
        jobScreens.put(session.owner, session);
        jobInventories.put(inv, session);
        NativeMenus.inventory(plugin, p, title, inv, buttons,
                () -> !session.expired
                        && jobScreens.get(session.owner) == session);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // A newer screen or an earlier release makes this timeout a no-op.
            if (jobScreens.get(session.owner) != session) return;
            // The inventory is closed only if the player is still looking at this exact one, so a
            // different menu opened since then stays open.
            if (p.isOnline() && NativeMenus.isCurrent(p, inv))
                p.closeInventory();
            releaseJobScreen(session);
        }, JOB_TIMEOUT_TICKS);
    }

    /**
     * Safe to call repeatedly or with null. The two-argument removes delete only mappings that
     * still point at this session, so releasing a stale session never removes a newer one.
     */
    private void releaseJobScreen(JobScreen session) {
        if (session == null) return;
        session.expired = true;
        jobScreens.remove(session.owner, session);
        jobInventories.remove(session.inventory, session);
    }

    @EventHandler
    public void closeJobScreen(InventoryCloseEvent event) {
        // Any close of a tracked job inventory expires its session. Untracked inventories return
        // null, which releaseJobScreen ignores.
        releaseJobScreen(jobInventories.get(event.getInventory()));
    }

    /**
     * Builds a confirmation step with the title and details at slot 22, Confirm at 30 and Back at
     * 32. Both runnables run through the click path after this screen is released and closed.
     */
    private void confirmJobAction(Player p, String title, List<String> details,
            Runnable confirm, Runnable back) {
        Inventory inv = jobScreen(p, title);
        Map<Integer, Runnable> buttons = new HashMap<>();
        inv.setItem(22,
                item(p, "WRITABLE_BOOK", "&6" + title, details));
        inv.setItem(30, item(p, "LIME_DYE", "&aConfirm",
                List.of("&7Rechecks the current job before acting")));
        buttons.put(30, confirm);
        inv.setItem(32, item(p, "ARROW", "&eBack",
                List.of("&7No job changes")));
        buttons.put(32, back);
        jobScreen(p, title, inv, buttons);
    }

    /**
     * Closes the inventory, dispatches the command through the plugin, then runs refresh, so any
     * screen the refresh reopens is built after the command has returned.
     */
    private void runJobAction(Player p, String command, Runnable refresh) {
        p.closeInventory();
        plugin.runGuiCommand(p, command);
        refresh.run();
    }

    /**
     * Pages of 21 listing cards. Example: with 45 listings and page 2, start is 42 and end is
     * min(63, 45) = 45, so three cards are shown and no Next button appears. The page index itself
     * comes from JobMenuData.page given the request and the count.
     */
    private void openPlayerJobs(Player p, int requestedPage) {
        List<JobMenuData.Listing> listings = JobMenuData
                .listings(plugin.websiteExchangeSnapshot());
        int page = JobMenuData.page(requestedPage, listings.size());
        int start = page * 21;
        int end = Math.min(start + 21,
                listings.size());
        Inventory inv = jobScreen(p, "&6Player Spice Jobs");
        Map<Integer, Runnable> buttons = new HashMap<>();
        inv.setItem(4, item(p, "WRITABLE_BOOK", "&6Player Spice Jobs",
                List.of(
                        "&7Harvesting jobs sponsored by players",
                        "&7Worker: 15% / sponsor: 85%",
                        "&7Listings: " + listings.size() + " · Page "
                                + (page + 1))));
        for (int i = start; i < end; i++) {
            JobMenuData.Listing listing = listings.get(i);
            boolean mine = listing.owner().equals(p.getUniqueId());
            // The card slot is derived from the position within the page, 0 to 20, not from the
            // overall listing index.
            int slot = JobMenuData.cardSlot(i - start);
            List<String> lore = new ArrayList<>(List.of(
                    "&7Spice remaining: &f" + listing.remaining(),
                    "&7Worker share: &a15%", "&7Sponsor share: &685%",
                    "&7Status: " + (listing.available() ? "&aAvailable"
                            : "&eWorker assigned")));
            lore.add(mine ? "&eYour listing" : listing.available()
                    ? "&eClick to review and accept" : "&7Currently unavailable");
            inv.setItem(slot, item(p, mine ? "GOLD_INGOT"
                    : listing.available() ? "PAPER" : "GRAY_DYE",
                    "&e" + listing.name(), lore));
            // Only available listings owned by someone else become buttons; the player's own
            // listing and listings with a worker assigned are display only.
            if (!mine && listing.available()) {
                buttons.put(slot, () -> confirmJobAction(p,
                        "Accept Spice Job", List.of(
                                "&7Sponsor: &f" + listing.name(),
                                "&7Remaining: &f" + listing.remaining() + " spice",
                                "&7Worker receives 15% of earnings",
                                "&7Accepting travels to Arrakduin",
                                "&7The job is rechecked when you confirm"),
                        () -> runJobAction(p, "job accept " + listing.owner(),
                                () -> openPlayerJobs(p, page)),
                        () -> openPlayerJobs(p, page)));
            }
        }
        if (listings.isEmpty()) {
            inv.setItem(22, item(p, "PAPER", "&eNo player jobs listed",
                    List.of("&7Post a spice quota using the buttons below",
                            "&7Other players can accept your listing")));
        }
        // Each entry sets its own fixed slot, so the unspecified iteration order of Map.of does
        // not change the layout. Each lambda captures its own spice value.
        for (Map.Entry<Integer, Integer> option : Map.of(45, 100, 46, 500,
                47, 1_000).entrySet()) {
            int spice = option.getValue();
            inv.setItem(option.getKey(), item(p, "PAPER",
                    "&ePost " + spice + " spice", List.of(
                            "&7Create one player-sponsored harvest job",
                            "&7Your share: 85% / worker: 15%",
                            "&eClick to review")));
            buttons.put(option.getKey(), () -> confirmJobAction(p,
                    "Post Spice Job", List.of("&7Quota: &f" + spice + " spice",
                            "&7One active listing per sponsor",
                            "&7Worker receives 15%, you receive 85%",
                            "&7No funds or items are taken by this menu"),
                    () -> runJobAction(p, "job post " + spice, () -> openPlayerJobs(p, 0)),
                    () -> openPlayerJobs(p, page)));
        }
        inv.setItem(48, item(p, "BARRIER", "&cCancel your listing",
                List.of("&7Unavailable while a worker is assigned")));
        // The cancel and leave buttons are always offered; whether the action is allowed is
        // decided by the dispatched command, not by this screen.
        buttons.put(48, () -> confirmJobAction(p, "Cancel Your Listing",
                List.of("&7Cancels only your own available listing",
                        "&7An assigned worker prevents cancellation"),
                () -> runJobAction(p, "job cancel", () -> openPlayerJobs(p, 0)),
                () -> openPlayerJobs(p, page)));
        inv.setItem(50, item(p, "OAK_DOOR", "&eLeave your job",
                List.of("&7Leave the player job you accepted")));
        buttons.put(50, () -> confirmJobAction(p, "Leave Spice Job",
                List.of("&7Stops your current player-job assignment",
                        "&7Already earned payments are unchanged"),
                () -> runJobAction(p, "job finish", () -> openPlayerJobs(p, page)),
                () -> openPlayerJobs(p, page)));
        // Previous appears only after the first page, and Next only while listings remain beyond
        // end.
        if (page > 0) {
            inv.setItem(36, item(p, "ARROW", "&ePrevious page", List.of()));
            buttons.put(36, () -> openPlayerJobs(p, page - 1));
        }
        if (end < listings.size()) {
            inv.setItem(44, item(p, "ARROW", "&eNext page", List.of()));
            buttons.put(44, () -> openPlayerJobs(p, page + 1));
        }
        inv.setItem(49, item(p, "CLOCK", "&eRefresh jobs",
                List.of("&7Read current listings and availability")));
        buttons.put(49, () -> openPlayerJobs(p, page));
        inv.setItem(51, item(p, "EMERALD", "&eServer contracts",
                List.of("&7Hourly Koopkring offers")));
        buttons.put(51, () -> openServerJobs(p));
        inv.setItem(53, item(p, "ARROW", "&ePlayer menu", List.of()));
        buttons.put(53, () -> open(p, "main"));
        // The same title is passed again because the registering overload hands it to NativeMenus.
        jobScreen(p, "&6Player Spice Jobs", inv, buttons);
    }

    private void openServerJobs(Player p) {
        // Passes this instance along with the server jobs to JobsScreens.open.
        JobsScreens.open(plugin, serverJobs, this, p);
    }

    /**
     * Maps known internal faction ids, compared case-insensitively, to their displayed house
     * names; any other id is returned unchanged.
     */
    private String publicFaction(String faction) {
        return switch (faction.toLowerCase(Locale.ROOT)) {
        case "atreides" -> "House Aerdrecht";
        case "harkonnen" -> "House Harkveen";
        case "corrino" -> "House Korenholt";
        case "ordos" -> "House Oordwijk";
        case "fremen" -> "Vrijduin";
        case "spacing_guild", "guild" -> "Vaerkring";
        default -> faction;
        };
    }

    /**
     * Office icons use paper with a gold name and gray lore and the model
     * dunerealms:office_<model>. They bypass item, so no placeholder replacement or guiModel
     * choice applies.
     */
    private ItemStack officeItem(String model, String name, List<String> lore) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(PublicNames.text(ChatColor.GOLD + name));
        meta.setLore(lore.stream().map(line -> ChatColor.GRAY + line).toList());
        meta.setItemModel(new NamespacedKey("dunerealms", "office_" + model));
        item.setItemMeta(meta);
        return item;
    }

    private void openAppointments(Player player) {
        // 27 slots: three office cards in the middle row and Back at slot 22.
        Inventory inv = Bukkit.createInventory(null, 27, color("&6Landsraad appointments"));
        Map<String, Object> state = plugin.politics().websiteSnapshot();
        inv.setItem(11, officeItem("spice", "Specerhuis", List.of("Landsraad appointment · spice rights",
                officeHolder(state, "spiceSteward", "Not appointed"))));
        inv.setItem(15, officeItem("water", "Welvaart House", List.of("Landsraad appointment · water rights",
                officeHolder(state, "houseOfWater", "Not appointed"))));
        inv.setItem(13, officeItem("crown", "By appointment of the Emperor", List.of(
                officeHolder(state, "emperor", "Not elected"),
                "Appointments retain their existing election rules")));
        inv.setItem(22, item(player, "ARROW", "&eBack", List.of()));
        // The page is registered like a config page under the name "appointments", so click and
        // drag recognise it by the hard-coded title. A pending job screen is expired first.
        releaseJobScreen(jobScreens.get(player.getUniqueId()));
        opened.put(player.getUniqueId(), "appointments");
        // open:main routes back through execute to the main page.
        actions.put(player.getUniqueId(), Map.of(22, "open:main"));
        NativeMenus.inventory(plugin, player, color("&6Landsraad appointments"), inv,
                Map.of(22, () -> open(player, "main")));
    }

    /**
     * A missing or null value gives the fallback text; anything else is converted with
     * String.valueOf and passed through PublicNames.text.
     */
    private String officeHolder(Map<String, Object> state, String key, String fallback) {
        Object value = state.get(key);
        return value == null ? fallback : PublicNames.text(String.valueOf(value));
    }

    void drag(InventoryDragEvent e) {
        // Any drag touching a view whose top inventory is a job screen is refused, including one
        // that covers only the player's own slots.
        if (jobInventories.containsKey(e.getView().getTopInventory())) {
            e.setCancelled(true);
            return;
        }
        if (!(e.getWhoClicked() instanceof Player p)) return;
        String page = opened.get(p.getUniqueId());
        if (page == null) return;
        String configuredTitle = page.equals("appointments")
                ? "&6Landsraad appointments"
                : config.getString("menus." + page + ".title",
                        "Dune | " + page);
        if (!e.getView().getTitle().equals(replace(configuredTitle, p)))
            return;
        // Raw slots below the top inventory's size belong to the menu, so a drag is cancelled only
        // if it reaches into the menu; drags wholly inside the player's inventory are allowed.
        if (e.getRawSlots().stream().anyMatch(slot -> slot < e
                .getView().getTopInventory().getSize()))
            e.setCancelled(true);
    }

    private String replace(String s, Player p) {
        // The currency word is swapped before the placeholders are filled in, then
        // PublicNames.text and colour translation run last on the whole result.
        s = s.replace("Solaris", "Dunemarks");
        // Each contains check skips the replacement, and for balance, price and job text skips the
        // lookup as well, when the placeholder is absent.
        if (s.contains("%player%")) s = s.replace("%player%", p.getName());
        if (s.contains("%balance%"))
            s = s.replace("%balance%",
                    String.valueOf((int) displayBalance(p)));
        if (s.contains("%travel_cost%"))
            s = s.replace("%travel_cost%",
                    String.valueOf(plugin.travelPrice()));
        if (s.contains("%active_job%"))
            s = s.replace("%active_job%", serverJobs.activeDescription(p));
        return color(PublicNames.text(s));
    }

    /**
     * Passes the player's id, the current server tick and a supplier that asks the economy for the
     * balance to GuiBalanceSnapshot.
     */
    private double displayBalance(Player player) {
        return GuiBalanceSnapshot.get(player.getUniqueId(),
                Bukkit.getCurrentTick(),
                () -> economy.getBalance(player));
    }

    private ItemStack item(Player p, String icon, String title,
            List<String> lore) {
        // DUNEMARK is a pseudo-icon: the item comes from DunemarkItems with a denomination chosen
        // from the player's balance, and the model logic below is skipped.
        if (icon.equalsIgnoreCase("DUNEMARK"))
            return DunemarkItems.icon(DunemarkItems.denomination(
                    displayBalance(p)), replace(title, p), lore.stream()
                    .map(line -> replace(line, p)).toList());
        // Icon names are upper-cased before matching; an unknown name or a material that cannot
        // exist as an item falls back to paper.
        Material material = Material.matchMaterial(icon.toUpperCase(Locale.ROOT));
        if (material == null || !material.isItem())
            material = Material.PAPER;
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(PublicNames.text(replace(title, p)));
        meta.setLore(lore.stream().map(line -> replace(line, p)).toList());
        // The model is chosen from the rendered title but the raw icon and lore, and it is applied
        // only when the meta has no model already.
        String modelName = guiModel(replace(title, p), icon, lore);
        if (modelName != null && !meta.hasItemModel())
            meta.setItemModel(
                    new NamespacedKey("dunerealms", modelName));
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Three page names are handled in code before gui.yml is consulted; every other name must
     * exist under menus.<page> or the player is told it is unknown.
     */
    void open(Player p, String page) {
        if (page.equals("appointments")) {
            openAppointments(p);
            return;
        }
        if (page.equals("serverjobs")) {
            openServerJobs(p);
            return;
        }
        // The exchange page opens the Player Spice Jobs screen.
        if (page.equals("exchange")) {
            openPlayerJobs(p, 0);
            return;
        }
        ConfigurationSection menu = config.getConfigurationSection("menus."
                + page);
        if (menu == null) {
            p.sendMessage(PublicNames.text(ChatColor.RED + "Unknown GUI page: "
                    + page));
            return;
        }
        int size = menu.getInt("size", 54);
        // Chest inventories hold whole rows of 9, from 9 up to 54 slots. Example: 45 passes, while
        // 50 is logged as invalid and nothing opens.
        if (size < 9 || size > 54 || size % 9 != 0) {
            plugin.getLogger().warning("Invalid GUI size for " + page);
            return;
        }
        String title = replace(menu.getString("title", "Dune | " + page), p);
        Inventory inv = Bukkit.createInventory(null, size, title);
        ConfigurationSection bg = config.getConfigurationSection("backgrounds");
        // The background is on by default per menu and needs a top-level backgrounds section. The
        // selected faction, lower-cased, picks an entry. Example: "Fremen" looks up
        // backgrounds.fremen, then backgrounds.default, then a gray pane.
        if (bg != null && config.getBoolean("menus." + page
                + ".faction-background", true)) {
            String sel = selected.getOrDefault(p.getUniqueId(), "");
            String key = sel.toLowerCase(Locale.ROOT);
            String fill = bg.getString(key.isEmpty() ? "default" : key, bg.getString("default", "GRAY_STAINED_GLASS_PANE"));
            for (int i = 0; i < size; i++)
                inv.setItem(i, item(p, fill, " ", List.of()));
        }
        Map<Integer, String> slots = new HashMap<>();
        ConfigurationSection items = menu.getConfigurationSection("items");
        if (items != null) for (String name : items.getKeys(false)) {
            String path = name + ".";
            // Items without a slot, or with one outside the inventory, are skipped. A later item
            // with the same slot overwrites the earlier one's icon and action.
            int slot = items.getInt(path + "slot", -1);
            if (slot < 0 || slot >= size) continue;
            String icon = items.getString(path + "icon", "PAPER");
            // A wallet item configured with a gold ingot is shown as the balance-based Dunemark
            // icon instead.
            if (name.equals("wallet")
                    && icon.equalsIgnoreCase("GOLD_INGOT"))
                icon = "DUNEMARK";
            inv.setItem(slot, item(p, icon, items.getString(path + "name", name),
                    items.getStringList(path + "lore")));
            slots.put(slot, items.getString(path + "action", "none"));
        }
        ConfigurationSection dyn = menu.getConfigurationSection("dynamic");
        if (dyn != null) {
            String type = dyn.getString("type", "");
            List<String> ids = new ArrayList<>();
            // An unrecognised type leaves ids empty, so the dynamic block adds nothing.
            if (type.equals("server_jobs")) ids.addAll(serverJobs.offerIds());
            if (type.equals("factions")) ids.addAll(Arrays.asList(factions));
            if (type.equals("planets")) ids.addAll(Arrays.asList(planets));
            int slot = dyn.getInt("start-slot", 10);
            // step is at least 1 and the item count at most 54, which keeps the loop from stalling
            // or running past any possible inventory.
            int step = Math.max(1, dyn.getInt("step", 1));
            int max = Math.min(54, dyn.getInt("max-items", 27));
            // The slot advances for every id even when that slot is skipped. Example: start 10,
            // step 2 with slot 12 already taken leaves a gap at 12 and the next id goes to 14.
            for (int i = 0; i < ids.size() && i < max; i++, slot += step) {
                if (slot < 0 || slot >= size || slots.containsKey(slot)) continue;
                String id = ids.get(i);
                String description = type.equals("server_jobs")
                        ? serverJobs.describe(id) : id;
                // Non-planet ids, server job ids included, go through publicFaction, which leaves
                // unknown ids unchanged.
                String publicTitle = type.equals("planets")
                        ? PlanetSigils.label(id) : publicFaction(id);
                String displayName = dyn.getString("name", "&e%id%")
                        .replace("%id%", publicTitle);
                List<String> lore = dyn.getStringList("lore").stream()
                        .map(s -> s.replace("%description%", description)
                                .replace("%id%", id)).toList();
                String dynamicIcon = dyn.getString("icon", "PAPER");
                // Faction cards reuse that faction's background material as their icon, falling
                // back to the configured dynamic icon.
                if (type.equals("factions")) {
                    String key = id.toLowerCase(Locale.ROOT);
                    dynamicIcon = config.getString("backgrounds." + key,
                            dynamicIcon);
                }
                ItemStack shown = item(p, dynamicIcon, displayName,
                        lore);
                if (type.equals("planets"))
                    PlanetSigils.apply(shown, id);
                inv.setItem(slot, shown);
                // %index% is the position in ids, not the slot.
                slots.put(slot, dyn.getString("action", "none")
                        .replace("%id%", id)
                        .replace("%index%", String.valueOf(i)));
            }
        }
        // Built-in main-page entries are added only when no configured slot already uses that
        // action, and each takes the first free candidate slot. If none is free within size, the
        // entry is omitted.
        if (page.equals("main") && !slots.containsValue("itemexchange")) {
            for (int slot : new int[] { 40, 42, 38, 24, 22 })
                if (slot < size && !slots.containsKey(slot)) {
                    inv.setItem(slot, item(p, "CHEST", "&6Item Exchange", List
                            .of("&7Buy player-listed items",
                                    "&7List items from your inventory",
                                    "&eClick to open the marketplace")));
                    slots.put(slot, "itemexchange");
                    break;
                }
        }
        if (page.equals("main") && !slots.containsValue("tickets")) {
            for (int slot : new int[] { 41, 43, 39, 25, 23 })
                if (slot < size && !slots.containsKey(slot)) {
                    inv.setItem(slot, item(p, "WRITABLE_BOOK",
                            "&6Support Tickets", List.of(
                                    "&7Your live support and appeal records",
                                    "&7Staff queues require current permissions",
                                    "&eClick to open the ticket desk")));
                    slots.put(slot, "tickets");
                    break;
                }
        }
        if (page.equals("main") && AdminGui.canUse(p)
                && !slots.containsValue("staffdesk")) {
            for (int slot : new int[]{42, 44, 38, 26, 24})
                if (slot < size && !slots.containsKey(slot)) {
                    inv.setItem(slot, item(p, "SHIELD", "&6Staff Desk", List.of(
                            "&7Moderation, bans and staff tickets",
                            "&7Only your permitted tools are shown",
                            "&eClick to open staff controls")));
                    slots.put(slot, "staffdesk");
                    break;
                }
        }
        // Placed before the module loop, so modules whose candidate list includes 46 skip it once
        // the appointments card is there.
        if (page.equals("main") && size >= 54 && !slots.containsKey(46)) {
            inv.setItem(46, officeItem("crown", "Landsraad appointments",
                    List.of("Emperor-granted spice and water offices",
                            "View current appointments")));
            slots.put(46, "open:appointments");
        }
        if (page.equals("main")) {
            // Each row holds plugin name, action, icon, title, lore line and required permission;
            // an empty permission means none is required.
            String[][] modules = {
                    {"DuneClans", "clanshop", "CHEST", "&6Clan Shop",
                            "&7Dunemark clan bank and clan stillsuits", "dune.clans.view"},
                    {"DuneItems", "officekits", "LEATHER_CHESTPLATE",
                            "&6Office Stillsuits",
                            "&7Regalia for your current elected offices", ""},
                    {"DuneQuests", "quests", "WRITABLE_BOOK", "&6My Quests",
                            "&7Your discovered encounters and quest history", "dune.quests.view"},
                    {"DuneAtelier", "atelier", "LOOM", "&6Kits Exchange",
                            "&7Paid deliveries, designs and sales quests", "dune.atelier.view"}};
            for (String[] module : modules) {
                Plugin optional = Bukkit.getPluginManager().getPlugin(module[0]);
                // A module button appears only while its plugin is enabled, the player holds the
                // permission and the action is not already on the page.
                if (optional == null || !optional.isEnabled()
                        || (!module[5].isEmpty() && !p.hasPermission(module[5]))
                        || slots.containsValue(module[1]))
                    continue;
                for (int slot : new int[] { 45, 46, 47, 49, 50, 51 })
                    if (slot < size && !slots.containsKey(slot)) {
                        inv.setItem(slot, item(p, module[2], module[3],
                                List.of(module[4], "&eClick to open")));
                        slots.put(slot, module[1]);
                        break;
                    }
            }
        }
        if (page.equals("main") && p.hasPermission("dunebank.use")) {
            Plugin bank = Bukkit.getPluginManager().getPlugin("DuneBank");
            if (bank != null && bank.isEnabled()
                    && !slots.containsValue("personalbank")) {
                for (int slot : new int[] { 48, 52, 53, 44 })
                    if (slot < size && !slots.containsKey(slot)) {
                        inv.setItem(slot, item(p, "ENDER_CHEST",
                                "&6Personal Bank", List.of(
                                        "&7Your private Dunemark savings",
                                        "&eClick to open your account")));
                        slots.put(slot, "personalbank");
                        break;
                    }
            }
        }
        // The state is stored only after the page is fully built, so a failed size or unknown page
        // check above leaves the previous state untouched.
        releaseJobScreen(jobScreens.get(p.getUniqueId()));
        opened.put(p.getUniqueId(), page);
        actions.put(p.getUniqueId(), slots);
        Map<Integer, Runnable> buttons = new HashMap<>();
        // Every stored slot also becomes a Runnable for NativeMenus; both routes end in execute
        // with the same action string.
        slots.forEach((slot, action) -> buttons.put(slot,
                () -> execute(p, action)));
        NativeMenus.inventory(plugin, p, title, inv, buttons);
    }

    private void execute(Player p, String action) {
        // Service actions are checked again when clicked, since the plugin state or the player's
        // permissions may have changed since the page was built.
        if (action.equals("clanshop") || action.equals("officekits")
                || action.equals("quests")
                || action.equals("personalbank")
                || action.equals("atelier")) {
            // The action can run a tick after the click, by which time the player may have left.
            if (!p.isOnline()) return;
            String module = action.equals("atelier") ? "DuneAtelier"
                    : action.equals("personalbank") ? "DuneBank"
                    : action.equals("clanshop") ? "DuneClans"
                    : action.equals("officekits") ? "DuneItems" : "DuneQuests";
            Plugin service = Bukkit.getPluginManager().getPlugin(module);
            if (service != null && service.isEnabled()) {
                String permission = action.equals("atelier") ? "dune.atelier.view"
                        : action.equals("personalbank") ? "dunebank.use"
                        : action.equals("clanshop") ? "dune.clans.view"
                        : action.equals("quests") ? "dune.quests.view" : "";
                if (!permission.isEmpty()
                        && !p.hasPermission(permission)) {
                    p.sendMessage(ChatColor.RED +
                            "You do not have permission to open this service.");
                    return;
                }
                // officekits has no permission requirement here, matching its empty permission in
                // the module table.
                String command = action.equals("atelier") ? "duneatelier"
                        : action.equals("personalbank") ? "dunebank"
                        : action.equals("clanshop") ? "duneclan"
                        : action.equals("officekits") ? "duneitems offices"
                        : "dunequests";
                p.closeInventory();
                if (!p.performCommand(command))
                    p.sendMessage(ChatColor.RED +
                            "This navigator service is unavailable. Please try again later.");
            } else p.sendMessage(ChatColor.RED +
                    "This navigator service is unavailable. Please try again later.");
            return;
        }
        if (action.startsWith("open:")) {
            // Opening another page through open handles the special names and the config lookup;
            // the prefix and surrounding spaces are removed first.
            open(p, action.substring(5).trim());
            return;
        }
        if (action.equals("itemexchange")) {
            p.closeInventory();
            if (!p.performCommand("exchange"))
                p.sendMessage(ChatColor.RED
                        + "The item marketplace is unavailable. Please try again later.");
            return;
        }
        if (action.equals("tickets")) {
            ModerationGui.ticketsFor(plugin, p);
            return;
        }
        if (action.equals("staffdesk")) {
            if (!AdminGui.canUse(p)) {
                p.sendMessage(ChatColor.RED + "Staff permissions required.");
                return;
            }
            p.closeInventory();
            p.performCommand("dune admin");
            return;
        }
        if (action.equals("close")) {
            p.closeInventory();
            return;
        }
        if (action.startsWith("dune:")) {
            String command = action.substring(5).trim();
            // Administrative commands require dune.admin.
            if ((command.startsWith("guireload")
                    || command.startsWith("guildnpc")
                    || command.startsWith("giveSpice"))
                    && !p.hasPermission("dune.admin")) {
                p.sendMessage(PublicNames.text(ChatColor.RED + "Admin only."));
                return;
            }
            p.closeInventory();
            plugin.runGuiCommand(p, command);
            return;
        }
        // Reached for any string no branch above recognises, including typos in gui.yml actions.
        p.sendMessage(PublicNames.text(ChatColor.RED
                + "Unsupported GUI action: " + action));
    }
}
