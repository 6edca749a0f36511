// The stand-in server's console: boots a server in a folder (Vault economy, the plugin.yml plug-ins, worlds arrakis and
// caladan) and runs console lines, returning what they printed. Add line kinds with on(word, handler).
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.CauldronLevelChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.attribute.Attribute;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public final class Console {
    /** A named plug-in added by the `plugin` line; running its command prints who ran what. */
    public static class NamedPlugin extends JavaPlugin {
        @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // Server has a print method here that feeds the console's output; Bukkit's Server
            // interface has no such method.
            getServer().print("[" + getName() + "] " + sender.getName() + " ran /" + label + (args.length == 0 ? "" : " " + String.join(" ", args)));
            return true;
        }
    }
    private static Console current;
    public final Server server;
    public final MemoryEconomy economy = new MemoryEconomy();
    /** The plug-ins found by plugin.yml (the ones `restart` renews). */
    public final List<JavaPlugin> plugins = new ArrayList<>();
    private final StringBuilder output = new StringBuilder();
    private final Map<String, Consumer<String[]>> lines = new LinkedHashMap<>();

    public static Console boot(File serverDir) {
        if (current != null) current.server.getScheduler().shutdown();
        return current = new Console(serverDir);
    }

    private Console(File dir) {
        dir.mkdirs();
        // In this stub Server is a class built on a folder; in Bukkit it is an interface that the
        // server software implements.
        server = new Server(dir);
        server.setOutput(this::print);
        // boot can run more than once only because the stub Bukkit.setServer replaces the server;
        // Bukkit's own setServer throws once a server is set.
        Bukkit.setServer(server);
        server.getServicesManager().register(Economy.class, economy, null, ServicePriority.Normal);
        for (Map<String, Object> yml : descriptions()) {
            databaseSetting(new File(dir, "plugins/" + yml.get("name") + "/config.yml"));
            // In this stub PluginManager.load takes a plugin.yml map; Bukkit's loadPlugin takes a
            // plug-in jar file instead.
            try { plugins.add(server.getPluginManager().load(yml)); } catch (Exception | LinkageError x) { print("cannot load " + yml.get("name") + ": " + x); }
        }
        // description() returns the stub plug-in's plugin.yml map, where Bukkit offers
        // getDescription(). Enabling STARTUP plug-ins before the worlds exist and the rest after
        // them follows Bukkit's own load order.
        for (JavaPlugin p : plugins) if ("STARTUP".equals(String.valueOf(p.description().get("load")))) server.getPluginManager().enablePlugin(p);
        server.createWorld("arrakis", "arrakis".hashCode());
        server.createWorld("caladan", "caladan".hashCode());
        for (JavaPlugin p : plugins) server.getPluginManager().enablePlugin(p);
        lines();
        // WorldGuard.lines is a stub hook that adds line kinds to this console; WorldGuard's own
        // class has no such method.
        com.sk89q.worldguard.WorldGuard.lines(this);
    }

    private static List<Map<String, Object>> descriptions() {
        Map<Object, Map<String, Object>> found = new LinkedHashMap<>();
        try {
            for (URL u : Collections.list(Console.class.getClassLoader().getResources("plugin.yml")))
                try (InputStream in = u.openStream()) { Map<String, Object> m = new Yaml().load(in); if (m != null && m.get("main") != null) found.putIfAbsent(m.get("name"), m); }
        } catch (IOException x) { throw new IllegalStateException(x); }
        return new ArrayList<>(found.values());
    }

    /** With DUNE_DB_URL set, a new data folder points the plug-in at that PostgreSQL. */
    private static void databaseSetting(File config) {
        String url = System.getenv("DUNE_DB_URL");
        if (url == null || config.exists()) return;
        Map<String, Object> db = new LinkedHashMap<>();
        db.put("url", url);
        db.put("user", System.getenv().getOrDefault("DUNE_DB_USER", ""));
        db.put("password", System.getenv().getOrDefault("DUNE_DB_PASSWORD", ""));
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try { config.getParentFile().mkdirs(); Files.writeString(config.toPath(), new Yaml(o).dump(Map.of("shared-database", db))); }
        catch (IOException x) { throw new IllegalStateException(x); }
    }

    public void print(String text) {
        synchronized (output) { output.append(text).append('\n'); }
        System.out.println(text);
    }
    /** Adds (or replaces) the line kind starting with this word; the handler gets the line's words. */
    public void on(String word, Consumer<String[]> handler) { lines.put(word, handler); }

    /** Runs one console line and returns everything printed meanwhile. */
    public String run(String line) {
        int start;
        synchronized (output) { start = output.length(); }
        String[] a = line.trim().split("\\s+");
        try {
            if (a[0].isEmpty()) return "";
            if (lines.containsKey(a[0])) lines.get(a[0]).accept(a);
            else if (a.length > 1) playerLine(player(a[0]), line.trim().substring(a[0].length()).trim(), a);
            else print("? " + line);
        } catch (RuntimeException x) { print("error: " + x); }
        effects();
        synchronized (output) { return output.substring(start); }
    }

    public static void main(String[] args) throws IOException {
        Console c = boot(new File(args.length > 0 ? args[0] : "."));
        SupportSite.start(); // the run command also has the support website, DuneBan and DuneEss
        c.run("plugin DuneBan");
        c.run("plugin DuneEss");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) c.run(line);
        c.run("quit");
        System.exit(0);
    }

    public Player player(String name) { Player p = server.getPlayerExact(name); if (p == null) throw new IllegalArgumentException("no player " + name + " online"); return p; }
    public World world(String name) { World w = server.getWorld(name); if (w == null) throw new IllegalArgumentException("no world " + name); return w; }
    public static Material material(String name) { Material m = Material.matchMaterial(name.toUpperCase(Locale.ROOT)); if (m == null) throw new IllegalArgumentException("no material " + name); return m; }
    private static int num(String s) { return Integer.parseInt(s); }
    /**
     * isCancelled is called on any Event, which the stub Event allows; in Bukkit only events that
     * implement Cancellable have it.
     */
    private boolean fire(String what, Event e) { server.getPluginManager().callEvent(e); print(what + ": " + (e.isCancelled() ? "cancelled" : "allowed")); return !e.isCancelled(); }
    private String blockLine(Block b) { BlockData d = b.getBlockData(); return "block " + b + " " + d.getMaterial() + (d instanceof Levelled l ? " level " + l.getLevel() : ""); }

    private void playerLine(Player p, String rest, String[] a) {
        if (rest.startsWith("/")) { if (!p.performCommand(rest.substring(1))) p.sendMessage("Unknown command. Type \"/help\" for help."); }
        else if (a[1].equals("click")) click(p, num(a[2]), a.length > 3 ? a[3] : "left");
        else if (a[1].equals("drag")) { Set<Integer> raw = new LinkedHashSet<>(); for (int i = 2; i < a.length; i++) raw.add(num(a[i])); fire("drag", new InventoryDragEvent(p.getOpenInventory(), raw)); }
        else if (a[1].equals("close")) p.closeInventory();
        else print("? " + String.join(" ", a));
    }
    /** If allowed: shift moves the stack to the other inventory, other clicks swap it with the cursor. */
    private void click(Player p, int raw, String mode) {
        InventoryView v = p.getOpenInventory();
        ClickType type = mode.equals("right") ? ClickType.RIGHT : mode.equals("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT;
        // Bukkit's InventoryClickEvent constructor also takes a slot type and an InventoryAction;
        // the stub's takes only the view, the raw slot and the click type.
        InventoryClickEvent e = new InventoryClickEvent(v, raw, type);
        if (!fire("click", e) || e.getClickedInventory() == null) return;
        Inventory inv = e.getClickedInventory();
        ItemStack item = inv.getItem(e.getSlot());
        if (type == ClickType.SHIFT_LEFT) {
            if (item == null) return;
            Map<Integer, ItemStack> left = (inv == v.getTopInventory() ? v.getBottomInventory() : v.getTopInventory()).addItem(item);
            inv.setItem(e.getSlot(), left.isEmpty() ? null : left.values().iterator().next());
        } else { inv.setItem(e.getSlot(), p.getItemOnCursor()); p.setItemOnCursor(item); }
    }
    private void hand(Player p, ItemStack result) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand != null && hand.getAmount() > 1) { hand.setAmount(hand.getAmount() - 1); p.getInventory().setItemInMainHand(hand); p.getInventory().addItem(result); }
        else p.getInventory().setItemInMainHand(result);
    }
    private void effects() {
        for (World w : server.getWorlds()) {
            List<String> all;
            synchronized (w.effects) { all = new ArrayList<>(w.effects); w.effects.clear(); }
            Map<String, Integer> counts = new LinkedHashMap<>();
            Map<String, String> first = new LinkedHashMap<>();
            for (String e : all) { String kind = e.split(" ")[0] + " " + e.split(" ")[1]; counts.merge(kind, 1, Integer::sum); first.putIfAbsent(kind, e); }
            first.forEach((k, e) -> print("[" + w.getName() + "] " + e + (counts.get(k) > 1 ? " (" + counts.get(k) + " times)" : "")));
        }
    }

    private void lines() {
        on("join", a -> {
            List<String> perms = new ArrayList<>();
            for (int i = 2; i < a.length; i++) if (!a[i].equals("op")) perms.add(a[i]);
            server.join(a[1], List.of(a).subList(2, a.length).contains("op"), perms);
        });
        on("console", a -> { String cmd = String.join(" ", List.of(a).subList(1, a.length)); if (!server.dispatchCommand(server.getConsoleSender(), cmd)) print("[console] Unknown command: " + cmd); });
        on("tick", a -> { int n = a.length > 1 ? num(a[1]) : 1; for (int i = 0; i < n; i++) server.tick(); });
        on("setblock", a -> {
            Block b = world(a[1]).getBlockAt(num(a[2]), num(a[3]), num(a[4]));
            BlockData d = material(a[5]).createBlockData();
            if (a.length > 6 && d instanceof Levelled l) l.setLevel(num(a[6]));
            b.setBlockData(d);
            print(blockLine(b));
        });
        on("block", a -> print(blockLine(world(a[1]).getBlockAt(num(a[2]), num(a[3]), num(a[4])))));
        on("tp", a -> { Player p = player(a[1]); p.teleport(new Location(world(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]))); print("[" + p.getName() + "] at " + p.getLocation()); });
        on("give", a -> {
            Player p = player(a[1]);
            Map<Integer, ItemStack> left = p.getInventory().addItem(new ItemStack(material(a[2]), a.length > 3 ? num(a[3]) : 1));
            print("[" + p.getName() + "] got " + a[2].toUpperCase(Locale.ROOT) + (left.isEmpty() ? "" : " (inventory full)"));
        });
        on("inv", a -> {
            Player p = player(a[1]);
            StringBuilder b = new StringBuilder("[" + p.getName() + "] inventory");
            ItemStack[] items = p.getInventory().getContents();
            for (int i = 0; i < items.length; i++) { String d = server.describe(items[i], false); if (d != null) b.append("\n  ").append(i).append(' ').append(d); }
            String cursor = server.describe(p.getItemOnCursor(), false);
            if (cursor != null) b.append("\n  cursor ").append(cursor);
            print(b.toString());
        });
        on("money", a -> {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + a[1]).getBytes(StandardCharsets.UTF_8));
            if (a.length > 2) economy.set(id, Double.parseDouble(a[2]));
            print("[" + a[1] + "] balance " + economy.getBalance(server.getOfflinePlayer(id)));
        });
        on("fill", a -> {
            Player p = player(a[1]);
            Block clicked = p.getWorld().getBlockAt(num(a[2]), num(a[3]), num(a[4]));
            BlockFace face = BlockFace.valueOf(a[5].toUpperCase(Locale.ROOT));
            Block target = clicked.getRelative(face);
            ItemStack hand = p.getInventory().getItemInMainHand();
            Material liquid = target.getType();
            if (hand == null || hand.getType() != Material.BUCKET) { print("fill: " + p.getName() + " holds no empty bucket"); return; }
            if (liquid != Material.WATER && liquid != Material.LAVA) { print("fill: nothing to fill at " + target); return; }
            PlayerBucketFillEvent e = new PlayerBucketFillEvent(p, target, clicked, face, Material.BUCKET, new ItemStack(liquid == Material.WATER ? Material.WATER_BUCKET : Material.LAVA_BUCKET));
            if (fire("fill", e)) { target.setType(Material.AIR); hand(p, e.getItemStack()); }
        });
        on("empty", a -> {
            Player p = player(a[1]);
            Block clicked = p.getWorld().getBlockAt(num(a[2]), num(a[3]), num(a[4]));
            BlockFace face = BlockFace.valueOf(a[5].toUpperCase(Locale.ROOT));
            ItemStack hand = p.getInventory().getItemInMainHand();
            if (hand == null || hand.getType() != Material.WATER_BUCKET && hand.getType() != Material.LAVA_BUCKET) { print("empty: " + p.getName() + " holds no full bucket"); return; }
            Block target = clicked.getRelative(face);
            PlayerBucketEmptyEvent e = new PlayerBucketEmptyEvent(p, target, clicked, face, hand.getType(), new ItemStack(Material.BUCKET));
            if (fire("empty", e)) { target.setType(hand.getType() == Material.WATER_BUCKET ? Material.WATER : Material.LAVA); hand(p, e.getItemStack()); }
        });
        on("flow", a -> {
            Block from = world(a[1]).getBlockAt(num(a[2]), num(a[3]), num(a[4]));
            Block to = from.getRelative(BlockFace.DOWN);
            for (BlockFace f : new BlockFace[] {BlockFace.DOWN, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST})
                if (from.getRelative(f).getType().isAir()) { to = from.getRelative(f); break; }
            if (fire("flow", new BlockFromToEvent(from, to)) && from.isLiquid()) {
                BlockData d = from.getBlockData();
                if (d instanceof Levelled l) l.setLevel(Math.min(7, l.getLevel() + 1));
                to.setBlockData(d);
                print(blockLine(to));
            }
        });
        on("form", a -> {
            Block b = world(a[1]).getBlockAt(num(a[2]), num(a[3]), num(a[4]));
            // Bukkit's BlockState is an interface obtained from a block, not built with new; the
            // stub lets a state be built from a block and new block data.
            BlockState state = new BlockState(b, material(a[5]).createBlockData());
            if (fire("form", new BlockFormEvent(b, state))) state.update();
        });
        on("cauldron", a -> {
            Block b = world(a[1]).getBlockAt(num(a[2]), num(a[3]), num(a[4]));
            BlockData d = Material.WATER_CAULDRON.createBlockData();
            if (d instanceof Levelled l) l.setLevel(l.getMaximumLevel());
            BlockState state = new BlockState(b, d);
            // Bukkit's CauldronLevelChangeEvent constructor also takes a ChangeReason; the stub's
            // takes none, and the entity passed here is null.
            if (fire("cauldron", new CauldronLevelChangeEvent(b, null, state))) state.update();
        });
        on("break", a -> {
            Player p = player(a[1]);
            Block b = p.getWorld().getBlockAt(num(a[2]), num(a[3]), num(a[4]));
            if (fire("break", new BlockBreakEvent(b, p))) b.setType(Material.AIR);
        });
        on("entities", a -> {
            StringBuilder b = new StringBuilder("entities " + a[1]);
            for (Entity e : world(a[1]).getEntities()) {
                b.append("\n  ").append(e.getClass().getSimpleName().toUpperCase(Locale.ROOT)).append(' ').append(e.getUniqueId());
                if (e.getCustomName() != null) b.append(" \"").append(ChatColor.stripColor(e.getCustomName())).append('"');
                b.append(" at ").append(e.getLocation());
                if (e instanceof LivingEntity l) b.append(" health ").append(l.getHealth()).append('/').append(l.getAttribute(Attribute.MAX_HEALTH).getValue());
                if (e.isInvisible()) b.append(" invisible");
                if (e.isGlowing()) b.append(" glowing");
                if (e instanceof LivingEntity l && !l.hasAI()) b.append(" no-ai");
                if (e instanceof LivingEntity l && l.getTarget() != null) b.append(" target ").append(l.getTarget().getName());
            }
            print(b.toString());
        });
        on("damage", a -> {
            Entity e = server.getEntity(UUID.fromString(a[1]));
            if (e == null) { print("damage: no entity " + a[1]); return; }
            // Bukkit's EntityDamageEvent also needs a DamageCause; the stub's constructor takes
            // only the entity and the damage.
            EntityDamageEvent d = new EntityDamageEvent(e, Double.parseDouble(a[2]));
            // loseHealth belongs to the stub LivingEntity; Bukkit's Damageable offers damage and
            // setHealth instead.
            if (fire("damage", d) && e instanceof LivingEntity l) { l.loseHealth(d.getDamage()); print("health " + l.getHealth()); }
        });
        on("plugin", a -> {
            if (a.length > 2 && a[2].equals("off")) { server.getPluginManager().disablePlugin(server.getPluginManager().getPlugin(a[1])); return; }
            Map<String, Object> yml = new LinkedHashMap<>();
            yml.put("name", a[1]);
            if (a.length > 2) yml.put("commands", Map.of(a[2], Map.of()));
            Class<? extends JavaPlugin> main = a[1].equals("DuneBan") ? DuneBan.class : a[1].equals("DuneEss") ? DuneEss.class : NamedPlugin.class;
            server.getPluginManager().enablePlugin(server.getPluginManager().load(main, yml));
        });
        on("restart", a -> plugins.replaceAll(p -> server.getPluginManager().restart(p)));
        on("quit", a -> server.getPluginManager().disablePlugins());
    }
}
