// Stand-in for the Bukkit API (not the real one): something that can carry a custom name.
package org.bukkit;

public interface Nameable {
    String getCustomName();
}
