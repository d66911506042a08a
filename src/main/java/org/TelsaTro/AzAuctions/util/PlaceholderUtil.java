/*
 * Fills placeholders in text: first %key% entries from a given map, then, when a player is given
 * and PlaceholderAPI is installed, that plugin's own placeholders through a method found by
 * reflection.
 */
package org.TelsaTro.AzAuctions.util;

import java.lang.reflect.Method;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PlaceholderUtil {
    private PlaceholderUtil() {}

    private static boolean papiChecked = false;
    private static Method papiSetPlaceholders = null;

    private static void ensurePapi() {
        if (papiChecked) return;
        // Set before the lookup, so the check runs only once even when it fails; a plugin loaded
        // later is not seen.
        papiChecked = true;
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) return;
        try {
            // org.bukkit.entity.Player parameter
            Class<?> clazz = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            papiSetPlaceholders = clazz.getMethod("setPlaceholders", org.bukkit.entity.Player.class, String.class);
        } catch (Throwable ignored) {
            papiSetPlaceholders = null;
        }
    }

    public static String apply(Player player, String text, Map<String, String> ctx) {
        if (text == null) return "";
        String out = text;
        // First custom context %key%
        if (ctx != null) {
            for (Map.Entry<String, String> e : ctx.entrySet()) {
                // A null value replaces its key with nothing. Later entries also act on text that
                // earlier entries put in, so the result can depend on the map's order.
                out = out.replace("%" + e.getKey() + "%", e.getValue() == null ? "" : e.getValue());
            }
        }
        // Then PAPI if available
        ensurePapi();
        if (papiSetPlaceholders != null && player != null) {
            try {
                out = (String) papiSetPlaceholders.invoke(null, player, out);
            } catch (Throwable ignored) {}
        }
        return out;
    }
}
