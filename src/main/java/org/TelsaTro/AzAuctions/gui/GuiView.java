/*
 * Builds and opens a player's menu inventory from the template named by session.menu. open fetches
 * the auctions for that menu, sorts a copy by session.sort, and clamps session.page to the
 * available pages. It then fills a placeholder map used for the title, buttons and item text,
 * draws the template buttons tagged with ACTION_ID, and fills the remaining slots with the current
 * page of auctions tagged with AUCTION_ID, but only for the listing menus. In preview it also lays
 * out the selected shulker's contents. The session is changed in place (page, inventory) before
 * the inventory is shown.
 */
package org.TelsaTro.AzAuctions.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.TelsaTro.AzAuctions.AzAuctions;
import org.TelsaTro.AzAuctions.model.AuctionItem;
import org.TelsaTro.AzAuctions.util.ColorUtil;
import org.TelsaTro.AzAuctions.util.ItemUtil;
import org.TelsaTro.AzAuctions.util.PlaceholderUtil;
import org.TelsaTro.AzAuctions.util.SkullUtil;
import org.TelsaTro.AzAuctions.util.TimeUtil;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

public class GuiView {

    private final AzAuctions plugin;

    /**
     * Both keys hold string tags: the button id on buttons, the auction id on auction stacks.
     */
    public static final NamespacedKey ACTION_ID = new NamespacedKey("azauctions", "action_id");
    public static final NamespacedKey AUCTION_ID = new NamespacedKey("azauctions", "auction_id");

    public GuiView(AzAuctions plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, GuiSession session) {
        GuiTemplate tpl = plugin.gui().get(session.menu);
        // When no template exists for the menu id, nothing opens and the session is left
        // unchanged.
        if (tpl == null) return;

        List<AuctionItem> auctions = getAuctions(player, session);
        auctions = applySort(auctions, session.sort);

        int pageSize = Math.max(0, tpl.pageSize);
        int total = Math.max(0, auctions.size());
        // With 25 auctions and page size 21, maxPage is ceil(25 / 21) = 2. No auctions still give
        // 1 page, and a page size of 0 divides by 1.
        int maxPage = Math.max(1, (int) Math.ceil((double) total / Math.max(1, pageSize)));
        // A page number past the end, for example after auctions expire, drops to the last page,
        // and anything below 1 becomes page 1.
        if (session.page > maxPage) session.page = maxPage;
        if (session.page < 1) session.page = 1;

        String selectedCurrency = session.selectedCurrency == null ? "All" : session.selectedCurrency;

        Map<String, String> ctx = new HashMap<>();
        ctx.put("current_page", String.valueOf(session.page));
        ctx.put("max_page", String.valueOf(maxPage));
        // Counts the viewer's own active auctions in every menu, not just my-items.
        ctx.put("sell_count", String.valueOf(plugin.storage().getActiveAuctions(player.getUniqueId()).size()));
        ctx.put("sell_limit", "∞");
        ctx.put("selected_currency", selectedCurrency);
        ctx.put("player", player.getName());

        AuctionItem selected = session.selectedAuctionId == null ? null
                : plugin.storage().getAuctionById(session.selectedAuctionId);

        // A sale waiting on its listing fee (see AHCommand sell) shows its price and fee.
        String[] pending = session.searchFilter != null && session.searchFilter.startsWith("PENDING|")
                ? session.searchFilter.split("\\|") : null;
        // The pending filter is split on "|", with field 1 as the price and field 2 as the fee:
        // "PENDING|100|5" gives a price of 100 and a fee of 5. Both fields must be present and
        // numeric.
        ctx.put("fee", pending == null ? "" : plugin.economy().format(Double.parseDouble(pending[2])));

        // Item, amount, material and seller placeholders describe the selected auction. With none
        // selected they are blank, and price falls back to the pending price.
        if (selected != null) {
            ctx.put("item", ItemUtil.prettyItemName(selected.getItem()));
            ctx.put("price", plugin.economy().format(selected.getPrice()));
            ctx.put("amount", String.valueOf(selected.getItem().getAmount()));
            ctx.put("material", selected.getItem().getType().name());
            ctx.put("seller", selected.getSellerName());
        } else {
            ctx.put("item", "");
            ctx.put("price", pending == null ? "" : plugin.economy().format(Double.parseDouble(pending[1])));
            ctx.put("amount", "");
            ctx.put("material", "");
            ctx.put("seller", "");
        }

        String title = PlaceholderUtil.apply(player, tpl.title, ctx);
        title = ColorUtil.colorizeLegacy(title);

        Inventory inv;
        // A non-chest type uses that type's own size; a chest or an unset type uses rows * 9,
        // clamped to 9..54.
        if (tpl.type != null && tpl.type != InventoryType.CHEST) {
            inv = Bukkit.createInventory(player, tpl.type, title);
        } else {
            int size = Math.max(9, Math.min(54, tpl.rows * 9));
            inv = Bukkit.createInventory(player, size, title);
        }

        for (GuiTemplate.GuiButton b : tpl.buttons) {
            // A button with id "item" shows a tagged clone of the selected auction's stack instead
            // of its own icon. With nothing selected it is drawn like any other button.
            if (b.id().equalsIgnoreCase("item") && selected != null) {
                for (int slot : b.slots()) {
                    if (slot < 0 || slot >= inv.getSize()) continue;
                    // The stack is cloned so tagging it does not touch the stored auction item.
                    ItemStack stack = selected.getItem().clone();
                    ItemUtil.withStringTag(stack, AUCTION_ID, selected.getId());
                    inv.setItem(slot, stack);
                }
                continue;
            }

            Material mat;
            String name;
            List<String> lore;

            // The variant supplies only material and name. The lore is built here and highlights
            // the active mode in the listed order.
            if (b.isSorting()) {
                GuiTemplate.GuiButton.Variant v = b.variantFor(session.sort);
                mat = v.material();
                name = v.name();
                lore = new ArrayList<>();
                lore.add(" ");
                lore.add(" &#FF8600Currently selected:");
                String activeColor = "&#AAFFAA";
                String inactiveColor = "&#BBBBBB";
                String symbol = "  &#444444❙ ";
                lore.add(symbol + (session.sort == SortMode.NEWEST ? activeColor : inactiveColor) + "Newest to oldest");
                lore.add(symbol + (session.sort == SortMode.OLDEST ? activeColor : inactiveColor) + "Oldest to newest");
                lore.add(symbol + (session.sort == SortMode.CHEAPEST ? activeColor : inactiveColor) + "Cheapest to priciest");
                lore.add(symbol + (session.sort == SortMode.PRICIEST ? activeColor : inactiveColor) + "Priciest to cheapest");
                lore.add(" ");
                lore.add("&#FF8600&lClick &#DDDDDD» &#AAFFFFChange Sorting");
            } else {
                mat = b.material();
                name = b.name();
                lore = b.lore();
            }

            // Each slot gets its own ItemStack. Slots outside the inventory, for example 54 in a
            // 6-row chest, are skipped.
            for (int slot : b.slots()) {
                if (slot < 0 || slot >= inv.getSize()) continue;

                ItemStack btn = new ItemStack(mat);

                // Head source: a blank head shows the viewer; "player:<name>" resolves
                // placeholders in the name first; "texture:<value>" passes the rest through. Any
                // other prefix leaves a plain head.
                if (mat == Material.PLAYER_HEAD) {
                    String head = b.head();
                    if (head == null || head.isBlank()) {
                        SkullUtil.applyPlayerHead(btn, player.getName());
                    } else {
                        if (head.startsWith("player:")) {
                            String pname = PlaceholderUtil.apply(player, head.substring("player:".length()), ctx);
                            SkullUtil.applyPlayerHead(btn, pname);
                        } else if (head.startsWith("texture:")) {
                            SkullUtil.applyTexture(btn, head.substring("texture:".length()));
                        }
                    }
                }

                String outName = PlaceholderUtil.apply(player, name, ctx);

                List<String> outLore = new ArrayList<>();
                for (String l : lore) {
                    outLore.add(PlaceholderUtil.apply(player, l, ctx));
                }

                ItemUtil.setDisplay(btn, outName, outLore);
                // The tag carries the template's button id, for example "sorting".
                ItemUtil.withStringTag(btn, ACTION_ID, b.id());
                inv.setItem(slot, btn);
            }
        }

        // Only main, my-items and expired list auctions, and only with a positive page size.
        if (pageSize > 0 && (session.menu.equals("main") || session.menu.equals("my-items") || session.menu.equals("expired"))) {
            // Page 2 with page size 21 and 25 auctions gives from = 21 and to = 25, so the slice
            // holds 4 auctions.
            int from = (session.page - 1) * pageSize;
            int to = Math.min(from + pageSize, total);
            // Both bounds are capped at total so a short last page never reads past the list.
            List<AuctionItem> slice = auctions.subList(Math.min(from, total), Math.min(to, total));
            int idx = 0;
            // Auction items fill the free slots left between the buttons
            for (int slot = 0; slot < pageSize; slot++) {
                // Only slots 0..pageSize-1 are scanned. A slot taken by a button is skipped
                // without using up an auction, and once the scan reaches pageSize any auctions
                // left in the slice are not drawn.
                if (!(slot < inv.getSize())) break;
                if (inv.getItem(slot) != null) continue;
                if (idx >= slice.size()) break;

                AuctionItem a = slice.get(idx++);
                ItemStack stack = a.getItem().clone();

                if (tpl.itemTemplate != null) {
                    // The copy lets item, price and seller hold this auction's values while amount
                    // and material keep the selected auction's values.
                    Map<String, String> itemCtx = new HashMap<>(ctx);
                    itemCtx.put("item", ItemUtil.prettyItemName(a.getItem()));
                    itemCtx.put("price", plugin.economy().format(a.getPrice()));
                    itemCtx.put("seller", a.getSellerName());
                    // An expiry of 0 or below counts as 0 remaining. Otherwise the value is the
                    // milliseconds left, which is negative once past expiry.
                    long rem = a.getExpiresAt() <= 0 ? 0 : (a.getExpiresAt() - System.currentTimeMillis());
                    itemCtx.put("time", TimeUtil.formatDuration(rem));

                    String name = PlaceholderUtil.apply(player, tpl.itemTemplate.name(), itemCtx);
                    List<String> lore = new ArrayList<>();
                    // The item's own lore comes first and the template lore is appended after it.
                    if (stack.hasItemMeta() && stack.getItemMeta().hasLore() && stack.getItemMeta().getLore() != null) {
                        lore.addAll(stack.getItemMeta().getLore());
                    }
                    for (String l : tpl.itemTemplate.lore()) {
                        lore.add(PlaceholderUtil.apply(player, l, itemCtx));
                    }
                    ItemUtil.setDisplay(stack, name, lore);
                } else {
                    List<String> lore = new ArrayList<>();
                    if (stack.hasItemMeta() && stack.getItemMeta().hasLore() && stack.getItemMeta().getLore() != null) {
                        lore.addAll(stack.getItemMeta().getLore());
                    }
                    lore.add(" ");
                    lore.add(" &#FF8600Price: &f" + plugin.economy().format(a.getPrice()));
                    lore.add(" &#FF8600Seller: &f" + a.getSellerName());
                    long rem = a.getExpiresAt() <= 0 ? 0 : (a.getExpiresAt() - System.currentTimeMillis());
                    lore.add(" &#FF8600Time remaining: &f" + TimeUtil.formatDuration(rem));
                    lore.addAll(ItemUtil.describeEnchants(stack));
                    String defaultName = ItemUtil.prettyItemName(stack);
                    ItemUtil.setDisplay(stack, defaultName, lore);
                }

                // The auction id is tagged after the display is set, on the cloned stack only.
                ItemUtil.withStringTag(stack, AUCTION_ID, a.getId());
                inv.setItem(slot, stack);
            }
        }

        if (session.menu.equals("preview") && selected != null) {
            fillShulkerPreview(inv, selected.getItem());
        }

        // The session names the new inventory before openInventory runs.
        session.inventory = inv;
        player.openInventory(inv);
    }

    /**
     * Does nothing unless the item's meta is a BlockStateMeta holding a ShulkerBox. The box
     * contents go, in order, into the slots still empty after drawing.
     */
    private void fillShulkerPreview(Inventory inv, ItemStack item) {
        if (item == null) return;
        if (!(item.getItemMeta() instanceof BlockStateMeta bsm)) return;
        if (!(bsm.getBlockState() instanceof ShulkerBox box)) return;
        ItemStack[] contents = box.getInventory().getContents();
        if (contents == null) return;

        // Free slots are noted before placing anything.
        Set<Integer> used = new HashSet<>();
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) used.add(i);
        }

        int ptr = 0;
        for (int slot = 0; slot < inv.getSize(); slot++) {
            if (used.contains(slot)) continue;
            if (ptr >= contents.length) break;
            ItemStack c = contents[ptr++];
            // An empty box position still uses up a free slot, so gaps are kept: items in box
            // positions 0 and 2 land in the first and third free slots.
            if (c == null || c.getType() == Material.AIR) continue;
            inv.setItem(slot, c.clone());
        }
    }

    /**
     * Sorts a copy. List.sort is stable, so auctions with equal time or price keep the order
     * storage returned.
     */
    private List<AuctionItem> applySort(List<AuctionItem> list, SortMode mode) {
        List<AuctionItem> out = new ArrayList<>(list);
        Comparator<AuctionItem> c = switch (mode) {
            case NEWEST -> Comparator.comparingLong(AuctionItem::getCreatedAt).reversed();
            case OLDEST -> Comparator.comparingLong(AuctionItem::getCreatedAt);
            case CHEAPEST -> Comparator.comparingDouble(AuctionItem::getPrice);
            case PRICIEST -> Comparator.comparingDouble(AuctionItem::getPrice).reversed();
        };
        out.sort(c);
        return out;
    }

    /**
     * my-items and expired show only the viewer's own auctions. Every other menu shows search
     * results when a non-blank filter is set, otherwise all active auctions.
     */
    private List<AuctionItem> getAuctions(Player viewer, GuiSession session) {
        UUID uuid = viewer.getUniqueId();
        return switch (session.menu) {
            case "my-items" -> plugin.storage().getActiveAuctions(uuid);
            case "expired" -> plugin.storage().getExpired(uuid);
            default -> {
                if (session.searchFilter != null && !session.searchFilter.isBlank()) {
                    yield plugin.storage().search(session.searchFilter);
                }
                yield plugin.storage().getActiveAuctions();
            }
        };
    }

    /**
     * Gives false for null; true for any material whose name ends in SHULKER_BOX, which covers the
     * coloured variants.
     */
    public boolean isShulker(ItemStack stack) {
        if (stack == null) return false;
        Material m = stack.getType();
        return m == Material.SHULKER_BOX || m.name().endsWith("SHULKER_BOX");
    }
}
