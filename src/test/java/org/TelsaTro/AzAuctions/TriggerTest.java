/*
 * Checks four behaviours through scripted server commands and their printed output. The first is
 * which sign, block and entity clicks open the auction menu, and how /ah reload changes that. The
 * second is that a listing past its duration goes from the active listings to its seller's expired
 * menu on the cleanup timer. The third is that a listing is still in the main menu when SQLite
 * refuses inserts into the expired table. The last is that %player_name% in a menu title is shown
 * as typed.
 */
package org.TelsaTro.AzAuctions;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

class TriggerTest extends Host {

    @Test
    void signNamedBlockAndNamedEntityOpenTheMenu() throws Exception {
        start();
        run("join Steve");
        // The two block names differ only in letter case, and the sign line starts with a colour
        // code, yet each of these four clicks opens the one-page menu.
        for (String click : new String[]{"sign Steve §a[azauctions]", "block Steve CHEST Auction House", "block Steve RED_SHULKER_BOX auction house",
                "entity Steve Auctioneer"}) {
            has(run(click), "[Steve] menu \"Auction House (1/1)\"");
        }
        // Each differs from a working click in one way: other sign text, a DIRT block with a
        // matching name, a BARREL named otherwise, or an entity with another name.
        for (String click : new String[]{"sign Steve hello", "block Steve DIRT Auction House", "block Steve BARREL Shop", "entity Steve Bob"}) {
            lacks(run(click), "menu");
        }
        // With the type list emptied, the DIRT block that failed above opens the menu after the
        // reload, while the Auctioneer entity no longer does.
        config("open-triggers.named-block-entities.types", List.of());
        config("open-triggers.named-entities.enabled", false);
        run("/ah reload");
        has(run("block Steve DIRT Auction House"), "menu");
        lacks(run("entity Steve Auctioneer"), "menu");
    }

    @Test
    void listingsPastTheirDurationMoveToExpiredOnTheTimer() throws Exception {
        // A duration of 1 and a one-second cleanup interval mean the later wait of 2.5 spans more
        // than two timer intervals.
        config("auction.default-duration", 1);
        config("auction.cleanup-interval-seconds", 1);
        start();
        run("join Steve", "join Alex op", "hand Steve DIAMOND 5", "Steve /ah sell 10", "hand Alex EMERALD", "Alex /ah ulist 5");
        // The first slot printed after the header is 45, so slots 0 to 44 are empty and nothing
        // has expired yet.
        has(run("Steve /ah expired"), "menu \"Expired items (1/1)\" (54 slots)\n  45:");
        String out = run("wait 2.5", "Steve /ah expired", "Steve /ah");
        has(out, "0: DIAMOND x5", "0: EMERALD x1");
        // Neither the expired menu nor the main menu still shows Steve as a seller.
        lacks(out, "Seller: Steve");
    }

    @Test
    void aListingTheExpiredTableRefusesStaysActive() throws Exception {
        config("storage.mode", "SQLITE");
        config("auction.default-duration", 1);
        config("auction.cleanup-interval-seconds", 1);
        start();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + data("data/auctions.db"))) {
            // The trigger aborts every insert into the expired table, so no expired listing can be
            // written there.
            c.createStatement().execute("CREATE TRIGGER refuse BEFORE INSERT ON expired BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        }
        // After the wait, /ah cancel reports nothing cancelled, and the diamond is still in slot 0
        // of the main menu.
        has(run("join Steve", "hand Steve DIAMOND 5", "Steve /ah sell 10", "wait 2.5", "Steve /ah cancel", "Steve /ah"),
                "0 listing(s) cancelled", "0: DIAMOND x5");
    }

    @Test
    void placeholderApiTextIsLeftAloneWithoutIt() throws Exception {
        start();
        set("gui/sold.yml", "title", "%player_name% sold");
        has(run("join Steve", "/ah reload", "Steve /ah sold"), "menu \"%player_name% sold\"");
    }
}
