package org.TelsaTro.AzAuctions.gui;

import java.util.UUID;

import org.bukkit.inventory.Inventory;

/**
 * Per-player menu state. The page is 1-based and GuiView.open clamps it. A null search filter
 * means no filter, and a null currency displays as "All".
 */
public class GuiSession {
    public final UUID player;
    public String menu;
    public int page = 1;
    public String searchFilter = null;
    public SortMode sort = SortMode.NEWEST;
    public boolean adminMode = false;
    public String selectedCurrency = null;
    public String selectedAuctionId = null;
    /**
     * The menu GuiView last opened for this player; a click in any other inventory is not ours.
     */
    public Inventory inventory = null;

    public GuiSession(UUID player, String menu) {
        this.player = player;
        this.menu = menu;
    }
}
