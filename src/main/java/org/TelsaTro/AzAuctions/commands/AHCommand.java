/*
 * Handles the player auction command. Each subcommand either opens a menu through the shared
 * GuiView or lists, cancels or returns auctions through plugin storage. Per-player GuiSession
 * objects live in a concurrent map keyed by UUID; the same map and view go to the inventory
 * listener built in the constructor and, through accessors, to the admin command. Selling checks
 * price bounds, the economy, the held item and the restriction rules, then either parks the item
 * with the listener and opens the confirm menu, or charges the fee and lists at once through
 * listPlayerItem.
 */
package org.TelsaTro.AzAuctions.commands;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.TelsaTro.AzAuctions.AzAuctions;
import org.TelsaTro.AzAuctions.gui.GuiSession;
import org.TelsaTro.AzAuctions.gui.GuiView;
import org.TelsaTro.AzAuctions.listeners.InventoryListener;
import org.TelsaTro.AzAuctions.model.AuctionItem;
import org.TelsaTro.AzAuctions.util.ActionBarUtil;
import org.TelsaTro.AzAuctions.util.ColorUtil;
import org.TelsaTro.AzAuctions.util.ItemUtil;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class AHCommand implements CommandExecutor, TabCompleter {

    private final AzAuctions plugin;
    private final GuiView view;
    /**
     * Entries are created on demand by session() and never removed in this class, so a player
     * keeps one session across menus and commands.
     */
    private final Map<UUID, GuiSession> sessions = new ConcurrentHashMap<>();

    private final InventoryListenerBridge invBridge;

    public AHCommand(AzAuctions plugin) {
        this.plugin = plugin;
        this.view = new GuiView(plugin);
        // sessions is already set by its field initializer, so the listener gets the live map;
        // this command is passed in after plugin and view are assigned.
        this.invBridge = new InventoryListenerBridge(plugin, view, sessions, this);
    }

    public Listener inventoryListener() {
        return invBridge.listener;
    }

    public GuiView view() {
        return view;
    }

    public Map<UUID, GuiSession> sessions() {
        return sessions;
    }

    /**
     * computeIfAbsent on the concurrent map creates at most one session per UUID; a new session
     * starts on the main menu.
     */
    private GuiSession session(Player p) {
        return sessions.computeIfAbsent(p.getUniqueId(), id -> new GuiSession(id, "main"));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player p) {
                openMenu(p, "main", null);
                return true;
            }
            sender.sendMessage(plugin.lang().msg("player-only"));
            return true;
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "help" -> {
                // help needs no permission and works from the console.
                plugin.lang().list("help").forEach(sender::sendMessage);
                return true;
            }
            case "reload" -> {
                if (!sender.hasPermission("azauctions.admin")) {
                    sender.sendMessage(plugin.lang().msg("no-permission"));
                    return true;
                }
                plugin.reloadAll();
                sender.sendMessage(plugin.lang().msg("reload"));
                return true;
            }
            case "sell" -> {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(plugin.lang().msg("player-only"));
                    return true;
                }
                if (!sender.hasPermission("azauctions.sell")) {
                    sender.sendMessage(plugin.lang().msg("no-permission"));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(plugin.lang().msg("usage.sell"));
                    return true;
                }

                double price;
                try {
                    // parseDouble also accepts forms such as "1e3" and "Infinity"; NaN is rejected
                    // here because it fails neither bound check below, while infinities are caught
                    // by those checks.
                    price = Double.parseDouble(args[1]);
                    if (Double.isNaN(price)) throw new NumberFormatException(args[1]);
                } catch (Exception e) {
                    sender.sendMessage(plugin.lang().msg("errors.invalid-price"));
                    return true;
                }

                // Bounds are inclusive: with the defaults, 1.0 and 1000000000.0 pass while 0.5 is
                // rejected as too low.
                double min = plugin.getConfig().getDouble("auction.min-price", 1.0);
                double max = plugin.getConfig().getDouble("auction.max-price", 1000000000.0);
                if (price < min) {
                    sender.sendMessage(plugin.lang().msg("errors.too-low").replace("%min%", String.valueOf(min)));
                    return true;
                }
                if (price > max) {
                    sender.sendMessage(plugin.lang().msg("errors.too-high").replace("%max%", String.valueOf(max)));
                    return true;
                }

                // Selling is blocked for a disabled economy only when economy.require-vault is on;
                // otherwise a listing can be made while the hook is disabled.
                if (plugin.getConfig().getBoolean("economy.require-vault", false) && !plugin.economy().isEnabled()) {
                    sender.sendMessage(plugin.lang().msg("errors.vault-required"));
                    return true;
                }

                ItemStack inHand = p.getInventory().getItemInMainHand();
                if (inHand == null || inHand.getType() == Material.AIR) {
                    sender.sendMessage(plugin.lang().msg("errors.empty-hand"));
                    return true;
                }

                if (!passesRestrictions(inHand)) {
                    sender.sendMessage(plugin.lang().msg("errors.restricted"));
                    return true;
                }

                double flat = plugin.getConfig().getDouble("auction.fee.flat", 0.0);
                double percent = plugin.getConfig().getDouble("auction.fee.percent", 0.0);
                // The percent applies to the price: flat 5 and percent 2 on a price of 1000 give 5
                // + 20 = 25.
                double fee = flat + (price * (percent / 100.0));

                // A fee of zero or less skips the confirm menu even when confirm-menu is on.
                boolean confirm = plugin.getConfig().getBoolean("auction.fee.confirm-menu", true) && fee > 0.0;
                if (confirm) {
                    // The item is copied, taken out of the hand and held by the listener before
                    // the menu opens, so the hand is empty while the player decides.
                    ItemStack held = inHand.clone();
                    p.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
                    invBridge.listener.holdConfirmItem(p.getUniqueId(), held);

                    // The confirm menu reads the pending price and fee from the search filter
                    GuiSession s = session(p);
                    s.menu = "confirm";
                    s.selectedAuctionId = null;
                    // Example: price 1000 and fee 25 give "PENDING|1000.0|25.0", since doubles
                    // concatenate through Double.toString.
                    s.searchFilter = "PENDING|" + price + "|" + fee;
                    s.page = 1;
                    view.open(p, s);
                    return true;
                }

                // Without the confirm menu, a fee is charged straight away, as confirm does.
                if (fee > 0.0 && !(plugin.economy().has(p, fee) && plugin.economy().withdraw(p, fee))) {
                    sender.sendMessage(plugin.lang().msg("errors.not-enough-money"));
                    return true;
                }

                // Listing works on a clone, and the hand is cleared only after listPlayerItem
                // returns.
                listPlayerItem(p, price, false, false, 1, inHand.clone());
                p.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
                sender.sendMessage(plugin.lang().msg("success.listed").replace("%price%", plugin.economy().format(price)));
                return true;
            }
            case "selling" -> {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(plugin.lang().msg("player-only"));
                    return true;
                }
                openMenu(p, "my-items", null);
                return true;
            }
            case "expired" -> {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(plugin.lang().msg("player-only"));
                    return true;
                }
                openMenu(p, "expired", null);
                return true;
            }
            case "sold" -> {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(plugin.lang().msg("player-only"));
                    return true;
                }
                openMenu(p, "sold", null);
                return true;
            }
            case "return" -> {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(plugin.lang().msg("player-only"));
                    return true;
                }
                int count = returnExpired(p);
                sender.sendMessage(plugin.lang().msg("success.returned").replace("%count%", String.valueOf(count)));
                return true;
            }
            case "cancel" -> {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(plugin.lang().msg("player-only"));
                    return true;
                }
                int count = cancelAll(p);
                sender.sendMessage(plugin.lang().msg("success.cancelled").replace("%count%", String.valueOf(count)));
                return true;
            }
            case "search" -> {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(plugin.lang().msg("player-only"));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(plugin.lang().msg("usage.search"));
                    return true;
                }
                // Every argument after search becomes one filter: "/ah search diamond sword"
                // searches for "diamond sword".
                openMenu(p, "main", String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
                return true;
            }
            case "show", "menu" -> {
                // Only the console may open a menu for another player; any player sender gets
                // no-permission.
                if (!(sender instanceof ConsoleCommandSender)) {
                    sender.sendMessage(plugin.lang().msg("no-permission"));
                    return true;
                }
                // A missing name, or no online player with exactly that name, ends silently.
                if (args.length < 2) return true;
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target != null) {
                    openMenu(target, "main", null);
                }
                return true;
            }
            case "list", "ulist" -> {
                // Server listings skip the min/max bounds, restriction rules, fee and economy
                // check that sell applies, and leave the held item in the hand.
                if (!sender.hasPermission("azauctions.list.server")) {
                    sender.sendMessage(plugin.lang().msg("no-permission"));
                    return true;
                }
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(ColorUtil.colorizeLegacy("&#FF8600Run this as a player holding the item (server listing copies it)."));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(plugin.lang().msg(sub.equals("list") ? "usage.list" : "usage.ulist"));
                    return true;
                }

                double price;
                try {
                    price = Double.parseDouble(args[1]);
                    if (Double.isNaN(price)) throw new NumberFormatException(args[1]);
                } catch (Exception e) {
                    sender.sendMessage(plugin.lang().msg("errors.invalid-price"));
                    return true;
                }

                int count = 1;
                if (args.length >= 3) {
                    try {
                        // A non-number leaves count at 1, and 0 or negatives are raised to 1; for
                        // ulist the count has no effect because listPlayerItem sets remaining to
                        // Integer.MAX_VALUE.
                        count = Math.max(1, Integer.parseInt(args[2]));
                    } catch (Exception ignored) {
                    }
                }

                ItemStack inHand = p.getInventory().getItemInMainHand();
                if (inHand == null || inHand.getType() == Material.AIR) {
                    sender.sendMessage(plugin.lang().msg("errors.empty-hand"));
                    return true;
                }

                // The hand is not cleared: the held stack is copied into the listing.
                listPlayerItem(p, price, true, sub.equals("ulist"), count, inHand.clone());
                sender.sendMessage(plugin.lang().msg("success.listed").replace("%price%", plugin.economy().format(price)));
                return true;
            }
            default -> {
                sender.sendMessage(plugin.lang().msg("usage.base"));
                return true;
            }
        }
    }

    /**
     * Page, filter and adminMode are reset on every open, so a normal menu clears admin mode set
     * by the admin command.
     */
    private void openMenu(Player p, String menu, String searchFilter) {
        GuiSession s = session(p);
        s.menu = menu;
        s.page = 1;
        s.searchFilter = searchFilter;
        s.adminMode = false;
        view.open(p, s);
    }

    /**
     * Returns false at the first rule that matches; blank rules and unknown prefixes are skipped,
     * and disabled restrictions or an empty rule list let every item through.
     */
    private boolean passesRestrictions(ItemStack stack) {
        if (!plugin.getConfig().getBoolean("restrictions.enabled", true)) return true;
        List<String> rules = plugin.getConfig().getStringList("restrictions.rules");
        if (rules == null || rules.isEmpty()) return true;

        // A missing display name becomes an empty string and missing lore an empty list, so items
        // without meta are still tested.
        String name = stack.hasItemMeta() && stack.getItemMeta().hasDisplayName() ? stack.getItemMeta().getDisplayName() : "";
        List<String> lore = stack.hasItemMeta() && stack.getItemMeta().hasLore() && stack.getItemMeta().getLore() != null ? stack.getItemMeta().getLore() : Collections.emptyList();

        for (String rule : rules) {
            String r = rule.trim();
            if (r.isBlank()) continue;
            if (r.startsWith("type:")) {
                String type = r.substring("type:".length()).trim().toUpperCase(Locale.ROOT);
                // Type matching ignores case: "type:diamond_sword" blocks DIAMOND_SWORD.
                if (stack.getType().name().equalsIgnoreCase(type)) return false;
            } else if (r.startsWith("lore-contains:")) {
                String needle = r.substring("lore-contains:".length()).trim().toLowerCase(Locale.ROOT);
                // Lore lines are joined with spaces before the search, so a needle can span two
                // lines; matching ignores case.
                if (String.join(" ", lore).toLowerCase(Locale.ROOT).contains(needle)) return false;
            } else if (r.startsWith("name-regex:regex:")) {
                // The rule prefix is literally "name-regex:regex:"; find matches anywhere in the
                // name, so "Blade" blocks "Ancient Blade", and a pattern that fails to compile is
                // skipped.
                String expr = r.substring("name-regex:regex:".length()).trim();
                try {
                    if (Pattern.compile(expr).matcher(name).find()) return false;
                } catch (Exception ignored) {
                }
            } else if (r.startsWith("custom_model_data:")) {
                try {
                    // A value that is not an integer makes the rule do nothing.
                    int cmd = Integer.parseInt(r.substring("custom_model_data:".length()).trim());
                    if (stack.hasItemMeta() && stack.getItemMeta().hasCustomModelData() && stack.getItemMeta().getCustomModelData() == cmd) return false;
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }

    /**
     * Stores one AuctionItem, logs it and announces it if enabled; callers take the item from the
     * player themselves when it should leave their hands.
     */
    public void listPlayerItem(Player sellerPlayer, double price, boolean serverItem, boolean unlimited, int count, ItemStack item) {
        // Server listings get a fixed seller id and the name "Server" instead of the player's.
        UUID seller = serverItem ? new UUID(0L, 0L) : sellerPlayer.getUniqueId();
        String sellerName = serverItem ? "Server" : sellerPlayer.getName();

        long now = System.currentTimeMillis();
        // The config gives seconds: the default 86400 becomes 86,400,000 ms, so a player listing
        // made at time t expires one day later.
        long duration = plugin.getConfig().getLong("auction.default-duration", 86400L) * 1000L;
        // Server listings get -1 as their expiry; player listings get an absolute
        // epoch-millisecond time.
        long expires = serverItem ? -1L : (now + duration);

        // A random UUID without its hyphens gives a 32-character hex id.
        String id = UUID.randomUUID().toString().replace("-", "");
        // Unlimited listings use Integer.MAX_VALUE as their remaining count; others keep count,
        // raised to at least 1.
        int remaining = unlimited ? Integer.MAX_VALUE : Math.max(1, count);

        AuctionItem ai = new AuctionItem(id, seller, sellerName, price, now, expires, serverItem, unlimited, remaining, item);
        plugin.storage().addAuction(ai);
        // The log records the stack's amount, not the listing count.
        plugin.txLogger().log("LISTED " + sellerName + " " + item.getAmount() + "x " + ItemUtil.prettyItemName(item) + " for " + plugin.economy().format(price));

        if (plugin.getConfig().getBoolean("announce.enabled", true)) {
            String fmt = plugin.getConfig().getString("announce.format", "&6%player%&f selling &6%amount% of &6%material% &ffor &6%price%$! &7(ah!)");
            // %player% and %seller% both give the seller name and %amount% and %x% the stack
            // amount; %material% is the prettified type name and %item% the item name.
            String msg = fmt
                    .replace("%player%", sellerName)
                    .replace("%seller%", sellerName)
                    .replace("%amount%", String.valueOf(item.getAmount()))
                    .replace("%x%", String.valueOf(item.getAmount()))
                    .replace("%material%", ItemUtil.prettyMaterial(item.getType().name()))
                    .replace("%item%", ItemUtil.prettyItemName(item))
                    .replace("%price%", plugin.economy().format(price));

            if (plugin.getConfig().getBoolean("announce.chat", true)) {
                // Chat gets the colorized text; the action bar below is handed msg as built,
                // without colorizeLegacy.
                Bukkit.broadcastMessage(ColorUtil.colorizeLegacy(msg));
            }
            if (plugin.getConfig().getBoolean("announce.actionbar", true)) {
                for (Player pl : Bukkit.getOnlinePlayers()) {
                    ActionBarUtil.send(pl, msg);
                }
            }
        }

        // Runs whether or not announcements are enabled.
        plugin.discord().onAuctionStart(sellerName, item, price);
    }

    /**
     * Moves each of the seller's active listings to their expired list and returns how many moved.
     */
    private int cancelAll(Player seller) {
        List<AuctionItem> auctions = plugin.storage().getActiveAuctions(seller.getUniqueId());
        int count = 0;
        for (AuctionItem a : auctions) {
            // A listing the expired list cannot take stays up.
            if (!plugin.storage().addExpired(seller.getUniqueId(), a)) continue;
            // Removing only after addExpired succeeds keeps each listing in at least one of the
            // two lists.
            plugin.storage().removeAuction(a.getId());
            count++;
        }
        return count;
    }

    /**
     * The result counts expired listings handed out, including those whose overflow went to the
     * ground, but not those whose overflow stayed on the expired list.
     */
    private int returnExpired(Player p) {
        List<AuctionItem> items = plugin.storage().getExpired(p.getUniqueId());
        int given = 0;
        boolean drop = plugin.getConfig().getBoolean("auction.drop-unclaimed", true);
        // The list was read above and is cleared before anything is handed out, so the only
        // entries left afterwards are the leftovers re-added below.
        plugin.storage().clearExpired(p.getUniqueId());
        for (AuctionItem a : items) {
            // addItem returns whatever did not fit. With drop-unclaimed on, that is dropped at the
            // player's feet; with it off, that stays on the expired list.
            Map<Integer, ItemStack> left = p.getInventory().addItem(a.getItem());
            if (!left.isEmpty() && drop) {
                left.values().forEach(st -> p.getWorld().dropItemNaturally(p.getLocation(), st));
            } else if (!left.isEmpty()) {
                // addItem was given one stack, so its leftover sits under key 0; the rebuilt entry
                // copies every field of the original but carries only that leftover.
                plugin.storage().addExpired(p.getUniqueId(), new AuctionItem(a.getId(), a.getSeller(), a.getSellerName(), a.getPrice(), a.getCreatedAt(), a.getExpiresAt(), a.isServerItem(), a.isUnlimited(), a.getRemaining(), left.get(0)));
                continue;
            }
            given++;
        }
        return given;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument gets suggestions, and every subcommand is offered whatever the
        // sender's permissions; the typed text is lower-cased before the prefix match.
        if (args.length == 1) {
            return Arrays.asList("reload", "sell", "list", "ulist", "selling", "sold", "expired", "cancel", "return", "search", "help", "show", "menu")
                    .stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT)))
                    .toList();
        }
        return Collections.emptyList();
    }

    /**
     * Holds the inventory listener so it is built with the same plugin, view, sessions and command
     * as AHCommand; inventoryListener() exposes it for registration.
     */
    public static class InventoryListenerBridge {
        public final InventoryListener listener;

        public InventoryListenerBridge(AzAuctions plugin, GuiView view, Map<UUID, GuiSession> sessions, AHCommand ah) {
            this.listener = new InventoryListener(plugin, view, sessions, ah);
        }
    }
}
