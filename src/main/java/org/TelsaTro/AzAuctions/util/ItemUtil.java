/*
 * Static helpers for item stacks: setting a colorized name and lore, reading and writing a string
 * tag in persistent data, listing enchantments as lore lines, and turning an item into a readable
 * plain name. The setters change the given stack in place and return that same stack.
 */
package org.TelsaTro.AzAuctions.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class ItemUtil {
    private ItemUtil() { }

    public static ItemStack setDisplay(ItemStack stack, String name, List<String> lore) {
        // Null and air come back untouched, as air has no meta to edit; a null name or lore leaves
        // that part as it was.
        if (stack == null || stack.getType() == Material.AIR) return stack;
        ItemMeta meta = stack.getItemMeta();
        if (name != null) meta.setDisplayName(ColorUtil.colorizeLegacy(name));
        if (lore != null) {
            List<String> out = new ArrayList<>();
            for (String l : lore) out.add(ColorUtil.colorizeLegacy(l));
            meta.setLore(out);
        }
        stack.setItemMeta(meta);
        return stack;
    }

    public static ItemStack withStringTag(ItemStack stack, NamespacedKey key, String value) {
        // A stack without meta comes back with no tag written.
        if (stack == null || !stack.hasItemMeta()) return stack;
        ItemMeta meta = stack.getItemMeta();
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, value);
        stack.setItemMeta(meta);
        return stack;
    }

    public static String getStringTag(ItemStack stack, NamespacedKey key) {
        if (stack == null || !stack.hasItemMeta()) return null;
        return stack.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }

    public static List<String> describeEnchants(ItemStack stack) {
        List<String> lines = new ArrayList<>();
        if (stack == null) return lines;
        Map<Enchantment, Integer> ench = stack.getEnchantments();
        if (ench.isEmpty()) return lines;
        // Starts with a blank spacer and a header, then one line per enchantment as its key and
        // level, such as " - sharpness 5"; no enchantments gives an empty list.
        lines.add(" ");
        lines.add(ColorUtil.colorizeLegacy("&#FF8600Enchants:"));
        ench.forEach((e, lvl) -> lines.add(ColorUtil.colorizeLegacy(" &7- &f" + e.getKey().getKey() + " " + lvl)));
        return lines;
    }

    // Returns a presentable item name: custom displayName if present, else prettified Material name
    public static String prettyItemName(ItemStack stack) {
        if (stack == null) return "";
        if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
            // Colors are stripped so the name fits plain text.
            return ColorUtil.stripColors(stack.getItemMeta().getDisplayName());
        }
        return prettyMaterial(stack.getType().name());
    }

    // Converts MATERIAL_NAME -> Title Case
    public static String prettyMaterial(String materialName) {
        if (materialName == null) return "";
        // "DIAMOND_SWORD" becomes "diamond sword", then "Diamond Sword"; empty parts from doubled
        // underscores are skipped and the trailing space is trimmed.
        String s = materialName.toLowerCase(Locale.ROOT).replace('_', ' ');
        String[] parts = s.split(" ");
        StringBuilder out = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            out.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1)).append(" ");
        }
        return out.toString().trim();
    }
}
