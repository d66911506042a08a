// Stand-in for the Bukkit API (not the real one): the materials the plugin, its bundled files and
// the stand-in server's players use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, BEDROCK, DIAMOND, DIAMOND_SWORD, IRON_INGOT, GOLD_INGOT,
    EMERALD, APPLE, ARROW, PAPER, CLOCK, HOPPER, BARRIER, CHEST,
    BARREL, ENDER_CHEST, OAK_SIGN, PLAYER_HEAD, SUNFLOWER, GOLD_NUGGET,
    REDSTONE_BLOCK, TNT, LIME_WOOL, RED_WOOL, LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, SHULKER_BOX,
    RED_SHULKER_BOX, BLUE_SHULKER_BOX;

    /** Takes names such as "diamond", "minecraft:diamond" or "DIAMOND"; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String n = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public int getMaxStackSize() {
        return name().endsWith("SWORD") || name().endsWith("SHULKER_BOX") ? 1 : 64;
    }
}
