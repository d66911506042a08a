// Stand-in for the Bukkit API (not the real one): the materials the plugin, its bundled files and
// the stand-in server's players use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, COBBLESTONE, BEDROCK, DIAMOND, DIAMOND_SWORD, DIAMOND_BLOCK, IRON_INGOT, GOLD_INGOT,
    EMERALD, NETHERITE_INGOT, APPLE, BREAD, ARROW, BOOK, PAPER, CLOCK, COMPASS, HOPPER, BARRIER, CHEST,
    BARREL, ENDER_CHEST, OAK_SIGN, SPRUCE_SIGN, ARMOR_STAND, PLAYER_HEAD, SUNFLOWER, GOLD_NUGGET,
    EMERALD_BLOCK, REDSTONE_BLOCK, TNT, LIME_WOOL, RED_WOOL, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, SHULKER_BOX,
    WHITE_SHULKER_BOX, RED_SHULKER_BOX, BLUE_SHULKER_BOX, BLACK_SHULKER_BOX;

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
