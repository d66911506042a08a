// Stand-in for the Bukkit API (not the real one): a player's 36 slots; slot 0 is the main hand.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/**
 * The main hand is always slot 0 here, whereas Bukkit uses the hotbar slot the player has
 * selected.
 */
public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(36, null);
    }

    public ItemStack getItemInMainHand() {
        ItemStack hand = getItem(0);
        return hand == null ? new ItemStack(Material.AIR, 0) : hand;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    public int firstEmpty() {
        for (int i = 0; i < getSize(); i++) if (getItem(i) == null) return i;
        return -1;
    }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack rest = stacks[i].clone();
            int max = rest.getType().getMaxStackSize();
            for (int slot = 0; slot < getSize() && rest.getAmount() > 0; slot++) {
                ItemStack cur = getItem(slot);
                if (cur != null && cur.isSimilar(rest) && cur.getAmount() < max) {
                    int move = Math.min(max - cur.getAmount(), rest.getAmount());
                    cur.setAmount(cur.getAmount() + move);
                    rest.setAmount(rest.getAmount() - move);
                }
            }
            while (rest.getAmount() > 0 && firstEmpty() >= 0) {
                ItemStack part = rest.clone();
                part.setAmount(Math.min(max, rest.getAmount()));
                setItem(firstEmpty(), part);
                rest.setAmount(rest.getAmount() - part.getAmount());
            }
            if (rest.getAmount() > 0) left.put(i, rest);
        }
        return left;
    }
}
