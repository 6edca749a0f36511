// Stand-in for the Paper server API: one server in memory — worlds, players, plug-ins, scheduler, services, bans —
// driven tick by tick; everything it prints goes to one output (the console).
package org.bukkit;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.ban.ProfileBanList;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Keeps one server in memory: worlds keyed by lower-case name, players keyed by a UUID made from
 * "OfflinePlayer:" plus the name, and a single ban list. A host adds players with join and
 * advances time with tick, which runs scheduled tasks and then each entity. Unlike Bukkit's Server
 * interface, it is a class with these host methods. Log lines and broadcasts go through print to
 * one output.
 */
public class Server {
    private final File dir;
    private final Thread mainThread = Thread.currentThread();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager services = new ServicesManager();
    private final ProfileBanList bans = new ProfileBanList();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Logger logger;
    private Consumer<String> out = System.out::println;

    public Server(File dir) { this.dir = dir; logger = logger("Server"); }
    public File getWorldContainer() { return dir; }
    public void setOutput(Consumer<String> out) { this.out = out; }
    public synchronized void print(String text) { out.accept(text); }
    /** A logger printing "[name] message" (with the level when not INFO) to the output. */
    public Logger logger(String name) {
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        SimpleFormatter f = new SimpleFormatter();
        l.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                StringBuilder b = new StringBuilder("[" + name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + f.formatMessage(r));
                if (r.getThrown() != null) { StringWriter w = new StringWriter(); r.getThrown().printStackTrace(new PrintWriter(w)); b.append('\n').append(w.toString().strip()); }
                print(b.toString());
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return l;
    }
    public Logger getLogger() { return logger; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return services; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }
    public int getCurrentTick() { return scheduler.getCurrentTick(); }

    /** Host: makes a world and fires WorldInitEvent before any of its chunks exist. */
    public World createWorld(String name, long seed) {
        World w = new World(name, seed);
        worlds.put(name.toLowerCase(Locale.ROOT), w);
        pluginManager.callEvent(new WorldInitEvent(w));
        return w;
    }
    public World getWorld(String name) { return worlds.get(name.toLowerCase(Locale.ROOT)); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    public Entity getEntity(UUID id) { for (World w : worlds.values()) { Entity e = w.entity(id); if (e != null) return e; } return null; }

    /** Host: a player joins at the spawn of arrakis (or the first world) with op and the given permissions; null when banned. */
    public Player join(String name, boolean op, Collection<String> permissions) {
        Player p = players.computeIfAbsent(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), k -> new Player(name));
        if (p.isOnline()) return p;
        BanEntry<PlayerProfile> ban = bans.getBanEntry(p.getPlayerProfile());
        if (ban != null) { print("[" + name + "] refused: banned: " + ban.getReason()); return null; }
        p.setOp(op);
        p.permissions.clear();
        p.permissions.addAll(permissions);
        p.setOnline(true);
        World w = getWorld("arrakis") != null ? getWorld("arrakis") : worlds.values().iterator().next();
        p.place(w.getSpawnLocation());
        print("[" + name + "] joined " + w.getName());
        w.add(p);
        return p;
    }
    public Collection<? extends Player> getOnlinePlayers() { return players.values().stream().filter(Player::isOnline).toList(); }
    public Player getPlayer(UUID id) { Player p = players.get(id); return p != null && p.isOnline() ? p : null; }
    public Player getPlayerExact(String name) { for (Player p : players.values()) if (p.isOnline() && p.getName().equalsIgnoreCase(name)) return p; return null; }
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player known = players.get(id);
        if (known != null) return known;
        return new OfflinePlayer() {
            public UUID getUniqueId() { return id; }
            public String getName() { return null; }
        };
    }
    /**
     * Sends nothing to players and checks no broadcast permission: it only prints the text without
     * colour codes and returns the online count.
     */
    public int broadcastMessage(String message) {
        print("[broadcast] " + ChatColor.stripColor(message));
        return getOnlinePlayers().size();
    }
    @SuppressWarnings("unchecked")
    public <T extends BanList<?>> T getBanList(BanList.Type type) { return (T) bans; }
    public PlayerProfile createPlayerProfile(UUID id, String name) { return new PlayerProfile(id, name); }
    public Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, title == null ? "Chest" : title); }

    /** Runs a command line (without the slash) for the sender; false when no enabled plug-in owns it. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split(" +");
        String label = parts[0].startsWith("/") ? parts[0].substring(1) : parts[0];
        Command c = pluginManager.getCommand(label);
        if (c == null || !c.getPlugin().isEnabled()) return false;
        try {
            // Sends the usage text unchanged as one message; Bukkit replaces <command> with the
            // label and sends each line on its own.
            if (!c.getPlugin().onCommand(sender, c, label, Arrays.copyOfRange(parts, 1, parts.length)) && c.getUsage() != null) sender.sendMessage(c.getUsage());
        } catch (Throwable x) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin " + c.getPlugin().getName(), x);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** Host: one server tick — scheduled tasks, then every entity; a living non-player at 0 health dies. */
    public void tick() {
        scheduler.tick();
        for (World w : getWorlds()) for (Entity e : w.getEntities()) {
            if (!e.isValid()) continue;
            e.tick();
            if (e instanceof LivingEntity l && !(e instanceof Player) && l.getHealth() <= 0) {
                l.die();
                // Every death starts with no drops and 5 experience whatever the entity, so the
                // printed counts come only from what listeners change.
                EntityDeathEvent death = new EntityDeathEvent(l, new ArrayList<>(), 5);
                pluginManager.callEvent(death);
                l.remove();
                print("[death] " + e.getClass().getSimpleName().toUpperCase(Locale.ROOT) + " " + e.getUniqueId() + " drops " + death.getDrops().size() + " exp " + death.getDroppedExp());
            }
        }
    }

    /** A component's text (colour codes stripped), then its first click URL as " <url>". */
    public String plain(Component c) {
        StringBuilder b = new StringBuilder(); String[] url = {null};
        walk(c, b, url);
        return ChatColor.stripColor(b.toString()) + (url[0] == null ? "" : " <" + url[0] + ">");
    }
    private void walk(Component c, StringBuilder b, String[] url) {
        if (c instanceof TextComponent t) b.append(t.content());
        ClickEvent e = c.clickEvent();
        if (url[0] == null && e != null && e.action() == ClickEvent.Action.OPEN_URL) url[0] = e.value();
        for (Component child : c.children()) walk(child, b, url);
    }
    /** An item as `MATERIAL [xN] ["name"] [| lore …] [(model ns:key)]` (colour codes stripped); null when empty, or a blank-named filler when asked. */
    public String describe(ItemStack item, boolean skipFiller) {
        if (item == null || item.getType().isAir()) return null;
        ItemMeta m = item.hasItemMeta() ? item.getItemMeta() : null;
        String name = m != null && m.hasDisplayName() ? ChatColor.stripColor(m.getDisplayName()) : null;
        if (skipFiller && name != null && name.isBlank()) return null;
        StringBuilder b = new StringBuilder(item.getType().name());
        if (item.getAmount() != 1) b.append(" x").append(item.getAmount());
        if (name != null) b.append(" \"").append(name).append('"');
        if (m != null && m.hasLore()) for (String l : m.getLore()) b.append(" | ").append(ChatColor.stripColor(l));
        if (m != null && m.hasItemModel()) b.append(" (model ").append(m.getItemModel()).append(')');
        return b.toString();
    }
}
