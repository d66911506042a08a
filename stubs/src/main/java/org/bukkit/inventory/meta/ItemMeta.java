// Stand-in for the Bukkit API (not the real one): an item's name, lore, model data and tags.
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.persistence.PersistentDataContainer;

import standin.ShulkerState;

/**
 * Meta kinds come from forType here: materials ending in SHULKER_BOX get BlockStateMeta,
 * PLAYER_HEAD gets SkullMeta and every other material a plain ItemMeta, where Bukkit has special
 * kinds for many more materials.
 */
public class ItemMeta implements Serializable {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private final PersistentDataContainer data = new PersistentDataContainer();

    /** New meta of the kind the material has. */
    public static ItemMeta forType(Material type) {
        if (type.name().endsWith("SHULKER_BOX")) return new BlockStateMeta(new ShulkerState());
        if (type == Material.PLAYER_HEAD) return new SkullMeta();
        return new ItemMeta();
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** How the stand-in server prints it, colours stripped. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        if (displayName != null) sb.append(" \"").append(ChatColor.stripColor(displayName)).append('"');
        if (hasLore()) lore.forEach(l -> sb.append(" | ").append(ChatColor.stripColor(l)));
        if (customModelData != null) sb.append(" model=").append(customModelData);
        return sb.toString();
    }
}
