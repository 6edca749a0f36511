/*
 * Runs the plugin's core. onEnable connects to the Vault economy, loads faction choices and player
 * jobs from player-data.yml, then builds the politics, shared database, server jobs, menus,
 * moderation and water parts so that each one already has what it is given. The /dune command
 * dispatches to those parts or to the local faction, travel and job handlers. Breaking spice on
 * arrakis hands out a decorated spice item, counts one unit for the server contract and advances
 * any player job the breaker works on, paying worker and sponsor. The selected and jobs maps are
 * the shared state, and the changes meant to last are followed by saveData, which rewrites the
 * whole file.
 */
package com.example.dunerealms;

import com.example.dunegui.PlanetSigils;
import com.example.dunegui.PublicNames;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin: wires every part, owns the /dune command, the spice harvest, faction choice, travel
 * and the player-sponsored spice jobs. Factions and jobs are kept in player-data.yml.
 */
public final class DuneCore extends JavaPlugin implements Listener {
    /** A sponsor's listing; worker is null while it is open. */
    record PlayerJob(String sponsorName, int remaining, UUID worker) {}
    /**
     * Set once in onEnable; sharedDatabase stays null when no url is configured, and callers get
     * null from sharedDatabase().
     */
    private Economy economy; private Politics politics; private SharedDatabase sharedDatabase; private ServerJobs serverJobs;
    private ConfigurableGui gui; private ModerationGui moderation; private ArrakisWater water;
    private SandwormMobs sandwormMobs;
    /**
     * Player UUID to chosen faction id; the same map is handed to the GUI and read by factionOf
     * and waterVialCraftingRole.
     */
    private final Map<UUID, String> selected = new HashMap<>();
    /** Keyed by sponsor UUID, one listing each. */
    private final Map<UUID, PlayerJob> jobs = new LinkedHashMap<>();
    /**
     * Must be set before loadData, since loading and saving both use it.
     */
    private File dataFile;

    @Override public void onEnable() {
        // Writes the bundled config.yml only when none exists, so the getConfig reads below have a
        // file behind them.
        saveDefaultConfig();
        RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
        // Without an economy nothing that pays or charges can work, so enabling fails here.
        if (provider == null) throw new IllegalStateException("No Vault economy is registered");
        economy = provider.getProvider();
        dataFile = new File(getDataFolder(), "player-data.yml");
        // Loaded before the GUI is built, because ConfigurableGui receives these same jobs and
        // selected maps.
        loadData();
        // Built before the water part and before any break event, both of which read its offices.
        politics = new Politics(this);
        String url = getConfig().getString("shared-database.url", "");
        // A blank url means no shared database; while it is down, each call fails and its caller reports it.
        if (url != null && !url.isBlank())
            sharedDatabase = new SharedDatabase(url, getConfig().getString("shared-database.user", ""), getConfig().getString("shared-database.password", ""));
        serverJobs = new ServerJobs(this, economy);
        // Loaded before the GUI, which is given this serverJobs instance.
        serverJobs.load();
        gui = new ConfigurableGui(this, serverJobs, economy, jobs, getConfig().getStringList("planets").toArray(String[]::new),
                getConfig().getStringList("factions").toArray(String[]::new), selected);
        moderation = new ModerationGui(this);
        water = new ArrakisWater(this, economy, politics);
        getServer().getPluginManager().registerEvents(water, this);
        // This class listens too, for world init, inventory clicks and drags, and block breaks.
        getServer().getPluginManager().registerEvents(this, this);
        // Kept in a field so onDisable can close it.
        sandwormMobs = new SandwormMobs(this, new NamespacedKey(this, "sandworm"));
        // Checked once a minute; natural() keeps to its own schedule through sandworms.next-spawn-at.
        getServer().getScheduler().runTaskTimer(this, () -> WormHooks.natural(this), 1200L, 1200L);
    }

    /**
     * The null check covers a disable after onEnable threw before sandwormMobs was set, such as
     * with no economy registered.
     */
    @Override public void onDisable() { if (sandwormMobs != null) sandwormMobs.close(); }

    @EventHandler public void onWorldInit(WorldInitEvent e) {
        // Matched ignoring case, so a world named Arrakis also gets the sietch populator; it is
        // added at world init so chunks generated afterwards pass through it.
        if (e.getWorld().getName().equalsIgnoreCase("arrakis")) e.getWorld().getPopulators().add(new ArrakisWater.SietchPopulator());
    }
    /**
     * Every inventory click and drag on the server is passed to the GUI unfiltered.
     */
    @EventHandler public void onClick(InventoryClickEvent e) { gui.click(e); }
    @EventHandler public void onDrag(InventoryDragEvent e) { gui.drag(e); }

    /**
     * Each configured spice block broken on arrakis gives one spice item, then counts for the
     * server contract and the player job. A job unit pays its sale value: 15% worker, 85% sponsor.
     */
    @EventHandler(ignoreCancelled = true) public void onBreak(BlockBreakEvent e) {
        Player p = e.getPlayer(); Block b = e.getBlock();
        // Any other world or block leaves the break untouched. If spice.block names no material,
        // matchMaterial gives null, no block type equals it, and nothing is harvested.
        if (!b.getWorld().getName().equalsIgnoreCase("arrakis") || b.getType() != Material.matchMaterial(getConfig().getString("spice.block", "RED_SAND"))) return;
        Material spice = Material.matchMaterial(getConfig().getString("spice.item", "ORANGE_DYE"));
        // Checked before drops are turned off, so a bad setting leaves the normal drop in place.
        if (spice == null) { getLogger().warning("Invalid spice.item"); return; }
        e.setDropItems(false);
        // A fresh Location with only the block's world and coordinates, passed to both
        // SpiceQuality calls.
        Location source = new Location(b.getWorld(), b.getX(), b.getY(), b.getZ());
        String faction = factionOf(p);
        // Licensed only when the player's faction equals the appointed spice steward ignoring
        // case; a player with no faction is never licensed.
        boolean licensed = faction != null && faction.equalsIgnoreCase(String.valueOf(politics.websiteSnapshot().get("spiceSteward")));
        ItemStack item = new ItemStack(spice); ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Spice");
        SpiceQuality.decorate(meta, licensed, SpiceQuality.dense(source), source);
        item.setItemMeta(meta);
        p.getInventory().addItem(item);
        // Every harvested block counts one unit for the server contract, whether or not a player
        // job is running.
        serverJobs.harvest(p, 1);
        // Only a player assigned as worker on some listing goes on to the payout.
        Map.Entry<UUID, PlayerJob> work = workFor(p.getUniqueId());
        if (work == null) return;
        UUID sponsor = work.getKey(); PlayerJob job = work.getValue();
        // With the default sell price of 100, share is 15.0 to the worker and 85.0 to the sponsor;
        // with price 1 it is 0.15 and 0.85.
        double value = spiceSellPrice(), share = value * 15 / 100.0;
        economy.depositPlayer(p, share);
        // Paid through the offline player, so the sponsor is credited whether or not they are
        // online.
        economy.depositPlayer(Bukkit.getOfflinePlayer(sponsor), value - share);
        // remaining is the number of units still owed, so a listing at 1 is filled by this block
        // and removed; otherwise it is replaced with one less and the same worker.
        if (job.remaining() <= 1) {
            jobs.remove(sponsor);
            p.sendMessage(ChatColor.GREEN + "Player job complete: " + job.sponsorName() + "'s quota is filled.");
            Player owner = Bukkit.getPlayer(sponsor);
            if (owner != null) owner.sendMessage(ChatColor.GREEN + "Your spice job was completed by " + p.getName() + ".");
        } else jobs.put(sponsor, new PlayerJob(job.sponsorName(), job.remaining() - 1, job.worker()));
        // Saved after every job unit, so counts survive a restart.
        saveData();
    }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The lower-cased first word, or empty for a bare /dune, which opens the main menu.
        String part = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        // summon is handled before the player check, so the console and other non-player senders
        // can use it.
        if (part.equals("summon")) { WormHooks.summon(this, sender, args); return true; }
        if (!(sender instanceof Player p)) { sender.sendMessage("Only players can use this."); return true; }
        switch (part) {
            case "" -> gui.open(p, "main");
            case "water" -> water.command(p, args);
            case "serverjobs" -> serverJobs.command(p, args);
            case "admin" -> {
                // Staff who can ban or unban get the moderation screen; those who can only read
                // staff tickets go straight to the ticket list.
                if (!AdminGui.canUse(p)) p.sendMessage(ChatColor.RED + "Staff permissions required.");
                else if (ModerationGui.canBan(p) || ModerationGui.canUnban(p)) moderation.open(p);
                else ModerationGui.ticketsFor(this, p);
            }
            case "guireload" -> {
                // The early return gives the same true result as the end of onCommand.
                if (!p.hasPermission("dune.admin")) { p.sendMessage(ChatColor.RED + "Admin only."); return true; }
                gui.reload(); p.sendMessage(ChatColor.GREEN + "gui.yml reloaded.");
            }
            case "faction" -> faction(p, args);
            case "travel" -> travel(p, args);
            case "job" -> job(p, args);
            default -> p.sendMessage(ChatColor.AQUA + "/dune [water|serverjobs|job|faction|travel|admin|summon|guireload]");
        }
        return true;
    }

    /**
     * Returns the id as spelled in the config, so what is saved or used never depends on how the
     * player typed it; null without a second argument or a match.
     */
    private static String find(List<String> ids, String[] args) {
        return args.length < 2 ? null : ids.stream().filter(id -> id.equalsIgnoreCase(args[1])).findFirst().orElse(null);
    }

    private void faction(Player p, String[] args) {
        List<String> factions = getConfig().getStringList("factions");
        String id = find(factions, args);
        if (id == null) { p.sendMessage(ChatColor.RED + "/dune faction " + String.join("|", factions)); return; }
        // Saved at once so the choice survives a restart.
        selected.put(p.getUniqueId(), id); saveData();
        p.sendMessage(ChatColor.GREEN + "Faction selected: " + PlanetSigils.label(id));
    }

    /** Only a configured planet whose world is loaded; the fare is taken before the jump. */
    private void travel(Player p, String[] args) {
        String id = find(getConfig().getStringList("planets"), args);
        // The planet id is also the world name, so an unloaded world is treated as unreachable.
        World world = id == null ? null : Bukkit.getWorld(id);
        if (world == null) { p.sendMessage(ChatColor.RED + "That planet cannot be reached."); return; }
        int price = travelPrice();
        // has is checked first, then the withdrawal result, so a refused charge sends the cost
        // message and no teleport happens.
        if (!economy.has(p, price) || !economy.withdrawPlayer(p, price).transactionSuccess()) {
            p.sendMessage(ChatColor.RED + "Travel costs " + price + " Solaris."); return;
        }
        p.teleport(world.getSpawnLocation());
        // label already swaps canon names; text runs again over the whole message so the rest is
        // shown with public names too.
        p.sendMessage(PublicNames.text(ChatColor.GREEN + "Travelled to " + PlanetSigils.label(id) + " for " + price + " Solaris."));
    }

    /** The listing the player works on, or null. */
    private Map.Entry<UUID, PlayerJob> workFor(UUID worker) {
        // A linear scan over all listings; accept refuses a player workFor already finds, so a
        // worker holds at most one listing.
        for (Map.Entry<UUID, PlayerJob> e : jobs.entrySet()) if (worker.equals(e.getValue().worker())) return e;
        return null;
    }

    private void job(Player p, String[] args) {
        // Without a subcommand the action is empty and the usage line is shown.
        UUID me = p.getUniqueId(); String action = args.length < 2 ? "" : args[1].toLowerCase(Locale.ROOT);
        switch (action) {
            case "post" -> {
                // A missing or non-numeric third argument throws a runtime exception, giving quota
                // 0, which the range check rejects.
                int quota; try { quota = Integer.parseInt(args[2]); } catch (RuntimeException bad) { quota = 0; }
                if (quota < 1 || quota > 100_000) { p.sendMessage(ChatColor.RED + "The quota must be 1 to 100000 spice."); return; }
                // One listing per sponsor, since jobs is keyed by sponsor UUID.
                if (jobs.containsKey(me)) { p.sendMessage(ChatColor.RED + "You already have a listing."); return; }
                jobs.put(me, new PlayerJob(p.getName(), quota, null));
                p.sendMessage(ChatColor.GREEN + "Listed a job for " + quota + " spice. Worker 15% / you 85%.");
            }
            case "accept" -> {
                // The listing is named by the sponsor's UUID as text; a missing or malformed
                // argument gives null and the not-open message.
                UUID sponsor; try { sponsor = UUID.fromString(args[2]); } catch (RuntimeException bad) { sponsor = null; }
                PlayerJob job = sponsor == null ? null : jobs.get(sponsor);
                // Refuses the player's own listing and any listing that already has a worker.
                if (job == null || sponsor.equals(me) || job.worker() != null) { p.sendMessage(ChatColor.RED + "That listing is not open to you."); return; }
                if (workFor(me) != null) { p.sendMessage(ChatColor.RED + "Finish your current player job first."); return; }
                World arrakis = Bukkit.getWorld("arrakis");
                if (arrakis == null) { p.sendMessage(ChatColor.RED + "Arrakis is unavailable."); return; }
                // The worker is recorded before the teleport; the quota stays unchanged until
                // blocks are broken.
                jobs.put(sponsor, new PlayerJob(job.sponsorName(), job.remaining(), me));
                p.teleport(arrakis.getSpawnLocation());
                p.sendMessage(PublicNames.text(ChatColor.GREEN + "Working for " + job.sponsorName() + ": harvest " + job.remaining() + " spice on Arrakis."));
            }
            case "cancel" -> {
                // Only the player's own listing, looked up by their UUID as sponsor.
                PlayerJob job = jobs.get(me);
                if (job == null) { p.sendMessage(ChatColor.RED + "You have no listing."); return; }
                // A claimed listing stays until its quota is filled or its worker leaves it with
                // finish.
                if (job.worker() != null) { p.sendMessage(ChatColor.RED + "A worker is assigned; the listing cannot be cancelled."); return; }
                jobs.remove(me);
                p.sendMessage(ChatColor.GREEN + "Listing cancelled.");
            }
            case "finish" -> {
                Map.Entry<UUID, PlayerJob> work = workFor(me);
                if (work == null) { p.sendMessage(ChatColor.RED + "You have no player job."); return; }
                PlayerJob job = work.getValue();
                // Leaving keeps the remaining count, so the next worker continues from there.
                jobs.put(work.getKey(), new PlayerJob(job.sponsorName(), job.remaining(), null));
                p.sendMessage(ChatColor.GREEN + "You left " + job.sponsorName() + "'s job; the listing is open again.");
            }
            // Returns before saveData since nothing changed; the error branches above return early
            // for the same reason.
            default -> { p.sendMessage(ChatColor.AQUA + "/dune job post <spice>|accept <sponsor>|cancel|finish"); return; }
        }
        // Reached after each successful subcommand.
        saveData();
    }

    private void loadData() {
        // A missing file loads as an empty configuration, so a first start fills neither map.
        YamlConfiguration y = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection f = y.getConfigurationSection("factions"), j = y.getConfigurationSection("jobs");
        // Keys that are not UUIDs are skipped one by one instead of failing the whole load.
        if (f != null) for (String id : f.getKeys(false)) try { selected.put(UUID.fromString(id), f.getString(id)); } catch (IllegalArgumentException ignored) {}
        if (j != null) for (String id : j.getKeys(false)) try {
            String worker = j.getString(id + ".worker");
            // A missing name falls back to the sponsor UUID text and a missing remaining to 0; a
            // malformed key or worker UUID drops only that listing.
            jobs.put(UUID.fromString(id), new PlayerJob(j.getString(id + ".name", id), j.getInt(id + ".remaining"), worker == null ? null : UUID.fromString(worker)));
        } catch (IllegalArgumentException ignored) {}
    }

    /** Rewrites the whole file; a failed write is only logged. */
    private void saveData() {
        YamlConfiguration y = new YamlConfiguration();
        // Keys are UUID strings, matching what loadData parses back.
        selected.forEach((id, faction) -> y.set("factions." + id, faction));
        jobs.forEach((id, job) -> {
            y.set("jobs." + id + ".name", job.sponsorName()); y.set("jobs." + id + ".remaining", job.remaining());
            // An open listing writes no worker key, which loadData reads back as null.
            if (job.worker() != null) y.set("jobs." + id + ".worker", job.worker().toString());
        });
        try { y.save(dataFile); } catch (IOException ex) { getLogger().warning("Cannot save player data: " + ex.getMessage()); }
    }

    /** Runs /dune command as the player, at once. */
    void runGuiCommand(Player p, String command) { p.performCommand("dune " + command); }
    String factionOf(Player p) { return selected.get(p.getUniqueId()); }
    /**
     * Read from the config on each call rather than cached.
     */
    int spiceSellPrice() { return getConfig().getInt("spice.sell-price", 100); }
    int travelPrice() { return getConfig().getInt("travel.price", 250); }
    SharedDatabase sharedDatabase() { return sharedDatabase; }
    Politics politics() { return politics; }
    /**
     * A player with no faction gets none, since isAuthorizedWater refuses null.
     */
    String waterVialCraftingRole(UUID player) { return politics.isAuthorizedWater(selected.get(player)) ? "House of Water" : "none"; }
    void reportSmuggling(Player p, String goods, int amount) {
        getLogger().info("Smuggling report: " + p.getName() + " (" + p.getUniqueId() + ") sold " + goods + " worth " + amount + " Solaris in " + p.getWorld().getName());
    }

    /** The player listings in the website's exchange form. */
    Map<String, Object> websiteExchangeSnapshot() {
        List<Map<String, Object>> offers = new ArrayList<>();
        // One offer per listing in insertion order of the LinkedHashMap; a listing with a worker
        // shows as claimed.
        jobs.forEach((id, job) -> offers.add(Map.of("type", "contract", "id", id.toString(), "quantity", job.remaining(),
                "status", job.worker() == null ? "open" : "claimed", "owner", job.sponsorName())));
        return Map.of("offers", offers);
    }

    public void announceArrakisEvent(String type, Location at, String id) {
        // type must be non-empty: only its first letter is upper-cased, so sandworm becomes
        // Sandworm.
        String text = PublicNames.text(ChatColor.GOLD + "[Arrakis] " + type.substring(0, 1).toUpperCase(Locale.ROOT) + type.substring(1)
                + " sighted near " + at.getBlockX() + ", " + at.getBlockZ() + "!");
        // Sent only to players in the event's world.
        for (Player p : at.getWorld().getPlayers()) p.sendMessage(text);
        // The log line adds the id and the height, which the chat message leaves out.
        getLogger().info("Arrakis event " + id + " at " + at.getBlockX() + ", " + at.getBlockY() + ", " + at.getBlockZ());
    }
}
