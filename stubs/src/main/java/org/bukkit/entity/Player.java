// Stand-in for the Paper server API: a player; messages are printed, permissions are given at join (ops have all).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.profile.PlayerProfile;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private boolean online, op;
    /** Permissions granted at join. */
    public final Set<String> permissions = new HashSet<>();

    public Player(String name) { this.name = name; uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    @Override public String getName() { return name; }
    public boolean isOnline() { return online; }
    /** Host: joins or leaves. */
    public void setOnline(boolean online) { this.online = online; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean hasPermission(String perm) {
        Boolean given = Bukkit.getServer().getPluginManager().granted(permissions, perm);
        return given != null ? given : Bukkit.getServer().getPluginManager().permissionDefault(perm, op);
    }
    private int level;
    private float exp;
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public PlayerProfile getPlayerProfile() { return new PlayerProfile(uuid, name); }
    public boolean performCommand(String command) { return Bukkit.getServer().dispatchCommand(this, command); }
    public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + ChatColor.stripColor(message)); }
    public void sendMessage(Component message) { sendMessage(Bukkit.getServer().plain(message)); }
    /**
     * No PlayerKickEvent or PlayerQuitEvent fires in this stub, unlike the server, where both fire
     * when a player is kicked. Here the kick only closes the open view, marks the player offline,
     * removes it from its world and prints the reason.
     */
    public void kickPlayer(String reason) {
        if (!online) return;
        closeInventory();
        online = false;
        if (getWorld() != null) getWorld().drop(this);
        Bukkit.getServer().print("[" + name + "] kicked: " + ChatColor.stripColor(String.valueOf(reason)).replace('\n', ' '));
    }
    @Override protected void opened(InventoryView v) {
        Inventory top = v.getTopInventory();
        StringBuilder b = new StringBuilder("[" + name + "] screen \"" + ChatColor.stripColor(v.getTitle()) + "\"");
        String filler = null;
        for (int slot = 0; slot < top.getSize(); slot++) {
            String line = Bukkit.getServer().describe(top.getItem(slot), true);
            if (line != null) b.append("\n  ").append(slot).append(' ').append(line);
            else if (filler == null && top.getItem(slot) != null) filler = top.getItem(slot).getType().name();
        }
        if (filler != null) b.append("\n  filler ").append(filler);
        Bukkit.getServer().print(b.toString());
    }
}
