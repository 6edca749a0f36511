/*
 * Turns a player's inventory into a JSON string with Gson. Raw contents are split by fixed index:
 * slots 0-8 form the hotbar, 9-35 the main inventory, 36-39 the armour from boots to helmet, and
 * 40 the offhand. Each slot becomes a small map from item, or null when the slot is empty.
 */
package com.example.dunerealms;

import com.example.dunegui.PublicNames;
import com.google.gson.Gson;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

final class InventoryWebSnapshot {
    private static final Gson JSON = new Gson();

    static String capture(Player player) {
        // This relies on the contents array being at least 41 long, since indices up to 40 are
        // read directly.
        var all = player.getInventory().getContents();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("version", 1);
        result.put("capturedAt", Instant.now().toString());
        result.put("playerName", player.getName());
        result.put("level", player.getLevel());
        result.put("experienceProgress", player.getExp());
        result.put("selectedSlot", player.getInventory().getHeldItemSlot());
        // The ranges end exclusively, so 0..9 yields nine hotbar slots and 9..36 yields 27 main
        // slots.
        result.put("hotbar", slots(Arrays.copyOfRange(all, 0, 9)));
        result.put("inventory", slots(Arrays.copyOfRange(all, 9, 36)));
        Map<String, Object> armor = new LinkedHashMap<>();
        armor.put("helmet", item(all[39])); armor.put("chestplate", item(all[38]));
        armor.put("leggings", item(all[37])); armor.put("boots", item(all[36]));
        result.put("armor", armor);
        result.put("offhand", item(all[40]));
        return JSON.toJson(result);
    }

    private static List<Object> slots(ItemStack[] items) {
        List<Object> result = new ArrayList<>(items.length);
        for (ItemStack item : items) result.add(item(item));
        return result;
    }

    static Map<String, Object> item(ItemStack stack) {
        // Empty or air slots map to null, so the JSON arrays keep each slot's position.
        if (stack == null || stack.getType().isAir()) return null;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("material", stack.getType().name()); result.put("amount", stack.getAmount());
        ItemMeta meta = stack.hasItemMeta() ? stack.getItemMeta() : null;
        // Without a display name the material name is used, for example DIAMOND_SWORD becomes
        // "diamond sword".
        String name = meta != null && meta.hasDisplayName() ? ChatColor.stripColor(meta.getDisplayName())
                : stack.getType().name().toLowerCase(Locale.ROOT).replace('_', ' ');
        // The name is cut to 160 characters before PublicNames.text; the "Item" fallback covers
        // stripColor returning null.
        result.put("name", name == null ? "Item" : PublicNames.text(name.substring(0, Math.min(name.length(), 160))));
        result.put("enchanted", meta != null && !meta.getEnchants().isEmpty());
        if (meta instanceof Damageable damage && stack.getType().getMaxDurability() > 0) {
            // Remaining durability is max minus damage, clamped at 0; for example, a max of 250
            // with damage 40 gives 210.
            result.put("durability", Math.max(0, stack.getType().getMaxDurability() - damage.getDamage()));
            result.put("maxDurability", (int) stack.getType().getMaxDurability());
        }
        // Colour is six lowercase hex digits, for example RGB 16711680 gives "#ff0000".
        if (meta instanceof LeatherArmorMeta leather) result.put("color", String.format("#%06x", leather.getColor().asRGB()));
        return result;
    }
}
