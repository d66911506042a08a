// Stand-in for the Bukkit API (not the real one): an online player.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender, OfflinePlayer, HumanEntity {
    PlayerInventory getInventory();

    void openInventory(Inventory inventory);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Location getLocation();

    World getWorld();

    default Spigot spigot() {
        return new Spigot(this);
    }

    /** Messages of other kinds than chat; the stand-in prints them. */
    class Spigot {
        private final Player player;

        public Spigot(Player player) {
            this.player = player;
        }

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = ChatColor.stripColor(TextComponent.toLegacyText(components));
            // The stub prints the text with its message type to the server output; in Bukkit the
            // player's client shows it.
            Bukkit.getServer().print("[" + player.getName() + "] (" + type.name().toLowerCase().replace('_', ' ') + ") " + text);
        }
    }
}
