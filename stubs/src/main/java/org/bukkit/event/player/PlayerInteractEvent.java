// Stand-in for the Bukkit API (not the real one): a player right-clicks a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

public record PlayerInteractEvent(Player getPlayer, EquipmentSlot getHand, Block getClickedBlock) {
    /** Nothing on the stand-in follows a right-click, so there is nothing to cancel. */
    public void setCancelled(boolean cancelled) {
    }
}
