// Stand-in for the Bukkit API (not the real one): the sounds the bundled menus play.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_NOTE_BLOCK_PLING, ENTITY_VILLAGER_NO
}
