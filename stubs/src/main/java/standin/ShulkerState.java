// Part of the stand-in server: the state of a shulker box, as a shulker box item holds it.
package standin;

import java.io.Serializable;

import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.Inventory;

public class ShulkerState implements ShulkerBox, Serializable {
    private final Inventory inventory = new Inventory(27, null);

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public String getCustomName() {
        return null;
    }
}
