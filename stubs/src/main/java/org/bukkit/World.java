// Stand-in for the Bukkit API (not the real one): the one world, which prints what is dropped in it.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().print("[world] dropped at " + location.where() + ": " + item.describe());
    }
}
