/*
 * Loads the language YAML named by the "language" setting from the plugin's lang folder, or en_US
 * when that file is absent, and serves colorized messages and message lists from it. reload() must
 * run before msg() or list(), because lang stays null until then. A key missing from the language
 * file is looked up in messages.yml, which is read from disk on each miss.
 */
package org.TelsaTro.AzAuctions.i18n;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.TelsaTro.AzAuctions.AzAuctions;
import org.TelsaTro.AzAuctions.util.ColorUtil;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LangManager {
    private final AzAuctions plugin;
    private FileConfiguration lang;

    public LangManager(AzAuctions plugin) { this.plugin = plugin; }

    public void reload() {
        String code = plugin.getConfig().getString("language", "en_US");
        File f = new File(plugin.getDataFolder(), "lang/" + code + ".yml");
        if (!f.exists()) {
            plugin.getLogger().warning("Language file not found: " + f.getName() + " (falling back to en_US)");
            f = new File(plugin.getDataFolder(), "lang/en_US.yml");
        }
        this.lang = YamlConfiguration.loadConfiguration(f);
    }

    public String msg(String path) {
        String prefix = lang.getString("prefix", "");
        String s = lang.getString(path);
        if (s == null) {
            FileConfiguration fallback = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
            prefix = fallback.getString("prefix", prefix);
            // When messages.yml lacks the key as well, the path itself becomes the text, so a
            // missing "errors.not-found" is shown literally.
            s = fallback.getString(path, path);
        }
        s = s.replace("%prefix%", prefix);
        return ColorUtil.colorizeLegacy(s);
    }

    public List<String> list(String path) {
        List<String> out = lang.getStringList(path);
        if (out == null || out.isEmpty()) {
            FileConfiguration fallback = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
            out = fallback.getStringList(path);
        }
        // An empty list in both files yields an empty immutable list rather than null.
        if (out == null || out.isEmpty()) return Collections.emptyList();
        return out.stream().map(ColorUtil::colorizeLegacy).toList();
    }
}
