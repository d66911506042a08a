// Stand-in for the Bukkit API (not the real one): a block that a player clicks, with its state.
package org.bukkit.block;

import org.bukkit.Material;

public record Block(Material getType, BlockState getState) {
}
