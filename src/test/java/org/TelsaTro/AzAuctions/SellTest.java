/*
 * Covers listing from the hand: the announcement and log, each refusal case, inclusive price
 * bounds, the restriction rule kinds, the listing fee with and without a confirm menu, and admin
 * server listings that copy the held item and sell a set number of times or without end. Money is
 * tracked through the printed balance lines, and each setting is edited before the start or reload
 * that applies it.
 */
package org.TelsaTro.AzAuctions;

import java.util.List;

import org.junit.jupiter.api.Test;

class SellTest extends Host {

    @Test
    void sellListsHeldItemAnnouncesAndLogs() throws Exception {
        start();
        String out = run("join Steve", "join Alex", "hand Steve DIAMOND 5", "Steve /ah sell 100", "inv Steve", "Alex /ah");
        // A listing is announced in chat and on the action bar, and the hand is emptied, so the
        // inventory prints empty.
        has(out, "[broadcast] Steve selling 5 of Diamond for 100.00$! (ah!)",
                "[Alex] (action bar) Steve selling 5 of Diamond for 100.00$! (ah!)",
                "[Steve] AH » Your item is listed for 100.00.\n[Steve] inventory:\n[Alex] menu",
                "0: DIAMOND x5 \"Diamond\"");
        // Each listing writes a LISTED line to transactions.log.
        has(read("transactions.log"), "LISTED Steve 5x Diamond for 100.00");
    }

    @Test
    void sellRefusals() throws Exception {
        // require-vault with no economy refuses selling outright.
        config("economy.require-vault", true);
        start();
        has(run("join Steve", "hand Steve DIAMOND", "Steve /ah sell 10"), "The auction house needs an economy (Vault).");
        config("economy.require-vault", false);
        run("/ah reload");
        // Refused in turn: no price, a non-number, an empty hand, and the console.
        has(run("Steve /ah sell", "Steve /ah sell ten", "hand Steve AIR", "Steve /ah sell 10", "/ah sell 10"),
                "Usage: /ah sell <price>", "That is not a valid price.", "Hold the item you want to sell.",
                "[console] AH » Only players can do that.");
        // NaN parses as a number yet is refused as a price.
        has(run("hand Steve DIAMOND", "Steve /ah sell NaN"), "That is not a valid price.");
        // None of the refused attempts stored an active listing.
        lacks(read("data/auctions.yml"), "active");
    }

    @Test
    void priceBoundsAreInclusive() throws Exception {
        // Both bounds are inclusive: 1.99 and 50.01 are refused, 2 and 50 accepted.
        config("auction.min-price", 2.0);
        config("auction.max-price", 50.0);
        start();
        String out = run("join Steve", "hand Steve DIAMOND", "Steve /ah sell 1.99", "Steve /ah sell 50.01",
                "Steve /ah sell 2", "hand Steve DIAMOND", "Steve /ah sell 50");
        has(out, "The price must be at least 2.0.", "The price must be at most 50.0.",
                "listed for 2.00.", "listed for 50.00.");
    }

    @Test
    void restrictionRulesOfEachKindSkippingBlankAndBadRules() throws Exception {
        // A blank rule and one with a bad regex are skipped and the rest still apply; "x" as a
        // model number is ignored.
        config("restrictions.rules", List.of(" ", "name-regex:regex: [unclosed", "type: bedrock",
                "lore-contains: soul bound", "name-regex:regex: ^Cursed", "custom_model_data: 7", "custom_model_data: x"));
        start();
        run("join Steve");
        // Lore lines joined with spaces read "Has soul bound to you", which contains "soul bound";
        // the type rule matches despite its lower case.
        for (String refused : new String[]{"BEDROCK", "DIAMOND lore=Has_soul lore=bound_to_you", "DIAMOND name=Cursed_blade", "DIAMOND model=7"}) {
            has(run("hand Steve " + refused, "Steve /ah sell 5"), "This item cannot be sold here.");
        }
        // ^Cursed only matches at the start, so "Not Cursed" passes, and model 8 differs from 7.
        for (String allowed : new String[]{"DIAMOND", "DIAMOND name=Not_Cursed", "DIAMOND model=8"}) {
            has(run("hand Steve " + allowed, "Steve /ah sell 5"), "Your item is listed");
        }
        config("restrictions.enabled", false);
        // With restrictions off even bedrock is listed.
        has(run("/ah reload", "hand Steve BEDROCK", "Steve /ah sell 5"), "Your item is listed");
    }

    @Test
    void sellWithFeeConfirmChargesAndListsCancelOrNoMoneyGivesItemBack() throws Exception {
        // Fee is flat plus percent: 5 + 10% of 50 = 10.00, shown on the confirm menu before
        // charging.
        config("auction.fee.flat", 5.0);
        config("auction.fee.percent", 10.0);
        start("Vault");
        run("join Steve", "money Steve 100", "hand Steve DIAMOND 4");
        has(run("Steve /ah sell 50"), "menu \"Confirm\"", "Price: 50.00 | Listing fee: 10.00");
        has(run("click Steve 11"), "[money] Steve -10.00 = 90.00", "[broadcast] Steve selling 4 of Diamond",
                "Your item is listed for 50.00.", "menu \"Auction House (1/1)\"", "0: DIAMOND x4");
        // Cancelling the fee menu (slot 15) gives the stone back and charges nothing.
        has(run("hand Steve STONE 3", "Steve /ah sell 50", "click Steve 15", "inv Steve"), "inventory:\n  0: STONE x3");
        // A balance of 1 cannot cover the 10.00 fee: the stone returns to the inventory and is not
        // listed.
        String out = run("money Steve 1", "Steve /ah sell 50", "click Steve 11", "inv Steve", "Steve /ah selling");
        has(out, "You do not have enough money.", "inventory:\n  0: STONE x3", "Your listings");
        lacks(out, "[money] Steve -", "STONE x3 \"Stone\"");
        config("auction.fee.confirm-menu", false);
        // With the confirm menu off the fee is charged as soon as the sell command runs.
        has(run("/ah reload", "money Steve 100", "hand Steve DIAMOND", "Steve /ah sell 50"), "[money] Steve -10.00 = 90.00",
                "Your item is listed for 50.00.");
    }

    @Test
    void serverListingsCopyTheItemAndSellCountTimesOrWithoutEnd() throws Exception {
        start("Vault");
        run("join Steve", "join Alex op", "money Steve 100", "hand Alex EMERALD 2", "hand Steve EMERALD");
        // Server listings need permission.
        has(run("Steve /ah list 10"), "You do not have permission.");
        has(run("Alex /ah list NaN"), "That is not a valid price.");
        // list price count: the item is copied, not taken, so the admin still holds 2 emeralds,
        // and it can be bought twice.
        has(run("Alex /ah list 10 2", "inv Alex"), "[broadcast] Server selling 2 of Emerald", "0: EMERALD x2\n");
        String buy = run("Steve /ah", "click Steve 0", "click Steve 11");
        has(buy, "Seller: Server", "Time remaining: 0s", "You bought the item for 10.00 from Server.");
        // After the first buy the server listing is still on the market.
        has(buy.substring(buy.lastIndexOf("menu")), "0: EMERALD x2 \"Emerald\"");
        buy = run("click Steve 0", "click Steve 11");
        has(buy, "You bought the item for 10.00");
        // The second buy uses it up.
        lacks(buy.substring(buy.lastIndexOf("menu")), "EMERALD x2");
        // ulist never runs out: after two more buys at 1.00 it is still listed, and the buyer
        // holds 1 + 2 + 2 + 2 + 2 = 9 emeralds.
        run("Alex /ah ulist 1", "Steve /ah", "click Steve 0", "click Steve 11", "click Steve 0", "click Steve 11");
        has(run("Steve /ah", "inv Steve"), "0: EMERALD x2 \"Emerald\" |   |  Price: 1.00", "EMERALD x9");
    }
}
