/*
 * Unit tests for standalone helpers, called directly rather than through the host console: an
 * inventory snapshot rendered as JSON and read back with Gson, a slot-array resizer, a server-name
 * filter, a tier-to-interval rule and a per-tick balance cache. Each test builds its inputs in
 * memory and checks exact outputs; only the balance test relies on state that GuiBalanceSnapshot
 * keeps between calls.
 */
package com.example.dunerealms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.junit.jupiter.api.Test;

/** The helper calls nothing in the plug-in calls yet. */
class HelperCallsTest {
    @Test void inventorySnapshotKeepsPositionsArmourOrderDurabilityAndDye() {
        Player p = new Player("NavWeb");
        ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);
        // With 61 damage the snapshot reports durability 1500, the 1561 maximum of a diamond
        // pickaxe minus the wear, so the field counts uses left.
        Damageable worn = (Damageable) pick.getItemMeta(); worn.setDamage(61); pick.setItemMeta(worn);
        ItemStack boots = new ItemStack(Material.LEATHER_BOOTS);
        LeatherArmorMeta dye = (LeatherArmorMeta) boots.getItemMeta(); dye.setColor(Color.fromRGB(0x0a0b0c)); boots.setItemMeta(dye);
        p.getInventory().setItem(1, pick);
        // Slot 9 is the first main-inventory slot, so the stone appears as inventory[0] while
        // slots 0 to 8 form the nine hotbar entries.
        p.getInventory().setItem(9, new ItemStack(Material.STONE, 3));
        // Boots at 36 and a helmet at 39 come out keyed helmet first, so the armour map runs head
        // to feet, and empty armour slots are left out.
        p.getInventory().setItem(36, boots);
        p.getInventory().setItem(39, new ItemStack(Material.IRON_HELMET));
        p.getInventory().setItem(40, new ItemStack(Material.SHIELD));
        p.setLevel(12); p.setExp(0.5f);
        // Gson reads every JSON number as a double here, hence 12.0 and 3.0.
        Map<?, ?> json = new Gson().fromJson(InventoryWebSnapshot.capture(p), Map.class);
        assertEquals(12.0, json.get("level"));
        assertEquals(0.5, json.get("experienceProgress"));
        List<?> hotbar = (List<?>) json.get("hotbar"), main = (List<?>) json.get("inventory");
        assertEquals(9, hotbar.size());
        assertEquals(27, main.size());
        assertNull(hotbar.get(0));
        assertEquals(1500.0, ((Map<?, ?>) hotbar.get(1)).get("durability"));
        assertEquals("diamond pickaxe", ((Map<?, ?>) hotbar.get(1)).get("name"));
        assertEquals(3.0, ((Map<?, ?>) main.get(0)).get("amount"));
        Map<?, ?> armor = (Map<?, ?>) json.get("armor");
        assertEquals(List.of("helmet", "boots"), List.copyOf(armor.keySet()));
        assertEquals("IRON_HELMET", ((Map<?, ?>) armor.get("helmet")).get("material"));
        // The leather colour 0x0a0b0c comes out as a lowercase #rrggbb string.
        assertEquals("#0a0b0c", ((Map<?, ?>) armor.get("boots")).get("color"));
        assertEquals("SHIELD", ((Map<?, ?>) json.get("offhand")).get("material"));
    }

    @Test void layoutGrowsOnlyA41SlotArrayTo43() {
        String[] items = new String[41];
        items[40] = "offhand";
        // Only a 41-slot array asked for 43 is copied into a new array, with old entries kept and
        // the added slots null; any other length or target returns the same instance.
        String[] grown = InventoryLayout.forCurrent(items, 43);
        assertEquals(43, grown.length);
        assertEquals("offhand", grown[40]);
        assertNull(grown[42]);
        assertSame(items, InventoryLayout.forCurrent(items, 45));
        String[] other = new String[36];
        assertSame(other, InventoryLayout.forCurrent(other, 43));
    }

    @Test void profileScopeAllowsPlanetsAndLobbiesOnlyWhenAsked() {
        // Planet server names pass, lobby names pass only with the second flag set, and creative
        // or null never pass.
        assertTrue(NetworkProfileScope.allowed("Giedi-Prime", false));
        assertFalse(NetworkProfileScope.allowed("lobby", false));
        assertTrue(NetworkProfileScope.allowed("Guild-Lobby", true));
        assertFalse(NetworkProfileScope.allowed("creative", true));
        assertFalse(NetworkProfileScope.allowed(null, true));
    }

    @Test void sunWearIntervalsRiseByTier() {
        // Built-in values: UNCOMMON gives 30 and mythic 15, with the tier matched in any case.
        assertEquals(30, SunWearPolicy.interval("UNCOMMON"));
        assertEquals(15, SunWearPolicy.interval("mythic"));
        Map<String, Integer> set = Map.of("common", 20, "uncommon", 10, "rare", 90_000, "epic", 5, "legendary", 0);
        int[] got = new int[5];
        String[] tiers = {"common", "uncommon", "rare", "epic", "legendary"};
        // With overrides, each tier stays at least one above the one before and the last ends at
        // 86,400 at most: uncommon's 10 becomes 21, and rare's 90,000 is held to 86,398 so epic
        // can be 86,399 and legendary 86,400.
        for (int i = 0; i < 5; i++) got[i] = SunWearPolicy.interval(tiers[i], set::get);
        assertArrayEquals(new int[] {20, 21, 86_398, 86_399, 86_400}, got);
        // A null tier falls back to the common value, 20.
        assertEquals(20, SunWearPolicy.interval(null, set::get));
    }

    @Test void balanceSnapshotLoadsOncePerPlayerATick() {
        AtomicInteger loads = new AtomicInteger();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // Same player and tick 7: the loader runs once and the second call returns the cached 5.0;
        // player b at tick 7 loads on its own, making 2 loads; tick 8 loads again, and the third
        // load gives 3 × 5 = 15.0.
        assertEquals(5.0, GuiBalanceSnapshot.get(a, 7, () -> loads.incrementAndGet() * 5.0));
        assertEquals(5.0, GuiBalanceSnapshot.get(a, 7, () -> loads.incrementAndGet() * 5.0));
        GuiBalanceSnapshot.get(b, 7, loads::incrementAndGet);
        assertEquals(2, loads.get());
        assertEquals(15.0, GuiBalanceSnapshot.get(a, 8, () -> loads.incrementAndGet() * 5.0));
    }
}
