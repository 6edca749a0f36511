package com.example.dunegui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/** Chest-screen menus: choice screens it runs itself, and inventories whose callers handle the clicks. */
public final class NativeMenus {
    private NativeMenus() {}

    /** One button: its name, its text (lines split on \n), what it does, and the art a richer client shows. */
    public record Choice(String name, String text, Runnable action, String art) {}

    /** Marks a choice screen and remembers its owner, plugin and buttons. */
    private static final class Screen implements InventoryHolder {
        final Plugin plugin; final UUID owner; final Map<Integer, Runnable> actions = new HashMap<>(); Inventory inventory;
        Screen(Plugin plugin, UUID owner) { this.plugin = plugin; this.owner = owner; }
        @Override public Inventory getInventory() { return inventory; }
    }

    /** Plugins whose click listener is registered. */
    private static final Set<Plugin> listening = new HashSet<>();

    /**
     * The body's first line names the info item in slot 4 and the rest is its lore; the choices
     * follow from slot 9 in order.
     */
    public static void show(Plugin plugin, Player player, String title, String body, List<Choice> choices) {
        if (listening.add(plugin)) Bukkit.getPluginManager().registerEvents(new Clicks(plugin), plugin);
        Screen s = new Screen(plugin, player.getUniqueId());
        s.inventory = Bukkit.createInventory(s, Math.min(54, 9 * (2 + (choices.size() - 1) / 9)), title);
        String[] lines = body.split("\n");
        s.inventory.setItem(4, item(Material.WRITABLE_BOOK, lines[0], Arrays.asList(lines).subList(1, lines.length)));
        for (int i = 0; i < choices.size() && 9 + i < s.inventory.getSize(); i++) {
            Choice c = choices.get(i);
            s.inventory.setItem(9 + i, item(Material.PAPER, c.name(), Arrays.asList(c.text().split("\n"))));
            s.actions.put(9 + i, c.action());
        }
        player.openInventory(s.inventory);
    }

    private static ItemStack item(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material); ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + name);
        meta.setLore(lore.stream().map(line -> ChatColor.GRAY + line).toList());
        item.setItemMeta(meta);
        return item;
    }

    /** Opens an inventory whose clicks the caller handles. */
    public static void inventory(Plugin plugin, Player player, String title, Inventory inventory, Map<Integer, Runnable> buttons) {
        inventory(plugin, player, title, inventory, buttons, () -> true);
    }

    /** As above, but opens nothing unless allowed holds now. */
    public static void inventory(Plugin plugin, Player player, String title, Inventory inventory, Map<Integer, Runnable> buttons, BooleanSupplier allowed) {
        if (allowed.getAsBoolean()) player.openInventory(inventory);
    }

    /** Whether that exact inventory is the top of the player's open view. */
    public static boolean isCurrent(Player player, Inventory inventory) {
        return player.getOpenInventory().getTopInventory() == inventory;
    }

    /** Handles only the choice screens of its own plugin; every click and drag on them is cancelled. */
    private static final class Clicks implements Listener {
        private final Plugin plugin;
        Clicks(Plugin plugin) { this.plugin = plugin; }

        @EventHandler public void click(InventoryClickEvent e) {
            if (!(e.getView().getTopInventory().getHolder() instanceof Screen s) || s.plugin != plugin) return;
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player p) || !p.getUniqueId().equals(s.owner)
                    || e.getClickedInventory() != s.inventory || e.getClick() != ClickType.LEFT) return;
            Runnable action = s.actions.get(e.getRawSlot());
            if (action == null) return;
            // On the next tick, and only while this screen is still in front, so a second click runs nothing.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (!p.isOnline() || !isCurrent(p, s.inventory)) return;
                p.closeInventory();
                action.run();
            });
        }

        @EventHandler public void drag(InventoryDragEvent e) {
            if (e.getView().getTopInventory().getHolder() instanceof Screen s && s.plugin == plugin) e.setCancelled(true);
        }
    }
}
