// Stand-in for the Paper server API: plug-ins by name, their commands and permission defaults (plugin.yml), and
// event dispatch to @EventHandler methods in priority order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Object listener, Method method, Class<?> type, EventPriority priority, boolean ignoreCancelled, Plugin plugin) {}
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Map<?, ?>> permissionChildren = new HashMap<>();

    public PluginManager(Server server) { this.server = server; }
    public Plugin getPlugin(String name) { return plugins.get(name); }
    public boolean isPluginEnabled(String name) { Plugin p = plugins.get(name); return p != null && p.isEnabled(); }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are scanned, so handlers inherited
        // from a superclass are missed. There is no check that a handler takes exactly one event
        // parameter. The plug-in need not be enabled, while Bukkit refuses to register listeners
        // for a disabled plug-in.
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null) continue;
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, m.getParameterTypes()[0], h.priority(), h.ignoreCancelled(), plugin));
        }
    }
    public void callEvent(Event event) {
        List<Handler> list = new ArrayList<>();
        for (Handler h : handlers) if (h.type().isInstance(event)) list.add(h);
        list.sort(Comparator.comparing(Handler::priority));
        for (Handler h : list) {
            if (h.ignoreCancelled() && event.isCancelled() || !h.plugin().isEnabled()) continue;
            try { h.method().invoke(h.listener(), event); }
            catch (InvocationTargetException x) { server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin().getName(), x.getCause()); }
            catch (IllegalAccessException x) { throw new IllegalStateException(x); }
        }
    }

    /** Host: makes the plug-in described by a plugin.yml map (its `main` class, or the class given). */
    public JavaPlugin load(Map<String, Object> yml) throws ClassNotFoundException {
        return load(Class.forName(String.valueOf(yml.get("main"))).asSubclass(JavaPlugin.class), yml);
    }
    public JavaPlugin load(Class<? extends JavaPlugin> main, Map<String, Object> yml) {
        JavaPlugin p = JavaPlugin.create(main, yml);
        plugins.put(p.getName(), p);
        // Only `usage` is read, so plugin.yml aliases are not registered. A later plug-in's
        // command of the same name replaces the earlier one, while Bukkit keeps the first and also
        // registers the plugin:name form.
        if (yml.get("commands") instanceof Map<?, ?> cmds) cmds.forEach((name, value) ->
            commands.put(String.valueOf(name).toLowerCase(Locale.ROOT), new Command((String) ((Map<?, ?>) value).get("usage"), p)));
        if (yml.get("permissions") instanceof Map<?, ?> perms) perms.forEach((name, value) -> {
            if (value instanceof Map<?, ?> m && m.get("default") != null) permissionDefaults.put(String.valueOf(name), String.valueOf(m.get("default")).toLowerCase(Locale.ROOT));
            if (value instanceof Map<?, ?> m && m.get("children") instanceof Map<?, ?> c) permissionChildren.put(String.valueOf(name), c);
        });
        return p;
    }
    public Command getCommand(String label) { return commands.get(label.toLowerCase(Locale.ROOT)); }
    /** Whether the granted permissions (with their plugin.yml children; "-perm" denies) give this one; null when they do not mention it. */
    public Boolean granted(Set<String> given, String permission) {
        if (given.contains(permission)) return true;
        if (given.contains("-" + permission)) return false;
        for (String g : given) for (Map.Entry<?, ?> c : permissionChildren.getOrDefault(g, Map.of()).entrySet()) {
            boolean on = Boolean.parseBoolean(String.valueOf(c.getValue()));
            if (c.getKey().equals(permission)) return on;
            Boolean deeper = on ? granted(Set.of(String.valueOf(c.getKey())), permission) : null;
            if (deeper != null) return deeper;
        }
        return null;
    }
    /** What a player without an explicit grant holds: plugin.yml `default` (true, false, op, not op), else ops only. */
    public boolean permissionDefault(String permission, boolean op) {
        // Bukkit strips spaces and underscores from the value and accepts more aliases. Spellings
        // such as "notop", "!operator" or "notadmin", which Bukkit reads as not op, fall to ops
        // only here.
        return switch (permissionDefaults.getOrDefault(permission, "op")) { case "true" -> true; case "false" -> false; case "not op", "!op" -> !op; default -> op; };
    }
    public void enablePlugin(Plugin p) {
        if (p.isEnabled()) return;
        p.getLogger().info("Enabling " + p.getName());
        ((JavaPlugin) p).setEnabled(true);
    }
    public void disablePlugin(Plugin p) {
        if (!p.isEnabled()) return;
        p.getLogger().info("Disabling " + p.getName());
        ((JavaPlugin) p).setEnabled(false);
        server.getScheduler().cancelTasks(p);
        server.getServicesManager().unregisterAll(p);
        handlers.removeIf(h -> h.plugin() == p);
    }
    public void disablePlugins() { List<Plugin> all = new ArrayList<>(plugins.values()); for (int i = all.size() - 1; i >= 0; i--) disablePlugin(all.get(i)); }
    /** Host: disables the plug-in, makes a new instance of its main class and enables that. */
    public JavaPlugin restart(JavaPlugin old) {
        disablePlugin(old);
        JavaPlugin fresh = load(old.getClass(), old.description());
        enablePlugin(fresh);
        return fresh;
    }
}
