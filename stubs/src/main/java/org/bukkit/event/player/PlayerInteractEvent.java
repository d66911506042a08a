// Stand-in for the Bukkit API (not the real one): a player right-clicks a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent {
    private final Player player;
    private final EquipmentSlot hand;
    private final Block block;
    private boolean cancelled;

    public PlayerInteractEvent(Player player, EquipmentSlot hand, Block block) {
        this.player = player;
        this.hand = hand;
        this.block = block;
    }

    public Player getPlayer() {
        return player;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public Block getClickedBlock() {
        return block;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
