package org.TelsaTro.AzAuctions.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

public final class ColorUtil {
    private static final Pattern HEX = Pattern.compile("&#([0-9A-Fa-f]{6})");

    private ColorUtil() {}

    /**
     * Turns "&#RRGGBB" hex colours and '&' codes into the section-sign form. Null gives "".
     */
    public static String colorizeLegacy(String text) {
        if (text == null) return "";
        Matcher m = HEX.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(ChatColor.of("#" + m.group(1)).toString()));
        }
        m.appendTail(sb);
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }

    /**
     * Removes section-sign colour codes, hex colours included. Null gives "".
     */
    public static String stripColors(String text) {
        if (text == null) return "";
        return ChatColor.stripColor(text);
    }
}
