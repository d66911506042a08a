/*
 * Runs the auction plugin's startup and shutdown. On enable it copies the default config, message,
 * language and GUI files into the data folder, then builds the scheduler and the language,
 * economy, storage, log, GUI and discord managers in that order, exposing each through an accessor
 * and the static get(). The player and admin commands are then wired up, sharing one view and one
 * session map, and a repeating async task expires auctions. reloadAll re-reads the config-driven
 * managers, and onDisable shuts storage down.
 */
package org.TelsaTro.AzAuctions;

import java.io.File;
import java.util.Locale;

import org.TelsaTro.AzAuctions.commands.AHAdminCommand;
import org.TelsaTro.AzAuctions.commands.AHCommand;
import org.TelsaTro.AzAuctions.gui.GuiManager;
import org.TelsaTro.AzAuctions.i18n.LangManager;
import org.TelsaTro.AzAuctions.listeners.InteractListener;
import org.TelsaTro.AzAuctions.storage.SqliteStorage;
import org.TelsaTro.AzAuctions.storage.Storage;
import org.TelsaTro.AzAuctions.storage.YamlStorage;
import org.TelsaTro.AzAuctions.util.AzLogger;
import org.TelsaTro.AzAuctions.util.DiscordManager;
import org.TelsaTro.AzAuctions.util.EconomyHook;
import org.TelsaTro.AzAuctions.util.Scheduler;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class AzAuctions extends JavaPlugin {

    /**
     * Set at the start of onEnable and never cleared here, so get() returns null before the first
     * enable.
     */
    private static AzAuctions instance;

    private LangManager lang;
    private GuiManager guiManager;
    private Storage storage;
    private DiscordManager discord;
    private EconomyHook economy;
    private Scheduler scheduler;
    private AzLogger txLogger;

    public static AzAuctions get() {
        return instance;
    }

    public LangManager lang() {
        return lang;
    }

    public GuiManager gui() {
        return guiManager;
    }

    public DiscordManager discord() {
        return discord;
    }

    public Storage storage() {
        return storage;
    }

    public EconomyHook economy() {
        return economy;
    }

    public Scheduler scheduler() {
        return scheduler;
    }

    public AzLogger txLogger() {
        return txLogger;
    }

    @Override
    public void onEnable() {
        instance = this;

        printBanner(true);

        // Resources are copied out before any manager is built, so each reload below finds its
        // files on disk.
        saveDefaultConfig();
        saveResource("messages.yml", false);
        saveResource("discord.yml", false);
        saveLangFilesIfMissing();
        saveGuiFilesIfMissing();

        // Created first; the expiry timer at the end of this method runs through it.
        this.scheduler = Scheduler.create(this);

        this.lang = new LangManager(this);
        this.lang.reload();

        this.economy = new EconomyHook(this);
        this.economy.hook();

        // init runs before the commands are registered, so no command reaches storage before it is
        // ready.
        this.storage = createStorage();
        this.storage.init();

        this.txLogger = new AzLogger(new File(getDataFolder(), "transactions.log"));

        this.guiManager = new GuiManager(this);
        this.guiManager.reload();

        this.discord = new DiscordManager(this);
        this.discord.reload();

        AHCommand ah = new AHCommand(this);
        // getCommand returns null for a command not declared in the plugin descriptor, so both ah
        // and ahadmin must be declared there.
        getCommand("ah").setExecutor(ah);
        getCommand("ah").setTabCompleter(ah);

        // The admin command gets the same view and session map as the player command, so both edit
        // one session per player.
        AHAdminCommand ahAdmin = new AHAdminCommand(this, ah.view(), ah.sessions());
        getCommand("ahadmin").setExecutor(ahAdmin);
        getCommand("ahadmin").setTabCompleter(ahAdmin);

        // The inventory listener is built inside AHCommand and shares its view and sessions; menu
        // clicks reach it only once it is registered here.
        Bukkit.getPluginManager().registerEvents(ah.inventoryListener(), this);
        Bukkit.getPluginManager().registerEvents(new InteractListener(this), this);

        // Seconds become ticks at 20 per second, with a floor of one second: the default 300 gives
        // 6000 ticks, while 0 or a negative value gives 20.
        long intervalTicks = Math.max(20L, getConfig().getLong("auction.cleanup-interval-seconds", 300L) * 20L);
        // Runs off the main thread after an initial delay equal to the interval; any exception
        // from a pass is discarded without logging.
        this.scheduler.runTimerAsync(() -> {
            try {
                storage.expireAuctions();
            } catch (Exception ignored) {
            }
        }, intervalTicks, intervalTicks);
    }

    @Override
    public void onDisable() {
        // storage is null if onEnable stopped before creating it; shutdown errors are swallowed so
        // the banner still prints.
        try {
            if (storage != null) storage.shutdown();
        } catch (Exception ignored) {
        }
        printBanner(false);
    }

    /**
     * Storage is reloaded in place rather than recreated, so a changed storage.mode or cleanup
     * interval only takes effect at the next enable.
     */
    public void reloadAll() {
        reloadConfig();
        lang.reload();
        guiManager.reload();
        storage.reload();
        economy.hook();
    }

    private Storage createStorage() {
        // The mode is trimmed and upper-cased, so " sqlite " selects SqliteStorage; any other
        // value, including a typo, falls back to YamlStorage.
        String mode = getConfig().getString("storage.mode", "YAML").trim().toUpperCase(Locale.ROOT);
        if (mode.equals("SQLITE")) return new SqliteStorage(this);
        return new YamlStorage(this);
    }

    private void saveLangFilesIfMissing() {
        // Only absent files are copied, so edits made to a language file on disk survive restarts.
        String[] files = new String[]{"ar_SA", "de_DE", "en_US", "es_ES", "fr_FR", "it_IT", "pt_BR", "ru_RU", "tr_TR", "zh_CN"};
        for (String f : files) {
            String path = "lang/" + f + ".yml";
            File out = new File(getDataFolder(), path);
            if (!out.exists()) saveResource(path, false);
        }
    }

    private void saveGuiFilesIfMissing() {
        // Same rule as the language files: a GUI file already on disk is left untouched.
        String[] files = new String[]{"main-gui.yml", "my-items.yml", "sold.yml", "expired.yml", "confirm.yml", "preview.yml", "admin-removel.yml"};
        for (String f : files) {
            String path = "gui/" + f;
            File out = new File(getDataFolder(), path);
            if (!out.exists()) saveResource(path, false);
        }
    }

    /**
     * Sends nine framed lines to the console; the padding after the version and server name is
     * fixed, so longer values push the right border out of line.
     */
    private void printBanner(boolean enabled) {
        String c = "\u00a7x\u00a7F\u00a7F\u00a78\u00a76\u00a70\u00a70";
        String line1 = c + "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557";
        String line2 = c + "\u2551  \u00a7fAzAuctions " + (enabled ? "\u00a7a\u2714 ENABLED" : "\u00a7c\u2718 DISABLED") + c + "               \u2551";
        String line3 = c + "\u2551                                      \u2551";
        String line4 = c + "\u2551  \u00a7fAuthor: \u00a7dPluginAuthor" + c + "                     \u2551";
        String line5 = c + "\u2551  \u00a7fVersion: \u00a7b" + getDescription().getVersion() + c + "                    \u2551";
        String line6 = c + "\u2551  \u00a7fServer: \u00a7e" + Bukkit.getServer().getName() + c + "                    \u2551";
        String line7 = c + "\u2551                                      \u2551";
        String line8 = c + "\u2551  \u00a7fMade By PluginAuthor!" + c + "                   \u2551";
        String line9 = c + "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d";
        getServer().getConsoleSender().sendMessage(line1);
        getServer().getConsoleSender().sendMessage(line2);
        getServer().getConsoleSender().sendMessage(line3);
        getServer().getConsoleSender().sendMessage(line4);
        getServer().getConsoleSender().sendMessage(line5);
        getServer().getConsoleSender().sendMessage(line6);
        getServer().getConsoleSender().sendMessage(line7);
        getServer().getConsoleSender().sendMessage(line8);
        getServer().getConsoleSender().sendMessage(line9);
    }
}
