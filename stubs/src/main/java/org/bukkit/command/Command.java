// Stand-in for the Paper server API: a command declared by a plug-in (plugin.yml `commands`).
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class Command {
    private final String usage; private final Plugin plugin;
    public Command(String usage, Plugin plugin) { this.usage = usage; this.plugin = plugin; }
    public String getUsage() { return usage; }
    public Plugin getPlugin() { return plugin; }
}
