// Stand-in for the Paper server API: static access to the current server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;
    private Bukkit() {}
    public static Server getServer() { return server; }
    /**
     * Silently replaces any earlier server; Bukkit's own setServer throws once a server has been
     * set.
     */
    public static void setServer(Server s) { server = s; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Logger getLogger() { return server.getLogger(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static Entity getEntity(UUID id) { return server.getEntity(id); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
    public static <T extends BanList<?>> T getBanList(BanList.Type type) { return server.getBanList(type); }
    public static PlayerProfile createPlayerProfile(UUID id, String name) { return server.createPlayerProfile(id, name); }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return server.createInventory(holder, size, title); }
    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }
    public static int getCurrentTick() { return server.getCurrentTick(); }
}
