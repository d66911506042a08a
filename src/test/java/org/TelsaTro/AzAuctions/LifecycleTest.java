/*
 * Starts, stops and restarts the plugin to check enable output, the default files written,
 * reloading, the language fallback order and storage that outlasts a restart in both YAML and
 * SQLite modes. Unreadable stored listings are corrupted by hand between a stop and a start, and a
 * failing save is forced by putting a directory where the YAML data file should be.
 */
package org.TelsaTro.AzAuctions;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class LifecycleTest extends Host {

    @Test
    void enableWritesDefaultsHooksAndRegistersThenDisableClosesStorage() throws Exception {
        // No extras means no economy hook, so the plugin reports FREE mode.
        String out = start();
        has(out, "AzAuctions ✔ ENABLED", "Version: 1.0.0", "FREE mode");
        // Every bundled config, language and menu file, plus the YAML data file, exists after the
        // first enable.
        for (String f : new String[]{"config.yml", "messages.yml", "discord.yml", "data/auctions.yml", "lang/ar_SA.yml",
                "lang/de_DE.yml", "lang/en_US.yml", "lang/es_ES.yml", "lang/fr_FR.yml", "lang/it_IT.yml", "lang/pt_BR.yml",
                "lang/ru_RU.yml", "lang/tr_TR.yml", "lang/zh_CN.yml", "gui/main-gui.yml", "gui/my-items.yml", "gui/sold.yml",
                "gui/expired.yml", "gui/confirm.yml", "gui/preview.yml", "gui/admin-removel.yml"}) {
            assertTrue(Files.exists(data(f)), f);
        }
        // A sign whose text is the plugin tag opens the main menu, as /ah does.
        has(run("join Steve", "Steve /ah", "Steve /ahadmin gui", "sign Steve [AzAuctions]"),
                "[Steve] menu \"Auction House (1/1)\"", "You do not have permission.", "[Steve] menu \"Auction House (1/1)\"");
        has(stop(), "AzAuctions ✘ DISABLED");
        // Starting again with Vault present hooks the economy.
        has(start("Vault"), "Hooked Vault economy: StandInEconomy");
    }

    @Test
    void reloadNeedsAdminAndRereadsConfigLanguageMenusAndEconomy() throws Exception {
        start();
        run("join Steve", "join Alex op");
        // /ah reload needs admin rights; a plain player is refused.
        has(run("Steve /ah reload"), "[Steve] AH » You do not have permission.");
        // Both edits come before the reload; the German reply and the new menu title show it
        // reread them.
        config("language", "de_DE");
        set("gui/main-gui.yml", "title", "Changed");
        has(run("Alex /ah reload", "Alex /ah"), "FREE mode", "[Alex] AH » AzAuctions wurde neu geladen.", "menu \"Changed\"");
    }

    @Test
    void languageFileThenMessagesThenEnglish() throws Exception {
        config("language", "de_DE");
        start();
        has(run("join Steve", "Steve /ah sell"), "Nutzung: /ah sell <preis>");
        set("lang/de_DE.yml", "errors.empty-hand", null);
        has(run("/ah reload", "Steve /ah sell 5"), "[Steve] AH » Hold the item you want to sell.");
        config("language", "xx_XX");
        // An unknown language file is warned about at start and English is used instead.
        has(restart(), "Language file not found: xx_XX.yml (falling back to en_US)");
        has(run("join Steve", "Steve /ah sell"), "[Steve] AH » Usage: /ah sell <price>");
    }

    @ParameterizedTest
    @ValueSource(strings = {"YAML", "SQLITE"})
    void storageKeepsListingsExpiredAndSalesAcrossRestart(String mode) throws Exception {
        config("storage.mode", mode);
        start();
        // Diamond and stone are cancelled into expired, emerald and apple are listed, and the
        // buyer takes slot 0, the newest listing, the apple; so after restart the market holds
        // only the emerald, expired holds diamond and stone, and the history holds the apple sale.
        run("join Steve", "join Alex", "hand Steve DIAMOND 3 name=Kept enchant=sharpness:5", "Steve /ah sell 10",
                "hand Steve STONE 7", "Steve /ah sell 20", "Steve /ah cancel", "hand Steve EMERALD", "Steve /ah sell 30",
                "hand Steve APPLE", "Steve /ah sell 40", "Alex /ah", "click Alex 0", "click Alex 11");
        assertTrue(Files.exists(data(mode.equals("YAML") ? "data/auctions.yml" : "data/auctions.db")));
        restart();
        String out = run("join Steve", "join Alex", "Alex /ah", "Steve /ah expired");
        // The enchantment and custom name survive the restart.
        has(out, "0: EMERALD x1 \"Emerald\" |   |  Price: 30.00 |  Seller: Steve", "1: DIAMOND x3 \"Kept\"", "enchant=sharpness:5", "0: STONE x7");
        lacks(out, "APPLE");
        has(run("Steve /ah sold", "click Steve 15"), "Your sale history was cleared.");
        has(run("Steve /ah return", "inv Steve"), "2 expired item(s) returned.", "DIAMOND x3 \"Kept\" enchant=sharpness:5", "STONE x7");
    }

    @ParameterizedTest
    @ValueSource(strings = {"YAML", "SQLITE"})
    void anUnreadableListingIsLoggedAndSkipped(String mode) throws Exception {
        config("storage.mode", mode);
        start();
        run("join Steve", "hand Steve DIAMOND 5", "Steve /ah sell 10", "hand Steve STONE", "Steve /ah sell 20");
        stop();
        if (mode.equals("YAML")) {
            String yml = read("data/auctions.yml");
            // The last listing's seller line belongs to the stone at price 20; an invalid seller
            // makes it unreadable.
            int at = yml.lastIndexOf("seller: ");
            Files.writeString(data("data/auctions.yml"), yml.substring(0, at) + "seller: x" + yml.substring(yml.indexOf('\n', at)));
        } else {
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + data("data/auctions.db"))) {
                // SQLite mode gets the same corruption through the active table.
                c.createStatement().executeUpdate("UPDATE active SET seller = 'x' WHERE price = 20");
            }
        }
        start();
        // The bad listing is skipped with a warning while the diamond still loads.
        has(run("join Steve", "Steve /ah"), "WARNING: Skipping unreadable listing", "0: DIAMOND x5");
    }

    @Test
    void aFailedYamlWriteIsLogged() throws Exception {
        start();
        Files.delete(data("data/auctions.yml"));
        // A directory in place of the data file makes the next save fail, which is logged as
        // SEVERE.
        Files.createDirectory(data("data/auctions.yml"));
        has(run("join Steve", "hand Steve DIAMOND", "Steve /ah sell 10"), "SEVERE: Could not save");
    }
}
