/*
 * Parses one menu's YAML section into a layout. The layout holds a title, a clamped row count, a
 * page size, an update interval, an optional inventory type, a list of buttons and an optional
 * display template for auction items. Five reserved keys are read directly. The items section
 * becomes the item template, a section named sorting becomes a button with one variant per
 * SortMode, and every other section with at least one readable slot becomes a plain button.
 * GuiView.open reads these fields to draw the inventory.
 */
package org.TelsaTro.AzAuctions.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.inventory.InventoryType;

public class GuiTemplate {

    public final String title;
    public final int rows;
    public final int pageSize;
    public final long autoUpdateTicks;
    public final InventoryType type;
    public final List<GuiButton> buttons;
    public final ItemTemplate itemTemplate;

    public GuiTemplate(String title, int rows, int pageSize, long autoUpdateTicks,
                       InventoryType type, List<GuiButton> buttons, ItemTemplate itemTemplate) {
        this.title = title;
        this.rows = rows;
        this.pageSize = pageSize;
        this.autoUpdateTicks = autoUpdateTicks;
        this.type = type;
        this.buttons = buttons;
        this.itemTemplate = itemTemplate;
    }

    public static GuiTemplate from(ConfigurationSection cfg) {
        String title = cfg.getString("title", "&0AzAuctions");
        // Rows are held to 1..6, so rows: 8 gives 6 and rows: 0 gives 1.
        int rows = Math.max(1, Math.min(6, cfg.getInt("rows", 6)));
        // Page size defaults to the full grid, for example 6 rows give 54. A negative value
        // becomes 0, and GuiView then lists no auctions for this menu.
        int pageSize = Math.max(0, cfg.getInt("page-size", rows * 9));
        long auto = cfg.getLong("auto-update-ticks", -1);
        // invType stays null when type is missing, blank or not an InventoryType name, because the
        // valueOf failure is swallowed; GuiView then builds a chest of rows * 9.
        InventoryType invType = null;
        String typeStr = cfg.getString("type", null);
        if (typeStr != null && !typeStr.isBlank()) {
            try {
                invType = InventoryType.valueOf(typeStr.toUpperCase(Locale.ROOT));
            } catch (Exception ignored) {
            }
        }

        List<GuiButton> buttons = new ArrayList<>();
        ItemTemplate itemTemplate = null;

        // Only top-level keys are read. Buttons keep this order, and in GuiView a later button
        // overwrites an earlier one on a shared slot.
        for (String key : cfg.getKeys(false)) {
            // This check is case-sensitive, while items and sorting below are matched ignoring
            // case.
            if (Set.of("title", "rows", "page-size", "auto-update-ticks", "type").contains(key)) continue;

            if (key.equalsIgnoreCase("items")) {
                ConfigurationSection i = cfg.getConfigurationSection("items");
                if (i != null) {
                    String name = i.getString("name", "&f%item%");
                    // Lore may be written as one string or as a list; a single string becomes a
                    // one-line list.
                    List<String> lore = i.isString("lore") ? Collections.singletonList(i.getString("lore")) : i.getStringList("lore");
                    itemTemplate = new ItemTemplate(name, lore);
                }
                // Continues even when items is not a section, so the key never turns into a
                // button.
                continue;
            }

            ConfigurationSection b = cfg.getConfigurationSection(key);
            // Scalar values under unreserved keys are ignored.
            if (b == null) continue;

            List<Integer> slots = readSlots(b.get("slot"));
            // A section whose slot value yields no integer is dropped, so the button never
            // appears.
            if (slots.isEmpty()) continue;

            // For the sorting button only slot, actions and the four variant subsections are read;
            // its own material, name and lore are not.
            if (key.equalsIgnoreCase("sorting")) {
                buttons.add(GuiButton.sorting(slots, b));
                continue;
            }

            // An unknown material name falls back to STONE.
            Material mat = Material.matchMaterial(b.getString("material", "STONE"));
            if (mat == null) mat = Material.STONE;
            String name = b.getString("name", key);
            List<String> lore = b.isString("lore") ? Collections.singletonList(b.getString("lore")) : b.getStringList("lore");
            List<String> actions = b.getStringList("actions");
            String head = b.getString("head", null);

            // A null sortingVariants marks a plain button. The section key becomes its id, which
            // GuiView writes into the ACTION_ID tag.
            buttons.add(new GuiButton(key, slots, mat, name, lore, actions, null, head));
        }

        return new GuiTemplate(title, rows, pageSize, auto, invType, buttons, itemTemplate);
    }

    /**
     * Accepts a single number, a numeric string, or a list mixing both. Entries that are not
     * numbers are skipped: [10, "11", "x"] gives [10, 11], and null gives an empty list. No range
     * check happens here; GuiView skips slots outside the inventory.
     */
    private static List<Integer> readSlots(Object raw) {
        List<Integer> out = new ArrayList<>();
        if (raw instanceof Number n) {
            out.add(n.intValue());
        } else if (raw instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Number n) {
                    out.add(n.intValue());
                } else {
                    try {
                        out.add(Integer.parseInt(String.valueOf(o)));
                    } catch (Exception ignored) {
                    }
                }
            }
        } else if (raw != null) {
            try {
                out.add(Integer.parseInt(String.valueOf(raw)));
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    public record ItemTemplate(String name, List<String> lore) {
    }

    public record GuiButton(
            String id,
            List<Integer> slots,
            Material material,
            String name,
            List<String> lore,
            List<String> actions,
            SortingVariants sortingVariants,
            String head
    ) {
        public boolean isSorting() {
            return sortingVariants != null;
        }

        /**
         * Builds the one sorting button, with id "sorting" and empty base lore; its look comes
         * from the variant matching the session's sort mode.
         */
        public static GuiButton sorting(List<Integer> slots, ConfigurationSection section) {
            SortingVariants sv = new SortingVariants(
                    variant(section, "newest"),
                    variant(section, "oldest"),
                    variant(section, "cheapest"),
                    variant(section, "priciest")
            );
            return new GuiButton("sorting", slots, Material.STONE, "sorting", Collections.emptyList(),
                    section.getStringList("actions"), sv, null);
        }

        /**
         * Gives null for plain buttons. The switch covers every SortMode constant, so a sorting
         * button always gets a variant.
         */
        public Variant variantFor(SortMode mode) {
            if (sortingVariants == null) return null;
            return switch (mode) {
                case NEWEST -> sortingVariants.newest;
                case OLDEST -> sortingVariants.oldest;
                case CHEAPEST -> sortingVariants.cheapest;
                case PRICIEST -> sortingVariants.priciest;
            };
        }

        /**
         * A missing variant subsection yields a STONE variant named "sorting". Lore is read here
         * only in list form.
         */
        private static Variant variant(ConfigurationSection parent, String key) {
            ConfigurationSection v = parent.getConfigurationSection(key);
            if (v == null) return new Variant(Material.STONE, "sorting", Collections.emptyList());
            Material mat = Material.matchMaterial(v.getString("material", "STONE"));
            if (mat == null) mat = Material.STONE;
            return new Variant(mat, v.getString("name", "sorting"), v.getStringList("lore"));
        }

        public record Variant(Material material, String name, List<String> lore) {
        }

        public record SortingVariants(Variant newest, Variant oldest, Variant cheapest, Variant priciest) {
        }
    }
}
