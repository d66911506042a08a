/*
 * Opens the auction menu when a player clicks a sign with a trigger line, a named block entity or
 * a named entity. Each of the three handlers has its own config switch, which defaults to on. Each
 * compares text with color codes stripped and case ignored. On a match it cancels the event and
 * runs /ah as the player.
 */
package org.TelsaTro.AzAuctions.listeners;

import java.util.List;

import org.TelsaTro.AzAuctions.AzAuctions;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Nameable;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class InteractListener implements Listener {
    private final AzAuctions plugin;
    public InteractListener(AzAuctions plugin) { this.plugin = plugin; }

    /**
     * Sends the player through the /ah command, so the menu opens exactly as if they had typed it.
     */
    private void open(Player p) {
        Bukkit.dispatchCommand(p, "ah");
    }

    @EventHandler
    public void onSign(PlayerInteractEvent e) {
        // Interact events fire once per hand, so keeping only the main hand stops the menu opening
        // twice for one click.
        if (e.getHand() != org.bukkit.inventory.EquipmentSlot.HAND) return;
        if (e.getClickedBlock() == null) return;
        if (!plugin.getConfig().getBoolean("open-triggers.sign.enabled", true)) return;
        Block b = e.getClickedBlock();
        BlockState state = b.getState();
        if (!(state instanceof Sign sign)) return;
        String trigger = plugin.getConfig().getString("open-triggers.sign.trigger", "[AzAuctions]");
        // Any single line matching is enough. For example, a line "§a[azauctions]" strips to
        // "[azauctions]", which equals the default trigger "[AzAuctions]" ignoring case.
        for (String line : sign.getLines()) {
            String stripped = org.bukkit.ChatColor.stripColor(line);
            if (stripped != null && stripped.equalsIgnoreCase(trigger)) {
                e.setCancelled(true);
                open(e.getPlayer());
                return;
            }
        }
    }

    @EventHandler
    public void onNamedBlock(PlayerInteractEvent e) {
        if (e.getHand() != org.bukkit.inventory.EquipmentSlot.HAND) return;
        if (e.getClickedBlock() == null) return;
        if (!plugin.getConfig().getBoolean("open-triggers.named-block-entities.enabled", true)) return;
        Block b = e.getClickedBlock();
        Material type = b.getType();
        List<String> types = plugin.getConfig().getStringList("open-triggers.named-block-entities.types");
        // An absent or empty types list lets every block type through. The entry "SHULKER_BOX"
        // also admits colored boxes such as RED_SHULKER_BOX, through the suffix check.
        if (types != null && !types.isEmpty()) {
            boolean ok = types.stream().anyMatch(t -> t.equalsIgnoreCase(type.name()) || (t.equalsIgnoreCase("SHULKER_BOX") && type.name().endsWith("SHULKER_BOX")));
            if (!ok) return;
        }
        BlockState state = b.getState();
        // Only block states that can carry a custom name qualify, and an unnamed one is skipped.
        if (!(state instanceof Nameable nameable)) return;
        if (nameable.getCustomName() == null) return;
        String name = org.bukkit.ChatColor.stripColor(nameable.getCustomName());
        // An empty names list matches nothing, so the trigger is effectively off until names are
        // configured.
        List<String> names = plugin.getConfig().getStringList("open-triggers.named-block-entities.names");
        if (name != null && names.stream().anyMatch(n -> n.equalsIgnoreCase(name))) {
            e.setCancelled(true);
            open(e.getPlayer());
        }
    }

    @EventHandler
    public void onNamedEntity(PlayerInteractAtEntityEvent e) {
        if (e.getHand() != org.bukkit.inventory.EquipmentSlot.HAND) return;
        if (!plugin.getConfig().getBoolean("open-triggers.named-entities.enabled", true)) return;
        Entity ent = e.getRightClicked();
        if (ent.getCustomName() == null) return;
        String name = org.bukkit.ChatColor.stripColor(ent.getCustomName());
        List<String> names = plugin.getConfig().getStringList("open-triggers.named-entities.names");
        // Same matching rule as for blocks: the stripped custom name must equal one configured
        // name, ignoring case.
        if (name != null && names.stream().anyMatch(n -> n.equalsIgnoreCase(name))) {
            e.setCancelled(true);
            open(e.getPlayer());
        }
    }
}
