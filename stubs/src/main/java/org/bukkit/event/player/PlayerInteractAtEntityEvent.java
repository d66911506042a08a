// Stand-in for the Bukkit API (not the real one): a player right-clicks an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

public record PlayerInteractAtEntityEvent(Player getPlayer, EquipmentSlot getHand, Entity getRightClicked) {
    /** Nothing on the stand-in follows a right-click, so there is nothing to cancel. */
    public void setCancelled(boolean cancelled) {
    }
}
