// Stand-in for the Minecraft server (not the real API): holds players, commands, plugins and the
// scheduler, and prints what players and the console would see.
package org.bukkit;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<UUID, Player> known = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(PrintStream out) {
        this.out = out;
    }

    public String getName() {
        return "StandIn";
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    public void addPlayer(Player p) {
        known.put(p.getUniqueId(), p);
    }

    public Collection<Player> getOnlinePlayers() {
        return known.values().stream().filter(Player::isOnline).toList();
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = known.get(id);
        if (p != null) return p;
        return new OfflinePlayer() {
            public UUID getUniqueId() { return id; }
            public String getName() { return null; }
            public boolean isOnline() { return false; }
        };
    }

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** A permission's plugin.yml default: true, false, op or not op. */
    public void setPermissionDefault(String permission, String def) {
        permissionDefaults.put(permission, def);
    }

    public boolean permits(String permission, boolean op) {
        // A permission with no recorded default is refused to everyone here, whereas Bukkit gives
        // an unregistered permission the op default, so operators would pass.
        String def = permissionDefaults.getOrDefault(permission, "false").toLowerCase(Locale.ROOT);
        return switch (def) {
            case "true" -> true;
            case "op" -> op;
            case "not op", "!op" -> !op;
            default -> false;
        };
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand cmd = getCommand(words[0]);
        if (cmd == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        try {
            return cmd.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            printError("command /" + commandLine, e);
            return false;
        }
    }

    public void printError(String where, Throwable error) {
        print("[server] error in " + where + ": " + error);
        for (StackTraceElement e : error.getStackTrace()) print("[server]     at " + e);
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand cmd = getCommand(words[0]);
        if (cmd == null) return List.of();
        String[] args = words.length > 1 ? Arrays.copyOfRange(words, 1, words.length) : new String[]{""};
        return cmd.tabComplete(sender, words[0], args);
    }
}
