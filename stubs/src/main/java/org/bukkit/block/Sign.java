// Stand-in for the Bukkit API (not the real one): a sign's text lines.
package org.bukkit.block;

public interface Sign extends BlockState {
    String[] getLines();
}
