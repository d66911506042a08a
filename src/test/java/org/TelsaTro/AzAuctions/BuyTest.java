/*
 * Drives purchases through typed console lines: a buyer opens the main menu, clicks a listing to
 * reach a confirm menu, then clicks its confirm slot (11) or cancel slot (15). Each test checks
 * the printed money changes, messages and menus, and sometimes the log and data files the plugin
 * writes. Settings are edited with config or set and only take effect at start or after /ah
 * reload, so each edit has to come before the reload that should pick it up.
 */
package org.TelsaTro.AzAuctions;

import java.util.List;

import org.junit.jupiter.api.Test;

class BuyTest extends Host {

    @Test
    void buyConfirmChargesPaysLessCappedTaxGivesItemAndRecords() throws Exception {
        // Tax is 10% of the sale price but at most 5.00: on a 100.00 sale 10% is 10.00, capped to
        // 5.00, so the seller receives 95.00.
        config("auction.tax.percent", 10.0);
        config("auction.tax.cap", 5.0);
        start("Vault");
        // The buyer starts with 300, enough for the 100 listing; the seller starts with nothing,
        // so the seller's balance after the sale is exactly their share.
        run("join Steve", "join Alex", "money Alex 300", "hand Steve DIAMOND 5 name=Shiny", "Steve /ah sell 100", "Alex /ah");
        // Slot 0 holds the only listing; clicking it opens the confirm menu with the button at 11
        // and the item shown at 13.
        has(run("click Alex 0"), "menu \"Confirm\"", "11: LIME_STAINED_GLASS_PANE x1 \"Confirm\" | Shiny | Price: 100.00 | Seller: Steve",
                "13: DIAMOND x5 \"Shiny\"");
        String out = run("click Alex 11", "inv Alex");
        // The buyer pays the full 100 (300 to 200), while the tax only comes off the seller's
        // share.
        has(out, "[money] Alex -100.00 = 200.00", "[money] Steve +95.00 = 95.00",
                "[Alex] AH » You bought the item for 100.00 from Steve.", "menu \"Auction House (1/1)\"", "inventory:\n  0: DIAMOND x5 \"Shiny\"");
        has(read("transactions.log"), "BOUGHT Alex 5x Shiny from Steve for 100.00");
        // After the sale the YAML store holds a record with the buyer's name.
        has(read("data/auctions.yml"), "buyerName: Alex", "price: 100.0");
        // With the cap at 0 the full 10% is taken: the seller gets 90.00 on the second 100 sale,
        // going from 95.00 to 185.00.
        config("auction.tax.cap", 0.0);
        has(run("/ah reload", "hand Steve STONE", "Steve /ah sell 100", "Alex /ah", "click Alex 0", "click Alex 11"),
                "[money] Steve +90.00 = 185.00");
    }

    @Test
    void buyRefusalsAndCancel() throws Exception {
        start("Vault");
        // The buyer holds only 50 against a 100 price, and the seller also opens the confirm menu
        // on their own listing.
        run("join Steve", "join Alex", "money Alex 50", "hand Steve DIAMOND", "Steve /ah sell 100", "Steve /ah", "click Steve 0");
        has(run("click Steve 11"), "You cannot buy your own listing.");
        run("Alex /ah", "click Alex 0");
        has(run("click Alex 11"), "You do not have enough money.");
        // Cancel (slot 15) goes back to the main menu and leaves the listing in place.
        has(run("click Alex 15"), "[Alex] menu \"Auction House (1/1)\"", "0: DIAMOND");
        // The buyer can now pay and has the confirm menu open, but the seller cancels the listing
        // first, so the later confirm hits a listing that is gone.
        run("money Alex 500", "click Alex 0", "Steve /ah cancel");
        String out = run("click Alex 11");
        has(out, "That listing is no longer available.");
        // A refused buy moves no money.
        lacks(out, "[money]");
    }

    @Test
    void requireVaultRefusesBuyingWithoutEconomyAndFreeModeChargesNothing() throws Exception {
        // With no economy hooked the plugin runs free: buying succeeds and nothing is charged.
        start();
        run("join Steve", "join Alex", "hand Steve DIAMOND", "Steve /ah sell 100");
        String out = run("Alex /ah", "click Alex 0", "click Alex 11", "inv Alex");
        has(out, "You bought the item for 100.00 from Steve.", "0: DIAMOND x1");
        lacks(out, "[money]");
        run("hand Steve DIAMOND", "Steve /ah sell 100", "Alex /ah", "click Alex 0");
        // The confirm menu opened before the reload still takes the click, but with require-vault
        // on and no economy the buy is refused.
        config("economy.require-vault", true);
        has(run("/ah reload", "click Alex 11"), "The auction house needs an economy (Vault).");
    }

    @Test
    void boughtItemIsDroppedWhenItDoesNotFit() throws Exception {
        start();
        run("join Steve", "join Alex", "hand Alex DIAMOND", "Alex /ah sell 5");
        // The buyer lists 36 papers, cancels them and takes them all back, filling the 36
        // inventory slots, so only the diamond is left on the market at slot 0.
        run(sellMany("Steve", 36, 1));
        run("Steve /ah cancel", "Steve /ah return");
        has(run("Steve /ah", "click Steve 0", "click Steve 11"), "[world] dropped at Steve: DIAMOND x1");
        // With drop-unclaimed off, a bought item that does not fit goes to the buyer's expired
        // list instead of the ground.
        config("auction.drop-unclaimed", false);
        run("/ah reload", "hand Alex EMERALD", "Alex /ah sell 5", "Steve /ah", "click Steve 0", "click Steve 11");
        has(run("Steve /ah expired"), "0: EMERALD x1");
    }

    @Test
    void adminRemovalButtonsDeleteOrReturnSilentlyOrNotifying() throws Exception {
        start();
        run("join Steve", "join Alex op");
        // Four papers n0 to n3; the default newest-first order puts n3 at slot 0.
        run(sellMany("Steve", 4, 1));
        // Tab completion on /ahadmin gives nothing to a non-op and "gui" to an op.
        has(run("Steve /ahadmin gui", "tab Steve /ahadmin g", "tab Alex /ahadmin g"), "You do not have permission.",
                "[Steve] (tab) \n", "[Alex] (tab) gui");
        set("gui/admin-removel.yml", "back.slot", 22);
        set("gui/admin-removel.yml", "back.actions", List.of("[MENU] main"));
        // Slot 22 of the removal menu is set up as a back button; clicking it opens a menu but
        // removes nothing.
        String back = run("/ah reload", "Alex /ahadmin gui", "click Alex 0", "click Alex 22");
        has(back, "menu \"Remove listing\"", "22: STONE x1 \"back\"");
        lacks(back, "The listing was removed.");
        run("Alex /ahadmin gui");
        // Slot 10 deletes n3 without telling the seller, slot 11 deletes n2 and tells them;
        // neither item reaches the seller's inventory.
        String removed = run("click Alex 0", "click Alex 10", "click Alex 0", "click Alex 11", "inv Steve");
        has(removed, "menu \"Remove listing\"", "[Steve] AH » An admin removed your listing of n2.", "[Steve] inventory:");
        lacks(removed, "n3.", "inventory:\n  ");
        // Slot 15 returns n1 without a message; slot 16 returns n0 after the seller has quit, so
        // no cancel notice reaches them.
        String returned = run("click Alex 0", "click Alex 15", "quit Steve", "click Alex 0", "click Alex 16");
        has(returned, "The listing was removed.");
        lacks(returned, "An admin cancelled");
        // On rejoining, n1 is in the seller's inventory and n0, returned while offline, is in the
        // expired list.
        has(run("join Steve", "inv Steve", "Steve /ah expired"), "0: PAPER x1 \"n1\"", "0: PAPER x1 \"n0\"");
        run("hand Steve DIAMOND", "Steve /ah sell 5", "Alex /ah", "click Alex 0");
        // An op's middle click on the confirm menu's slot 11 leads to the removal menu, where slot
        // 16 returns the item and tells the online seller.
        has(run("click Alex 11 MIDDLE", "click Alex 16"), "menu \"Remove listing\"",
                "[Steve] AH » An admin cancelled your listing of Diamond; the item was returned.");
    }
}
