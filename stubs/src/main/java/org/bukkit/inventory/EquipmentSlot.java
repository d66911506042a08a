// Stand-in for the Bukkit API (not the real one): which hand an interaction came from.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
