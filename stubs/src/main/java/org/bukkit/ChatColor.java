// Stand-in for the Bukkit API (not the real one): colour stripping, done by bungeecord-chat.
package org.bukkit;

public final class ChatColor {
    private ChatColor() {
    }

    public static String stripColor(String input) {
        return input == null ? null : net.md_5.bungee.api.ChatColor.stripColor(input);
    }
}
