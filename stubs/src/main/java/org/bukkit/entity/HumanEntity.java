// Stand-in for the Bukkit API (not the real one): who clicks in an inventory.
package org.bukkit.entity;

public interface HumanEntity {
}
