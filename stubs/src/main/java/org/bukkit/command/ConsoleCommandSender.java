// Stand-in for the Paper server API: the server console as a command sender (holds every permission).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    public void sendMessage(String message) { messages.add(message); Bukkit.getServer().print("[console] " + ChatColor.stripColor(message)); }
    @Override public void sendMessage(Component message) { String text = Bukkit.getServer().plain(message); messages.add(text); Bukkit.getServer().print("[console] " + text); }
    public boolean hasPermission(String permission) { return true; }
    public boolean isOp() { return true; }
    public String getName() { return "CONSOLE"; }
}
