// Stand-in for Vault's economy (not the real one): balances kept in memory by player; a withdrawal
// past the balance fails. Every change is printed.
package net.milkbowl.vault.economy;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    public String getName() {
        return "StandInEconomy";
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public void setBalance(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
    }

    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (!has(player, amount)) return new EconomyResponse(amount, getBalance(player), false);
        return change(player, -amount);
    }

    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        return change(player, amount);
    }

    public String format(double amount) {
        // The format here is fixed at two decimals with a dot; in Vault the economy plugin behind
        // the interface decides it.
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private EconomyResponse change(OfflinePlayer player, double delta) {
        double balance = getBalance(player) + delta;
        setBalance(player, balance);
        Bukkit.getServer().print("[money] " + player.getName() + " " + (delta < 0 ? "-" : "+") + format(Math.abs(delta)) + " = " + format(balance));
        return new EconomyResponse(Math.abs(delta), balance, true);
    }
}
