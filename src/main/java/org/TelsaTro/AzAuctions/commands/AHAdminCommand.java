/*
 * Handles the admin command. After a permission check, the gui subcommand opens the auction menu
 * for the calling player with admin mode switched on. It works on the view and session map handed
 * in by AHCommand, so the session it edits is the same one the player menus and the inventory
 * listener use.
 */
package org.TelsaTro.AzAuctions.commands;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.TelsaTro.AzAuctions.AzAuctions;
import org.TelsaTro.AzAuctions.gui.GuiSession;
import org.TelsaTro.AzAuctions.gui.GuiView;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class AHAdminCommand implements CommandExecutor, TabCompleter {
    private final AzAuctions plugin;
    private final GuiView view;
    private final Map<UUID, GuiSession> sessions;

    public AHAdminCommand(AzAuctions plugin, GuiView view, Map<UUID, GuiSession> sessions) {
        this.plugin = plugin;
        this.view = view;
        this.sessions = sessions;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before the arguments, so a sender without it sees no-permission
        // even for a bad subcommand.
        if (!sender.hasPermission("azauctions.admin")) {
            sender.sendMessage(plugin.lang().msg("no-permission"));
            return true;
        }
        if (args.length == 0) {
            sender.sendMessage(plugin.lang().msg("usage.ahadmin"));
            return true;
        }
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("gui")) {
            if (sender instanceof Player p) {
                // Reuses the player's session or creates one, then resets the menu, page and
                // filter so an earlier search or page does not carry into admin mode.
                GuiSession s = sessions.computeIfAbsent(p.getUniqueId(), id -> new GuiSession(id, "main"));
                s.menu = "main";
                s.page = 1;
                s.searchFilter = null;
                // adminMode stays true until AHCommand.openMenu resets it when the player next
                // opens a normal menu.
                s.adminMode = true;
                view.open(p, s);
                return true;
            } else {
                sender.sendMessage(plugin.lang().msg("player-only"));
                return true;
            }
        }
        sender.sendMessage(plugin.lang().msg("usage.ahadmin"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggests only for the first argument and only to permitted senders.
        if (args.length == 1 && sender.hasPermission("azauctions.admin")) {
            // The typed text is lower-cased first, so "G" still suggests gui.
            if ("gui".startsWith(args[0].toLowerCase(Locale.ROOT))) return Collections.singletonList("gui");
        }
        return Collections.emptyList();
    }
}
