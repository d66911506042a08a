/*
 * Holds one auction listing: who listed it, its price, its creation and expiry times, two flags, a
 * remaining count and the listed ItemStack. Every field except remaining is final and set once by
 * the constructor, and isExpired derives expiry from the stored time and the current clock.
 */
package org.TelsaTro.AzAuctions.model;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class AuctionItem {

    private final String id;
    private final UUID seller;
    private final String sellerName;
    private final double price;
    private final long createdAt;
    private final long expiresAt;
    private final boolean serverItem;
    private final boolean unlimited;
    /**
     * The only mutable field; SqliteStorage saves a changed count only when the item is written
     * again through addAuction or addExpired.
     */
    private int remaining;
    private final ItemStack item;

    public AuctionItem(String id, UUID seller, String sellerName, double price, long createdAt,
                       long expiresAt, boolean serverItem, boolean unlimited, int remaining, ItemStack item) {
        this.id = id;
        this.seller = seller;
        this.sellerName = sellerName;
        this.price = price;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.serverItem = serverItem;
        this.unlimited = unlimited;
        this.remaining = remaining;
        this.item = item;
    }

    public String getId() {
        return id;
    }

    public UUID getSeller() {
        return seller;
    }

    public String getSellerName() {
        return sellerName;
    }

    public double getPrice() {
        return price;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean isServerItem() {
        return serverItem;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public ItemStack getItem() {
        return item;
    }

    /**
     * An expiresAt of zero or below never expires. It is compared with System.currentTimeMillis,
     * so it is epoch milliseconds: expiresAt 1000 counts as expired once the clock reads 1001.
     */
    public boolean isExpired() {
        return expiresAt > 0 && System.currentTimeMillis() > expiresAt;
    }
}
