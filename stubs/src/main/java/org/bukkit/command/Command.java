// Stand-in for the Paper server API: a command declared by a plug-in (plugin.yml `commands`).
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class Command {
    private final String name, usage, permission; private final Plugin plugin;
    public Command(String name, String usage, String permission, Plugin plugin) { this.name = name; this.usage = usage; this.permission = permission; this.plugin = plugin; }
    public String getName() { return name; }
    public String getUsage() { return usage; }
    public String getPermission() { return permission; }
    public Plugin getPlugin() { return plugin; }
}
