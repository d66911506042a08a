/*
 * Loads each menu's YAML layout into a GuiTemplate kept under a fixed menu id, and returns
 * templates by id. The main config supplies the folder and file names, with defaults. reload must
 * run before get can return anything, and after it runs every id from main to admin-remove has an
 * entry.
 */
package org.TelsaTro.AzAuctions.gui;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.TelsaTro.AzAuctions.AzAuctions;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class GuiManager {

    private final AzAuctions plugin;
    private final Map<String, GuiTemplate> templates = new HashMap<>();

    public GuiManager(AzAuctions plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // Emptying the map first means every entry comes from this pass.
        templates.clear();
        load("main", plugin.getConfig().getString("gui.main", "main-gui.yml"));
        load("my-items", plugin.getConfig().getString("gui.my-items", "my-items.yml"));
        load("sold", plugin.getConfig().getString("gui.sold", "sold.yml"));
        load("expired", plugin.getConfig().getString("gui.expired", "expired.yml"));
        load("confirm", plugin.getConfig().getString("gui.confirm", "confirm.yml"));
        load("preview", plugin.getConfig().getString("gui.preview", "preview.yml"));
        load("admin-remove", plugin.getConfig().getString("gui.admin-remove", "admin-removel.yml"));
    }

    private void load(String id, String fileName) {
        // The folder name is read again for each file, defaulting to "gui"; for example, id main
        // with no overrides resolves to <dataFolder>/gui/main-gui.yml.
        File f = new File(plugin.getDataFolder(), plugin.getConfig().getString("gui.folder", "gui") + "/" + fileName);
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(f);
        templates.put(id, GuiTemplate.from(cfg));
    }

    public GuiTemplate get(String id) {
        // Gives null for an id that reload never loaded, or before the first reload; GuiView.open
        // then opens nothing.
        return templates.get(id);
    }
}
