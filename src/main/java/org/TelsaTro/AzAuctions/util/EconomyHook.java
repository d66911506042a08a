/*
 * Wraps an optional Vault economy: hook finds the registered provider, and each money call goes to
 * it when present. With no provider, checks and transfers report success and amounts print with
 * two decimals, so the plugin runs without charging.
 */
package org.TelsaTro.AzAuctions.util;

import net.milkbowl.vault.economy.Economy;

import org.TelsaTro.AzAuctions.AzAuctions;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

public class EconomyHook {
    private final AzAuctions plugin;
    private Economy economy;

    public EconomyHook(AzAuctions plugin) { this.plugin = plugin; }

    public void hook() {
        // Cleared first, so a repeated hook that finds no provider leaves free mode rather than
        // the old provider.
        economy = null;
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            // economy.require-vault only changes the log message; the method still returns with no
            // economy.
            if (plugin.getConfig().getBoolean("economy.require-vault", false)) {
                plugin.getLogger().warning("Vault not found, but economy.require-vault=true");
            } else {
                plugin.getLogger().info("Vault not found. AzAuctions running in FREE mode.");
            }
            return;
        }
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            plugin.getLogger().warning("Vault found but no Economy provider.");
            return;
        }
        economy = rsp.getProvider();
        plugin.getLogger().info("Hooked Vault economy: " + economy.getName());
    }

    public boolean isEnabled() { return economy != null; }

    public boolean has(OfflinePlayer p, double amount) {
        if (economy == null) return true;
        return economy.has(p, amount);
    }

    public boolean withdraw(OfflinePlayer p, double amount) {
        if (economy == null) return true;
        return economy.withdrawPlayer(p, amount).transactionSuccess();
    }

    public boolean deposit(OfflinePlayer p, double amount) {
        if (economy == null) return true;
        return economy.depositPlayer(p, amount).transactionSuccess();
    }

    public String format(double amount) {
        // Uses the default locale, so 3.5 prints as 3.50 where the decimal mark is a dot.
        if (economy == null) return String.format("%.2f", amount);
        return economy.format(amount);
    }
}
