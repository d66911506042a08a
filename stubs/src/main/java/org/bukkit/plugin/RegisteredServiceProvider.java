// Stand-in for the Bukkit API (not the real one): a registered service.
package org.bukkit.plugin;

public record RegisteredServiceProvider<T>(T getProvider) {
}
