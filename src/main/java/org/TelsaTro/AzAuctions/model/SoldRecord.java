/*
 * Immutable record of one completed sale: seller and buyer UUIDs and names, the price, the sale
 * time and the sold ItemStack. Every field is final and set once by the constructor.
 */
package org.TelsaTro.AzAuctions.model;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class SoldRecord {

    private final String id;
    private final UUID seller;
    private final String sellerName;
    private final UUID buyer;
    private final String buyerName;
    private final double price;
    /**
     * Saved as an INTEGER column, and SqliteStorage.getSold orders by it with the newest first.
     */
    private final long soldAt;
    private final ItemStack item;

    public SoldRecord(String id, UUID seller, String sellerName, UUID buyer, String buyerName,
                      double price, long soldAt, ItemStack item) {
        this.id = id;
        this.seller = seller;
        this.sellerName = sellerName;
        this.buyer = buyer;
        this.buyerName = buyerName;
        this.price = price;
        this.soldAt = soldAt;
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

    public UUID getBuyer() {
        return buyer;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public double getPrice() {
        return price;
    }

    public long getSoldAt() {
        return soldAt;
    }

    public ItemStack getItem() {
        return item;
    }
}
