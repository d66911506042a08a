// Stand-in for the Bukkit API (not the real one): meta of an item that places a block with a state.
package org.bukkit.inventory.meta;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.ItemStack;

public class BlockStateMeta extends ItemMeta {
    private BlockState state;

    public BlockStateMeta(BlockState state) {
        this.state = state;
    }

    public BlockState getBlockState() {
        return state;
    }

    public void setBlockState(BlockState state) {
        this.state = state;
    }

    @Override
    public String describe() {
        if (!(state instanceof ShulkerBox box)) return super.describe();
        return super.describe() + " contents=" + Arrays.stream(box.getInventory().getContents())
                .filter(Objects::nonNull).map(ItemStack::describe).toList();
    }
}
