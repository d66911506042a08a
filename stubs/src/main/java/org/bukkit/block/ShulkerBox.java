// Stand-in for the Bukkit API (not the real one): a shulker box's state, with its contents.
package org.bukkit.block;

import org.bukkit.Nameable;
import org.bukkit.inventory.Inventory;

public interface ShulkerBox extends BlockState, Nameable {
    Inventory getInventory();
}
