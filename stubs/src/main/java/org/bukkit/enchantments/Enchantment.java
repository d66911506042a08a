// Stand-in for the Bukkit API (not the real one): an enchantment by its key.
package org.bukkit.enchantments;

import java.io.Serializable;

import org.bukkit.NamespacedKey;

public record Enchantment(NamespacedKey getKey) implements Serializable {
}
