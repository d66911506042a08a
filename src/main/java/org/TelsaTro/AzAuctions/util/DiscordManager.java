/*
 * Posts JSON messages to a webhook URL read from discord.yml when an auction starts or is bought.
 * The two event methods build a map for %player%, %amount%, %item%, %price% and, for buys,
 * %seller%; send finds the matching config section and builds the payload on the calling thread,
 * then the HTTP POST runs in an async scheduler task. The config loads on first send or on reload,
 * and any failure ends quietly with nothing sent.
 */
package org.TelsaTro.AzAuctions.util;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.TelsaTro.AzAuctions.AzAuctions;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class DiscordManager {
    private final AzAuctions plugin;
    private YamlConfiguration cfg;

    public DiscordManager(AzAuctions plugin) { this.plugin = plugin; }

    public void reload() {
        File f = new File(plugin.getDataFolder(), "discord.yml");
        // A missing file loads as an empty configuration, which has no url, so send then does
        // nothing.
        cfg = YamlConfiguration.loadConfiguration(f);
    }

    public void onAuctionStart(String player, ItemStack item, double price) {
        send("auction-start", mapOf(
                "player", player,
                "amount", String.valueOf(item.getAmount()),
                "item", ItemUtil.prettyItemName(item),
                "price", plugin.economy().format(price)
        ));
    }

    public void onAuctionBuy(String buyer, String seller, ItemStack item, double price) {
        send("auction-buy", mapOf(
                "player", buyer,
                "seller", seller,
                "amount", String.valueOf(item.getAmount()),
                "item", ItemUtil.prettyItemName(item),
                "price", plugin.economy().format(price)
        ));
    }

    private Map<String,String> mapOf(String... kv) {
        Map<String,String> m = new HashMap<>();
        // Pairs consecutive arguments as key and value; an odd last argument is dropped, so five
        // arguments give two entries.
        for (int i=0;i+1<kv.length;i+=2) m.put(kv[i], kv[i+1]);
        return m;
    }

    private void send(String section, Map<String,String> ph) {
        if (cfg == null) reload();
        if (cfg == null) return;
        // One URL serves both events; each event's section, and its enabled flag (default true),
        // can turn that event off alone.
        String webhook = cfg.getString("url", "");
        if (webhook == null || webhook.isBlank()) return;
        ConfigurationSection sc = cfg.getConfigurationSection(section);
        if (sc == null) return;
        if (!sc.getBoolean("enabled", true)) return;

        // A section's own content overrides the top-level one. No player is passed, so only the
        // %key% entries from the map are replaced.
        String content = sc.getString("content", cfg.getString("content", null));
        if (content != null) content = PlaceholderUtil.apply(null, content, ph);

        // Build minimal JSON manually
        String json = buildPayload(sc, ph, content);
        if (json == null) return;

        // URL and payload are fixed before the task starts, so the async thread only does network
        // work; any exception, such as a bad URL, is swallowed.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(webhook).openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");
                byte[] data = json.getBytes(StandardCharsets.UTF_8);
                con.setFixedLengthStreamingMode(data.length);
                con.connect();
                try (OutputStream os = con.getOutputStream()) {
                    os.write(data);
                }
                // consume response to close
                try { con.getInputStream().close(); } catch (Exception ignore) {}
                try { con.getErrorStream().close(); } catch (Exception ignore) {}
            } catch (Exception ignore) {
            }
        });
    }

    /**
     * Builds {"content":...,"embeds":[{...}]} by hand, appending each configured embed part with a
     * trailing comma and stripping the last commas at the end. Each string passes through escape,
     * and every text part except URLs goes through the placeholder map.
     */
    private String buildPayload(ConfigurationSection sc, Map<String,String> ph, String content) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        boolean hasContent = content != null && !content.isBlank();
        // Blank content is left out; the embed array is always written and becomes [{}] when no
        // embed part is set.
        if (hasContent) sb.append("\"content\":\"").append(escape(content)).append("\",");
        sb.append("\"embeds\":[{");

        // color
        String color = sc.getString("color", null);
        if (color != null && color.startsWith("#")) {
            try {
                // Only a value starting with # is read, as hex RGB: "#0000FF" gives 255. A value
                // that does not parse is skipped.
                int rgb = Integer.parseInt(color.substring(1), 16);
                sb.append("\"color\":").append(rgb).append(",");
            } catch (Exception ignored) {}
        }

        // description
        String description = sc.getString("description", null);
        if (description != null) {
            description = PlaceholderUtil.apply(null, description, ph);
            sb.append("\"description\":\"").append(escape(description)).append("\",");
        }

        // title
    ConfigurationSection title = sc.getConfigurationSection("title");
        if (title != null) {
            String text = title.getString("text", null);
            if (text != null) {
                text = PlaceholderUtil.apply(null, text, ph);
                sb.append("\"title\":\"").append(escape(text)).append("\",");
            }
        }

        // author
    ConfigurationSection author = sc.getConfigurationSection("author");
        if (author != null) {
            String name = author.getString("name", null);
            if (name != null) {
                name = PlaceholderUtil.apply(null, name, ph);
                sb.append("\"author\":{");
                sb.append("\"name\":\"").append(escape(name)).append("\"");
                String icon = author.getString("icon-url", null);
                if (icon != null && !icon.isBlank()) sb.append(",\"icon_url\":\"").append(escape(icon)).append("\"");
                String au = author.getString("url", null);
                if (au != null && !au.isBlank()) sb.append(",\"url\":\"").append(escape(au)).append("\"");
                sb.append("},");
            }
        }

        // footer (supports 'text' and 'icon')
    ConfigurationSection footer = sc.getConfigurationSection("footer");
        if (footer != null) {
            String text = footer.getString("text", null);
            if (text != null) {
                text = PlaceholderUtil.apply(null, text, ph);
                sb.append("\"footer\":{");
                sb.append("\"text\":\"").append(escape(text)).append("\"");
                String icon = footer.getString("icon", null);
                if (icon != null && !icon.isBlank()) sb.append(",\"icon_url\":\"").append(escape(icon)).append("\"");
                sb.append("},");
            }
        }

        // images
        String imageUrl = sc.getString("image-url", null);
        if (imageUrl != null && !imageUrl.isBlank()) {
            sb.append("\"image\":{\"url\":\"").append(escape(imageUrl)).append("\"},");
        }
        String thumbUrl = sc.getString("thumbnail-url", null);
        if (thumbUrl != null && !thumbUrl.isBlank()) {
            sb.append("\"thumbnail\":{\"url\":\"").append(escape(thumbUrl)).append("\"},");
        }

        // fields
    ConfigurationSection fields = sc.getConfigurationSection("fields");
        if (fields != null) {
            List<String> ids = new ArrayList<>(fields.getKeys(false));
            // sort by the digits contained in each key
            ids.sort(Comparator.comparingInt(a -> {
                // Keys sort by the number formed from their digits, so field2 comes before
                // field10; a key with no digits, or too many to fit an int, sorts as 0. The sort
                // is stable, so ties keep the order getKeys returned.
                try { return Integer.parseInt(a.replaceAll("\\D", "")); } catch (Exception e) { return 0; }
            }));
            sb.append("\"fields\":[");
            boolean first = true;
            for (String id : ids) {
                ConfigurationSection f = fields.getConfigurationSection(id);
                if (f == null) continue;
                String name = f.getString("name", null);
                String value = f.getString("value", null);
                // A field missing its name or value is skipped without leaving a stray comma.
                if (name == null || value == null) continue;
                name = PlaceholderUtil.apply(null, name, ph);
                value = PlaceholderUtil.apply(null, value, ph);
                boolean inline = f.getBoolean("inline", false);
                if (!first) sb.append(",");
                first = false;
                sb.append("{\"name\":\"").append(escape(name)).append("\",");
                sb.append("\"value\":\"").append(escape(value)).append("\",");
                sb.append("\"inline\":").append(inline).append("}");
            }
            sb.append("],");
        }

        // trim trailing commas if any
        while (sb.length() > 0 && (sb.charAt(sb.length()-1) == ',')) {
            sb.setLength(sb.length()-1);
        }

        sb.append("}]}");
        return sb.toString();
    }

    private static String escape(String s) {
        // Escapes backslash, double quote and newline for a JSON string; backslash goes first so
        // the backslashes added for the others are not doubled.
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
