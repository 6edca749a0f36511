// Stand-in for a Vault economy plugin: balances by player UUID, kept in memory.
package host;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    @Override public boolean isEnabled() { return true; }
    @Override public String getName() { return "MemoryEconomy"; }
    @Override public String format(double amount) { return String.format("%,.2f %s", amount, currencyNamePlural()); }
    @Override public String currencyNamePlural() { return "Dunemarks"; }

    public synchronized double get(UUID player) { return balances.getOrDefault(player, 0.0); }
    public synchronized void set(UUID player, double amount) { balances.put(player, amount); }

    @Override public double getBalance(OfflinePlayer player) { return get(player.getUniqueId()); }
    @Override public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

    /** Refuses negative amounts and amounts above the balance. */
    @Override public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = get(player.getUniqueId());
        if (amount < 0) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot withdraw a negative amount");
        if (balance < amount) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
        set(player.getUniqueId(), balance - amount);
        return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
    }
    @Override public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = get(player.getUniqueId());
        if (amount < 0) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit a negative amount");
        set(player.getUniqueId(), balance + amount);
        return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
    }
}
