// Stand-in for the Bukkit API (not the real one): a place in a world, here named after who stands there.
package org.bukkit;

public record Location(World world, String where) {
}
