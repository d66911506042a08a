// Part of the stand-in server: a player that a console user acts as. It prints what the player
// would see.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Acts as a Bukkit player for a console user, printing what a client would show, such as chat,
 * menus and sounds.
 */
public class StandInPlayer implements Player {
    private final Server server;
    private final World world;
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    boolean online;
    boolean op;
    Inventory openMenu;

    public StandInPlayer(Server server, World world, String name) {
        this.server = server;
        this.world = world;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        // Strips color codes before printing, whereas Bukkit sends them to the client.
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    /** An op has every permission; others have what plugin.yml gives by default. */
    @Override
    public boolean hasPermission(String permission) {
        return op || server.permits(permission, false);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void openInventory(Inventory menu) {
        openMenu = menu;
        server.print("[" + name + "] menu \"" + ChatColor.stripColor(menu.getTitle()) + "\" (" + menu.getSize() + " slots)");
        printSlots(menu);
    }

    void printSlots(Inventory inv) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null) server.print("  " + i + ": " + item.describe());
        }
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] (sound) " + sound + " " + volume + " " + pitch);
    }

    @Override
    public Location getLocation() {
        return new Location(world, name);
    }

    @Override
    public World getWorld() {
        return world;
    }
}
