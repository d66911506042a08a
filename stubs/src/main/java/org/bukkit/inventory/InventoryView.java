// Stand-in for the Bukkit API (not the real one): the menu a player has open.
package org.bukkit.inventory;

public record InventoryView(Inventory getTopInventory) {
}
