/*
 * Handles every click in the auction GUI. onClick ignores players without a session and clicks
 * whose top inventory is not the session's inventory, and it blocks item movement. It then routes
 * on the listing or action tag stored on the clicked item and on the session's menu string. The
 * handlers change the shared GuiSession (menu, selectedAuctionId, page, sort, currency,
 * searchFilter) and then call view.open to redraw. A sale awaiting its fee is parked in heldItems
 * by holdConfirmItem, and its price and fee are carried in searchFilter as "PENDING|price|fee";
 * handlePendingSell consumes both.
 */
package org.TelsaTro.AzAuctions.listeners;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.TelsaTro.AzAuctions.AzAuctions;
import org.TelsaTro.AzAuctions.commands.AHCommand;
import org.TelsaTro.AzAuctions.gui.GuiSession;
import org.TelsaTro.AzAuctions.gui.GuiTemplate;
import org.TelsaTro.AzAuctions.gui.GuiView;
import org.TelsaTro.AzAuctions.gui.SortMode;
import org.TelsaTro.AzAuctions.model.AuctionItem;
import org.TelsaTro.AzAuctions.model.SoldRecord;
import org.TelsaTro.AzAuctions.util.ItemUtil;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class InventoryListener implements Listener {
    private final AzAuctions plugin;
    private final GuiView view;
    /**
     * Keyed by player UUID. The map is handed in by the constructor's caller, so sessions created
     * elsewhere are seen here.
     */
    private final Map<UUID, GuiSession> sessions;
    private final AHCommand ah;

    // Temporarily hold item for confirm page
    private final Map<UUID, ItemStack> heldItems = new ConcurrentHashMap<>();

    /**
     * Only handlePendingSell takes the entry out again. It is reached on the confirm menu when
     * searchFilter starts with "PENDING|", so the item should be parked together with such a
     * session.
     */
    public void holdConfirmItem(UUID id, ItemStack item) {
        heldItems.put(id, item);
    }

    public InventoryListener(AzAuctions plugin, GuiView view, Map<UUID, GuiSession> sessions, AHCommand ah) {
        this.plugin = plugin; this.view = view; this.sessions = sessions; this.ah = ah;
    }

    /**
     * Only a player who has opened an auction menu has a session; a click by anyone else, or in
     * any inventory but that menu, is left alone.
     */
    private GuiSession session(Player p) {
        return sessions.get(p.getUniqueId());
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        GuiSession s = session(p);
        // Only the top inventory is compared, so clicks in the player's own inventory while the
        // menu is open also reach the checks below.
        if (s == null || s.menu == null || !e.getView().getTopInventory().equals(s.inventory)) return;
        ItemStack clicked = e.getCurrentItem();
        // A click on an empty slot does nothing further.
        if (clicked == null) return;
        String actionId = ItemUtil.getStringTag(clicked, GuiView.ACTION_ID);
        String auctionId = ItemUtil.getStringTag(clicked, GuiView.AUCTION_ID);

        if (s.menu.equals("preview")) {
            e.setCancelled(true); // preview-only GUI
        }

        // Prevent moving items within our GUI
        if (e.getClickedInventory() != null && e.getClickedInventory().equals(e.getView().getTopInventory())) {
            e.setCancelled(true);
        }
        // Shift-clicks and any action whose name contains PLACE or DROP (e.g. PLACE_ALL,
        // DROP_ONE_SLOT) are blocked even in the player's own inventory, so nothing can be pushed
        // into or thrown from the menu.
        if (e.getClick().isShiftClick() || e.getAction().name().contains("PLACE") || e.getAction().name().contains("DROP")) {
            e.setCancelled(true);
        }

        // If not an action/auction item, ignore
        if (actionId == null && auctionId == null) return;
        // From here on the click is always cancelled, whatever branch handles it.
        e.setCancelled(true);

        // Middle-click open remove menu
        if (s.menu.equals("confirm") && e.getClick() == ClickType.MIDDLE && p.hasPermission("azauctions.admin")) {
            // Only an admin's middle-click on the confirm page switches to the removal options for
            // the already selected listing.
            s.menu = "admin-remove";
            view.open(p, s);
            return;
        }

        // Preview open for shulkers
        if (auctionId != null) {
            // A right-click on a shulker listing in main or my-items opens its contents preview
            // instead of selecting it for purchase.
            if ((s.menu.equals("main") || s.menu.equals("my-items")) && e.getClick() == ClickType.RIGHT && view.isShulker(clicked)) {
                s.selectedAuctionId = auctionId;
                s.menu = "preview";
                view.open(p, s);
                return;
            }
            // My-items cancel/drop
            if (s.menu.equals("my-items")) {
                // In my-items any other click on a listing cancels it, after the ownership check
                // in cancelFromMyItems.
                cancelFromMyItems(p, s, auctionId);
                return;
            }
            if (s.menu.equals("expired")) {
                // Click to return
                AuctionItem ex = plugin.storage().removeExpired(p.getUniqueId(), auctionId);
                if (ex != null) {
                    giveOrDrop(p, ex.getItem());
                    p.sendMessage(plugin.lang().msg("success.returned-one"));
                }
                view.open(p, s);
                return;
            }
            // Otherwise select & confirm
            s.selectedAuctionId = auctionId;
            // In admin mode a listing clicked on main goes straight to the removal options; from
            // any other menu reaching this point it goes to the purchase confirm page.
            if (s.menu.equals("main") && s.adminMode) {
                s.menu = "admin-remove";
            } else {
                s.menu = "confirm";
            }
            view.open(p, s);
            return;
        }

        // Buttons
        if (actionId != null) {
            // Buy confirm flows
            if (s.menu.equals("confirm")) {
                // A sale waiting on its listing fee (see AHCommand sell)
                if (s.searchFilter != null && s.searchFilter.startsWith("PENDING|")
                        && (actionId.equalsIgnoreCase("confirm") || actionId.equalsIgnoreCase("cancel"))) {
                    handlePendingSell(p, s, actionId.equalsIgnoreCase("confirm"));
                    return;
                }
                if (actionId.equalsIgnoreCase("confirm")) {
                    handleBuyConfirm(p, s);
                    return;
                } else if (actionId.equalsIgnoreCase("cancel")) {
                    s.menu = "main"; s.selectedAuctionId = null;
                    view.open(p, s); return;
                }
            }
            // Preview GUI back buttons
            if (s.menu.equals("preview")) {
                if (actionId.equalsIgnoreCase("cancel") || actionId.equalsIgnoreCase("main") || actionId.equalsIgnoreCase("my-items")) {
                    executeTemplateButtonActions(p, s, actionId);
                    return;
                }
            }
            // Admin remove menu: its four remove buttons; any other button runs its actions
            if (s.menu.equals("admin-remove") && actionId.matches("(?i)remove-[1-4]")) {
                handleAdminRemove(p, s, actionId);
                return;
            }
            // Template-defined buttons
            executeTemplateButtonActions(p, s, actionId);
        }
    }

    /**
     * The button is looked up by id in the template of the current menu, and an unknown menu or id
     * does nothing. Actions then run in order. Each of [MENU] with an argument, [PAGE], [REFRESH],
     * [SORT], [RETURN], [SOLD] clear and [CURRENCY] redraws the menu and stops the loop; [SOUND]
     * and unrecognised entries let it continue.
     */
    private void executeTemplateButtonActions(Player p, GuiSession s, String actionId) {
        GuiTemplate tpl = plugin.gui().get(s.menu);
        if (tpl == null) return;
        GuiTemplate.GuiButton btn = null;
        for (GuiTemplate.GuiButton b : tpl.buttons) if (b.id().equalsIgnoreCase(actionId)) { btn = b; break; }
        if (btn == null) return;

        // The sorting button always cycles the sort mode
        if (actionId.equalsIgnoreCase("sorting")) {
            // This cycle runs before the button's actions, so a sorting button that also lists
            // [SORT] advances twice, e.g. NEWEST to OLDEST to CHEAPEST.
            s.sort = switch (s.sort) {
                case NEWEST -> SortMode.OLDEST;
                case OLDEST -> SortMode.CHEAPEST;
                case CHEAPEST -> SortMode.PRICIEST;
                case PRICIEST -> SortMode.NEWEST;
            };
        }

        // Handled actions types
        for (String raw : btn.actions()) {
            if (raw == null) continue;
            String a = raw.trim();
            if (a.startsWith("[MENU]")) {
                String arg = a.substring("[MENU]".length()).trim();
                // Switching menu resets the page to 1. A bare "[MENU]" with no name is skipped and
                // the loop continues.
                if (!arg.isEmpty()) { s.menu = arg; s.page = 1; view.open(p, s); return; }
            } else if (a.startsWith("[PAGE]")) {
                String arg = a.substring("[PAGE]".length()).trim();
                // "next" has no upper bound here, and "previous" stops at 1. A number is floored
                // at 1, so "[PAGE] 0" gives page 1. An unparsable argument leaves the page
                // unchanged but still redraws.
                if (arg.equalsIgnoreCase("next")) s.page++;
                else if (arg.equalsIgnoreCase("previous")) s.page = Math.max(1, s.page - 1);
                else { try { s.page = Math.max(1, Integer.parseInt(arg)); } catch (Exception ignored) {} }
                view.open(p, s); return;
            } else if (a.startsWith("[REFRESH]")) {
                view.open(p, s); return;
            } else if (a.startsWith("[SORT]")) {
                s.sort = switch (s.sort) {
                    case NEWEST -> SortMode.OLDEST;
                    case OLDEST -> SortMode.CHEAPEST;
                    case CHEAPEST -> SortMode.PRICIEST;
                    case PRICIEST -> SortMode.NEWEST;
                };
                view.open(p, s); return;
            } else if (a.startsWith("[RETURN]")) {
                List<AuctionItem> items = plugin.storage().getExpired(p.getUniqueId());
                int given = 0;
                // The expired list is cleared before the items are handed out, so what giveOrDrop
                // keeps there stays. The count is the number of listings, not the number of items.
                plugin.storage().clearExpired(p.getUniqueId());
                for (AuctionItem it : items) { giveOrDrop(p, it.getItem()); given++; }
                p.sendMessage(plugin.lang().msg("success.returned").replace("%count%", String.valueOf(given)));
                view.open(p, s); return;
            } else if (a.startsWith("[SOLD]")) {
                String arg = a.substring("[SOLD]".length()).trim();
                // Any [SOLD] argument other than "clear" does nothing and the loop continues.
                if (arg.equalsIgnoreCase("clear")) { plugin.storage().clearSold(p.getUniqueId()); p.sendMessage(plugin.lang().msg("info.sold-cleared")); view.open(p, s); return; }
            } else if (a.startsWith("[SOUND]")) {
                String spec = a.substring("[SOUND]".length()).trim();
                playSound(p, spec);
                // continue processing other actions if any
            } else if (a.startsWith("[CURRENCY]")) {
                // A toggle between two values: null or "All" becomes "Vault", and anything else
                // becomes "All".
                if (s.selectedCurrency != null && !s.selectedCurrency.equals("All")) s.selectedCurrency = "All"; else s.selectedCurrency = "Vault";
                view.open(p, s); return;
            }
        }

        // Sorting button: reopen to show the new sort mode
        if (actionId.equalsIgnoreCase("sorting")) {
            // Reached only when no action redrew the menu, so the new sort mode still becomes
            // visible.
            view.open(p, s); return;
        }
    }

    private void playSound(Player p, String spec) {
        try {
            if (spec == null || spec.isBlank()) return;
            // The spec is "name|volume|pitch" with the last two optional and defaulting to 1.0.
            // For example, "entity.experience_orb.pickup|0.5|1.2" tries the exact name first and
            // then ENTITY_EXPERIENCE_ORB_PICKUP. A volume or pitch that is not a number ends in
            // the outer catch, so nothing plays.
            String[] parts = spec.split("\\|");
            String s = parts[0].trim();
            Sound sound = null;
            // Try exact enum match first
            try { sound = Sound.valueOf(s); } catch (IllegalArgumentException ignored) {
                // Fallback: convert common namespaced forms to enum name
                try {
                    String upper = s.toUpperCase(Locale.ROOT).replace('.', '_');
                    sound = Sound.valueOf(upper);
                } catch (IllegalArgumentException ex) {
                    return; // silently ignore unknown sounds
                }
            }
            float vol = parts.length > 1 ? Float.parseFloat(parts[1]) : 1.0f;
            float pit = parts.length > 2 ? Float.parseFloat(parts[2]) : 1.0f;
            p.playSound(p.getLocation(), sound, vol, pit);
        } catch (Exception ignored) {}
    }

    private void cancelFromMyItems(Player p, GuiSession s, String auctionId) {
        AuctionItem a = plugin.storage().getAuctionById(auctionId);
        if (a == null) { p.sendMessage(plugin.lang().msg("errors.not-found")); view.open(p, s); return; }
        // A server listing may be cancelled only with the admin permission, and a player's listing
        // only by its seller.
        boolean allowed = a.isServerItem() ? p.hasPermission("azauctions.admin") : a.getSeller().equals(p.getUniqueId());
        if (!allowed) { p.sendMessage(plugin.lang().msg("errors.no-permission")); return; }
        AuctionItem removed = plugin.storage().removeAuction(auctionId);
        if (removed != null) {
            // With drop-unclaimed off and no empty slot, the whole listing goes to the player's
            // expired list instead of being partly handed out.
            if (!plugin.getConfig().getBoolean("auction.drop-unclaimed", true) && p.getInventory().firstEmpty() == -1) {
                plugin.storage().addExpired(p.getUniqueId(), removed);
            } else {
                giveOrDrop(p, removed.getItem());
            }
            p.sendMessage(plugin.lang().msg("success.cancelled-one"));
        }
        view.open(p, s);
    }

    /**
     * The buyer is charged before the listing is taken, and the full price is refunded if the
     * listing has vanished meanwhile. The buyer's own listing is refused, but server listings have
     * no owner check.
     */
    private void handleBuyConfirm(Player buyer, GuiSession s) {
        if (s.selectedAuctionId == null) { buyer.sendMessage(plugin.lang().msg("errors.not-found")); s.menu = "main"; view.open(buyer, s); return; }
        AuctionItem a = plugin.storage().getAuctionById(s.selectedAuctionId);
        if (a == null) { buyer.sendMessage(plugin.lang().msg("errors.not-found")); s.menu = "main"; s.selectedAuctionId = null; view.open(buyer, s); return; }
        if (!a.isServerItem() && a.getSeller().equals(buyer.getUniqueId())) { buyer.sendMessage(plugin.lang().msg("errors.cannot-buy-own")); return; }
        // Charge buyer
        if (plugin.getConfig().getBoolean("economy.require-vault", false) && !plugin.economy().isEnabled()) { buyer.sendMessage(plugin.lang().msg("errors.vault-required")); return; }
        double price = a.getPrice();
        if (!plugin.economy().has(buyer, price)) { buyer.sendMessage(plugin.lang().msg("errors.not-enough-money")); return; }
        if (!plugin.economy().withdraw(buyer, price)) { buyer.sendMessage(plugin.lang().msg("errors.not-enough-money")); return; }
        // Taxes
        double taxPercent = plugin.getConfig().getDouble("auction.tax.percent", 0.0);
        double cap = plugin.getConfig().getDouble("auction.tax.cap", 0.0);
        // Example: price 200 at 5 percent gives a tax of 10. A cap of 8 lowers it to 8, so the
        // payout is 192. A cap of 0 or less means no cap.
        double tax = price * (taxPercent / 100.0);
        if (cap > 0) tax = Math.min(tax, cap);
        double payout = Math.max(0.0, price - tax);
        // Remove listing & give item. A server listing that is unlimited or has more than one left
        // stays, with one fewer remaining unless unlimited, and the buyer gets a copy.
        boolean stays = a.isServerItem() && (a.isUnlimited() || a.getRemaining() > 1);
        if (stays && !a.isUnlimited()) a.setRemaining(a.getRemaining() - 1);
        // A server listing with remaining 3 drops to 2 and is stored again through addAuction. One
        // with remaining 1 is removed like a player listing.
        AuctionItem removed = stays ? a : plugin.storage().removeAuction(a.getId());
        if (stays) plugin.storage().addAuction(a);
        if (removed == null) { // race
            plugin.economy().deposit(buyer, price);
            buyer.sendMessage(plugin.lang().msg("errors.not-found"));
            return;
        }
        // A copy is handed out because a server listing that stays keeps its own stack.
        giveOrDrop(buyer, removed.getItem().clone());
        // Pay seller
        if (!removed.isServerItem()) {
            OfflinePlayer seller = Bukkit.getOfflinePlayer(removed.getSeller());
            // Server listings pay no one, and a payout of zero or less is not deposited.
            if (payout > 0) plugin.economy().deposit(seller, payout);
        }
        // Record sold for seller
        if (!removed.isServerItem()) {
            // The record keeps the listed price, not the payout after tax.
            plugin.storage().addSold(new SoldRecord(UUID.randomUUID().toString().replace("-", ""), removed.getSeller(), removed.getSellerName(), buyer.getUniqueId(), buyer.getName(), removed.getPrice(), System.currentTimeMillis(), removed.getItem()));
        }
        // Discord
        plugin.discord().onAuctionBuy(buyer.getName(), removed.getSellerName(), removed.getItem(), removed.getPrice());
        plugin.txLogger().log("BOUGHT " + buyer.getName() + " " + removed.getItem().getAmount() + "x " + ItemUtil.prettyItemName(removed.getItem()) + " from " + removed.getSellerName() + " for " + plugin.economy().format(price));
        buyer.sendMessage(plugin.lang().msg("success.bought").replace("%price%", plugin.economy().format(price)).replace("%seller%", removed.getSellerName()));
        s.menu = "main"; s.selectedAuctionId = null; view.open(buyer, s);
    }

    /**
     * Confirm charges the listing fee, then lists the parked item as /ah sell does; a player who
     * cannot pay gets the item back, as does cancel. Either way the player is back on main.
     */
    private void handlePendingSell(Player p, GuiSession s, boolean confirm) {
        // E.g. "PENDING|100.0|5.0" gives a price of 100 and a fee of 5. The held item and the
        // marker are both cleared before acting, so a repeated click cannot list it twice.
        String[] pending = s.searchFilter.split("\\|");
        double price = Double.parseDouble(pending[1]);
        double fee = Double.parseDouble(pending[2]);
        ItemStack held = heldItems.remove(p.getUniqueId());
        s.searchFilter = null;
        if (held != null) {
            // Short-circuit order means cancel never charges, and withdraw is attempted only after
            // has() succeeds.
            if (confirm && plugin.economy().has(p, fee) && plugin.economy().withdraw(p, fee)) {
                ah.listPlayerItem(p, price, false, false, 1, held);
                p.sendMessage(plugin.lang().msg("success.listed").replace("%price%", plugin.economy().format(price)));
            } else {
                if (confirm) p.sendMessage(plugin.lang().msg("errors.not-enough-money"));
                giveOrDrop(p, held);
            }
        }
        s.menu = "main";
        view.open(p, s);
    }

    private void handleAdminRemove(Player admin, GuiSession s, String actionId) {
        // The permission is checked again on the button itself, not only when the removal menu is
        // opened.
        if (!admin.hasPermission("azauctions.admin")) { admin.sendMessage(plugin.lang().msg("errors.no-permission")); return; }
        if (s.selectedAuctionId == null) { admin.sendMessage(plugin.lang().msg("errors.not-found")); s.menu = "main"; view.open(admin, s); return; }
        AuctionItem a = plugin.storage().getAuctionById(s.selectedAuctionId);
        if (a == null) { admin.sendMessage(plugin.lang().msg("errors.not-found")); s.menu = "main"; s.selectedAuctionId = null; view.open(admin, s); return; }
        // remove-1 deletes the listing without returning the item or notifying anyone. remove-2
        // deletes and notifies, remove-3 returns the item silently, and remove-4 returns it and
        // notifies.
        boolean notify = actionId.equalsIgnoreCase("remove-2") || actionId.equalsIgnoreCase("remove-4");
        boolean cancel = actionId.equalsIgnoreCase("remove-3") || actionId.equalsIgnoreCase("remove-4");
        // For remove-1 and remove-2 the removed item is not handed to anyone.
        AuctionItem removed = plugin.storage().removeAuction(a.getId());
        if (removed == null) { admin.sendMessage(plugin.lang().msg("errors.not-found")); return; }
        if (cancel) {
            // Give item back to owner / expired
            giveToOwnerOrExpired(removed);
        }
        if (notify) {
            Player sellerOnline = Bukkit.getPlayer(removed.getSeller());
            if (sellerOnline != null && sellerOnline.isOnline()) {
                sellerOnline.sendMessage(plugin.lang().msg(cancel ? "info.admin-cancelled" : "info.admin-removed").replace("%item%", ItemUtil.prettyItemName(removed.getItem())));
            }
        }
        admin.sendMessage(plugin.lang().msg("info.admin-done"));
        s.menu = "main"; s.selectedAuctionId = null; view.open(admin, s);
    }

    /**
     * An online seller gets the item directly, with leftovers handled as in giveOrDrop. An offline
     * seller gets it in their expired list.
     */
    private void giveToOwnerOrExpired(AuctionItem item) {
        UUID sellerId = item.getSeller();
        Player online = Bukkit.getPlayer(sellerId);
        if (online != null && online.isOnline()) {
            giveOrDrop(online, item.getItem());
        } else {
            plugin.storage().addExpired(sellerId, item);
        }
    }

    /**
     * Leftovers that do not fit are dropped at the player's location when drop-unclaimed is true,
     * which is the default; otherwise they go to the player's expired list.
     */
    private void giveOrDrop(Player p, ItemStack stack) {
        // addItem returns whatever could not be stored, keyed by slot index, and an empty map
        // means everything fit.
        Map<Integer, ItemStack> left = p.getInventory().addItem(stack);
        if (!left.isEmpty()) {
            if (plugin.getConfig().getBoolean("auction.drop-unclaimed", true)) {
                left.values().forEach(st -> p.getWorld().dropItemNaturally(p.getLocation(), st));
            } else {
                long now = System.currentTimeMillis();
                // Each leftover stack becomes its own expired entry in the player's name at price
                // 0, all sharing one timestamp.
                left.values().forEach(st -> plugin.storage().addExpired(p.getUniqueId(), new AuctionItem(UUID.randomUUID().toString().replace("-", ""), p.getUniqueId(), p.getName(), 0.0, now, -1L, false, false, 1, st)));
            }
        }
    }
}
