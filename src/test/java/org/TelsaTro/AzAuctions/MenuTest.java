/*
 * Exercises each player menu through clicks and commands: the main auction menu with paging,
 * sorting, refresh and currency buttons, the personal listings, expired and sold menus, search,
 * the shulker preview, and menu layouts read from the gui files. Expected slot numbers follow the
 * default layouts, and list menus show the newest entry first unless the sort is changed.
 */
package org.TelsaTro.AzAuctions;

import java.util.List;

import org.junit.jupiter.api.Test;

class MenuTest extends Host {

    @Test
    void mainMenuShowsListingsAndButtonsAndIsForPlayersOnly() throws Exception {
        start();
        // The console has no menu to open, so its /ah is refused while the player's opens.
        String out = run("join Steve", "join Alex", "hand Steve DIAMOND 5", "Steve /ah sell 100", "Alex /ah", "/ah");
        // Default main menu: listings fill the top, then 45 previous, 48 sort, 50 currency, 52 the
        // viewer's head with their listing count, 53 next; a new listing shows about one day
        // remaining.
        has(out, "[Alex] menu \"Auction House (1/1)\" (54 slots)",
                "  0: DIAMOND x5 \"Diamond\" |   |  Price: 100.00 |  Seller: Steve |  Time remaining: 23h 59m 5",
                "  45: ARROW x1 \"Previous page\"", "  48: CLOCK x1 \"Sorting: newest\"", "  50: EMERALD x1 \"Currency: All\"",
                "  52: PLAYER_HEAD x1 \"Alex\" | Listings: 0/∞ head=Alex", "  53: ARROW x1 \"Next page\"",
                "[console] AH » Only players can do that.");
        // Clicks in a chest that is not a plugin menu, plain or shift-click, are not cancelled.
        has(run("chest Steve STONE", "click Steve 0"), "the click was not cancelled");
        has(run("chest Alex STONE", "click Alex 0 SHIFT_LEFT"), "the click was not cancelled");
    }

    @Test
    void helpAndTabCompletion() throws Exception {
        start();
        has(run("join Steve", "Steve /ah help"), "[Steve] AzAuctions - commands", "[Steve] /ah sell <price> - sell the item in your hand");
        // Tab completion filters subcommands by prefix ("s" gives five), offers nothing after a
        // price, and lists all on an empty argument.
        has(run("tab Steve /ah s", "tab Steve /ah sell 1", "tab Steve /ah "), "[Steve] (tab) sell, selling, sold, search, show\n",
                "[Steve] (tab) \n", "[Steve] (tab) reload, sell, list, ulist, selling, sold, expired, cancel, return, search, help, show, menu");
    }

    @Test
    void sellingMenuCancelsOwnListingIntoInventoryOrExpiredWhenFull() throws Exception {
        start();
        run("join Steve", "hand Steve DIAMOND 5", "Steve /ah sell 100");
        has(run("Steve /ah selling"), "menu \"Your listings (1/1)\"", "0: DIAMOND x5 \"Diamond\" |   |  Price: 100.00");
        // Clicking an own listing in the selling menu cancels it back into the inventory.
        has(run("click Steve 0", "inv Steve"), "Your listing was cancelled and the item returned.", "inventory:\n  0: DIAMOND x5\n");
        config("auction.drop-unclaimed", false);
        run("/ah reload");
        // 36 papers are listed and cancelled, then the diamond is listed and the papers returned,
        // so the inventory is full when the diamond is cancelled and, with drop-unclaimed off, it
        // goes to expired.
        run(sellMany("Steve", 36, 1));
        run("Steve /ah cancel", "hand Steve DIAMOND 5", "Steve /ah sell 100", "Steve /ah return", "Steve /ah selling");
        String out = run("click Steve 0", "Steve /ah expired");
        has(out, "Your listing was cancelled", "menu \"Expired items (1/1)\"", "DIAMOND x5");
        lacks(out, "dropped");
    }

    @Test
    void expiredMenuReturnsOneOrAll() throws Exception {
        start();
        run("join Steve", "hand Steve DIAMOND 5", "Steve /ah sell 10", "hand Steve STONE 2", "Steve /ah sell 10",
                "hand Steve APPLE", "Steve /ah sell 10");
        // Cancel with no argument cancels every listing the player has, three here.
        has(run("Steve /ah cancel"), "3 listing(s) cancelled");
        // Expired items are newest first: apple at 0, stone at 1, diamond at 2.
        has(run("Steve /ah expired"), "0: APPLE x1 \"Apple\" |   | Click to take it back", "2: DIAMOND x5");
        // Slot 0 returns the apple; slot 50 returns the other two, landing as diamond then stone.
        has(run("click Steve 0", "click Steve 50", "inv Steve"), "The item was returned to you.",
                "2 expired item(s) returned.", "0: APPLE x1\n  1: DIAMOND x5\n  2: STONE x2\n");
        // Returned items are removed from the stored data.
        lacks(read("data/auctions.yml"), "DIAMOND");
    }

    @Test
    void soldMenuClearsSaleHistory() throws Exception {
        start();
        run("join Steve", "join Alex", "hand Steve DIAMOND", "Steve /ah sell 10", "Alex /ah", "click Alex 0", "click Alex 11");
        has(read("data/auctions.yml"), "buyerName: Alex");
        // Slot 15 of the sold menu clears the history, removing the buyer records from the file.
        has(run("Steve /ah sold", "click Steve 15"), "menu \"Sold items\"", "15: REDSTONE_BLOCK x1 \"Clear sale history\"",
                "Your sale history was cleared.");
        lacks(read("data/auctions.yml"), "buyerName");
    }

    @Test
    void returnGivesEveryExpiredItemDroppingOverflow() throws Exception {
        start();
        run("join Steve");
        run(sellMany("Steve", 37, 1));
        // 37 papers against 36 inventory slots: 36 fit and one is dropped, yet all 37 count as
        // returned.
        has(run("Steve /ah cancel", "Steve /ah return"), "37 listing(s) cancelled", "[world] dropped at Steve: PAPER x1",
                "37 expired item(s) returned.");
        // A second return finds the expired list empty.
        has(run("Steve /ah return"), "0 expired item(s) returned.");
        config("auction.drop-unclaimed", false);
        run("/ah reload", "join Alex");
        run(sellMany("Alex", 38, 1));
        // With drops off, 38 papers give 36 returned and two left in expired, n37 first.
        has(run("Alex /ah cancel", "Alex /ah return", "Alex /ah expired"), "36 expired item(s) returned.", "0: PAPER x1 \"n37\"");
        // Return-all (slot 50) with a full inventory returns nothing; both papers stay.
        has(run("click Alex 50", "Alex /ah expired"), "PAPER x1 \"n37\"", "PAPER x1 \"n36\"");
    }

    @Test
    void searchNarrowsByNameMaterialLoreOrSeller() throws Exception {
        start();
        run("join Steve", "join Alex", "hand Steve DIAMOND name=Shiny", "Steve /ah sell 1", "hand Steve STONE lore=Very_rare",
                "Steve /ah sell 1", "hand Alex EMERALD", "Alex /ah sell 1");
        // Search ignores case and matches the custom name, material, lore or seller; each term
        // finds exactly one listing, so slot 1 stays empty.
        for (String[] c : new String[][]{{"SHINY", "DIAMOND"}, {"stone", "STONE"}, {"rare", "STONE"}, {"alex", "EMERALD x1 \"Emerald\""}}) {
            String out = run("Steve /ah search " + c[0]);
            has(out, "(1/1)", "0: " + c[1]);
            lacks(out, "\n  1: ");
        }
        has(run("Steve /ah search"), "Usage: /ah search <text>");
    }

    @Test
    void showOpensMainMenuForPlayerFromConsoleOnly() throws Exception {
        start();
        run("join Steve");
        // The console can open the main menu for a named player; a player using /ah menu is
        // refused.
        has(run("/ah show Steve"), "[Steve] menu \"Auction House (1/1)\"");
        has(run("Steve /ah menu Steve"), "[Steve] AH » You do not have permission.");
    }

    @Test
    void rightClickShulkerShowsItsContents() throws Exception {
        start();
        run("join Steve", "join Alex", "hand Steve RED_SHULKER_BOX name=Loot contents=DIAMOND:3,AIR,STONE:10", "Steve /ah sell 20");
        // A right click on a shulker opens a 45-slot preview: contents in order with the AIR slot
        // left empty, back at 36, the box itself at 40.
        has(run("Alex /ah", "click Alex 0 RIGHT"), "menu \"Shulker box contents\" (45 slots)", "  0: DIAMOND x3\n  2: STONE x10\n",
                "  36: BARRIER x1 \"Back\"", "  40: RED_SHULKER_BOX x1 \"Loot\"");
        has(run("click Alex 36"), "menu \"Auction House (1/1)\"");
        // The preview also opens from the seller's own listings menu.
        has(run("Steve /ah selling", "click Steve 0 RIGHT"), "[Steve] menu \"Shulker box contents\"");
    }

    @Test
    void buttonsPageSortRefreshCurrencyAndSwitchMenus() throws Exception {
        start();
        run("join Steve");
        // 46 listings at 45 per page make two pages; newest first puts emerald, diamond and n43 to
        // n1 on page 1 and n0 on page 2.
        run(sellMany("Steve", 44, 50));
        run("hand Steve DIAMOND", "Steve /ah sell 10", "hand Steve EMERALD", "Steve /ah sell 90", "Steve /ah");
        has(run("click Steve 53"), "menu \"Auction House (2/2)\"", "  0: PAPER x1 \"n0\"");
        // Next on the last page stays there, and previous on the first page likewise.
        has(run("click Steve 53"), "menu \"Auction House (2/2)\"");
        has(run("click Steve 45", "click Steve 45"), "(1/2)", "0: EMERALD x1");
        // Sort cycles newest, oldest, cheapest, priciest, back to newest: oldest puts n0 first,
        // cheapest the diamond at 10, priciest the emerald at 90.
        has(run("click Steve 48"), "(sound) UI_BUTTON_CLICK 0.5 1.2", "48: CLOCK x1 \"Sorting: oldest\"", "0: PAPER x1 \"n0\"");
        has(run("click Steve 48"), "48: GOLD_NUGGET x1 \"Sorting: cheapest\"", "0: DIAMOND x1");
        has(run("click Steve 48"), "48: DIAMOND x1 \"Sorting: priciest\"", "0: EMERALD x1");
        has(run("click Steve 48"), "48: CLOCK x1 \"Sorting: newest\"", "0: EMERALD x1");
        // Refresh plays its own sound and reopens at page 1.
        has(run("click Steve 49"), "(sound) UI_BUTTON_CLICK 1.0 1.0", "menu \"Auction House (1/2)\"");
        // The currency button toggles between All and Vault.
        has(run("click Steve 50"), "50: EMERALD x1 \"Currency: Vault\"");
        has(run("click Steve 50"), "50: EMERALD x1 \"Currency: All\"");
        // Slots 46, 47 and 51 open listings, expired and sold; each sub-menu's button (49, then
        // 48) is clicked before moving on, and sold menu slot 11 leads back to the main menu.
        has(run("click Steve 46"), "menu \"Your listings (1/2)\"");
        has(run("click Steve 49", "click Steve 47"), "menu \"Expired items (1/1)\"");
        has(run("click Steve 48", "click Steve 51"), "menu \"Sold items\"");
        has(run("click Steve 11"), "menu \"Auction House (1/2)\"");
    }

    @Test
    void menuFilesGiveTitleSizeSlotsHeadsAndItemLore() throws Exception {
        // PlaceholderAPI is loaded so %player_name% in titles and names is filled in.
        start("PlaceholderAPI");
        set("gui/sold.yml", "rows", 8);
        set("gui/sold.yml", "title", "%player_name% sold");
        set("gui/sold.yml", "clear.slot", List.of(1, "x", "3"));
        set("gui/sold.yml", "odd.slot", "5");
        set("gui/sold.yml", "odd.material", "NOT_A_BLOCK");
        set("gui/sold.yml", "odd.name", "&bHi %player_name%");
        set("gui/sold.yml", "notch.slot", 6);
        set("gui/sold.yml", "notch.material", "PLAYER_HEAD");
        set("gui/sold.yml", "notch.head", "player:Notch");
        set("gui/sold.yml", "skin.slot", 7);
        set("gui/sold.yml", "skin.material", "PLAYER_HEAD");
        set("gui/sold.yml", "skin.head", "texture:abc123");
        set("gui/sold.yml", "sorting.slot", 8);
        set("gui/sold.yml", "nowhere.material", "DIAMOND");
        set("gui/preview.yml", "type", "HOPPER");
        set("gui/preview.yml", "item.slot", 2);
        set("gui/preview.yml", "main.slot", 4);
        // The edits to sold.yml and preview.yml take effect on this reload.
        run("join Steve", "/ah reload", "hand Steve DIAMOND 5 enchant=sharpness:5", "Steve /ah sell 7");
        String out = run("Steve /ah sold");
        // 8 rows are held to 54 slots; the "x" slot entry is skipped while "3" and "5" as text
        // work; an unknown material becomes STONE; "player:" and "texture:" heads resolve, the
        // bare id becoming a texture-server url; the sorting button gets its selection lore.
        has(out, "menu \"Steve sold\" (54 slots)", "  1: REDSTONE_BLOCK", "  3: REDSTONE_BLOCK", "  5: STONE x1 \"Hi Steve\"",
                "  6: PLAYER_HEAD x1 \"notch\" head=Notch", "  7: PLAYER_HEAD x1 \"skin\" skin=https://textures.minecraft.net/texture/abc123",
                "  8: STONE x1 \"sorting\" |   |  Currently selected:", "  11: BARRIER");
        // The item with no slot is not placed anywhere.
        lacks(out, "DIAMOND");
        // Listing lore lists enchantments under price, seller and time.
        has(run("Steve /ah selling"), "0: DIAMOND x5 \"Diamond\" |   |  Price: 7.00 |  Seller: Steve |  Time remaining: 23h",
                "|   | Enchants: |  - sharpness 5");
        set("gui/sold.yml", "rows", 0);
        // Zero rows gives one row of 9 slots, and the HOPPER preview has 5 slots with the contents
        // at 0 and the box at 2.
        has(run("/ah reload", "Steve /ah sold", "hand Steve SHULKER_BOX contents=STONE", "Steve /ah sell 1", "Steve /ah",
                "click Steve 0 RIGHT"), "menu \"Steve sold\" (9 slots)", "menu \"Shulker box contents\" (5 slots)\n  0: STONE x1\n  2: SHULKER_BOX");
    }
}
