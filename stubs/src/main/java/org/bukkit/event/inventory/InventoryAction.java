// Stand-in for the Bukkit API (not the real one): what a click would do to the slot.
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL, PICKUP_HALF, CLONE_STACK, MOVE_TO_OTHER_INVENTORY
}
