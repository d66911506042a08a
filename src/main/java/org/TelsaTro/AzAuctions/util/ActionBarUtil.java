package org.TelsaTro.AzAuctions.util;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Helper to send action bar messages safely across versions.
 */
public final class ActionBarUtil {
    private ActionBarUtil() {}

    /**
     * Send a colorized legacy message to the player's action bar.
     * Falls back to chat message if action bar APIs are unavailable.
     */
    public static void send(Player player, String legacyColored) {
        // A null player is ignored.
        if (player == null) return;
        String msg = ColorUtil.colorizeLegacy(legacyColored);
        // Colors are converted once for both paths. Any Throwable, including missing classes,
        // falls back to a plain chat message.
        try {
            // Try Spigot API (Paper extends Spigot)
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(msg));
        } catch (Throwable t) {
            // Fallback: normal chat
            player.sendMessage(msg);
        }
    }
}
