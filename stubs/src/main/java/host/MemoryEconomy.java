// Stand-in for a Vault economy plugin: balances by player UUID, kept in memory.
package host;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public synchronized double get(UUID player) { return balances.getOrDefault(player, 0.0); }
    public synchronized void set(UUID player, double amount) { balances.put(player, amount); }

    @Override public double getBalance(OfflinePlayer player) { return get(player.getUniqueId()); }
    @Override public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

    /** Refuses negative amounts and amounts above the balance. */
    @Override public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        return change(player, -amount, amount >= 0 && has(player, amount));
    }
    /** Refuses negative amounts. */
    @Override public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        return change(player, amount, amount >= 0);
    }
    private EconomyResponse change(OfflinePlayer player, double by, boolean allowed) {
        if (allowed) set(player.getUniqueId(), getBalance(player) + by);
        // Vault's EconomyResponse also carries the amount, the new balance, a response type and an
        // error message; this stub's holds only success.
        return new EconomyResponse(allowed);
    }
}
