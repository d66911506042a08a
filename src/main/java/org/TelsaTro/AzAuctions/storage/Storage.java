/*
 * Defines persistence for auction data: setup and teardown, active listings, expired listings held
 * per owner, and sale history per seller. SqliteStorage implements it. Methods report their
 * outcome through booleans, null for a missing item, or returned lists and counts.
 */
package org.TelsaTro.AzAuctions.storage;

import java.util.List;
import java.util.UUID;

import org.TelsaTro.AzAuctions.model.AuctionItem;
import org.TelsaTro.AzAuctions.model.SoldRecord;

public interface Storage {

    void init();

    void shutdown();

    void reload();

    List<AuctionItem> getActiveAuctions();

    List<AuctionItem> getActiveAuctions(UUID seller);

    List<AuctionItem> search(String filter);

    boolean addAuction(AuctionItem item);

    AuctionItem getAuctionById(String id);

    /**
     * Returns the removed listing, or null when none matched.
     */
    AuctionItem removeAuction(String id);

    /**
     * Returns how many listings were moved to the expired store.
     */
    int expireAuctions();

    boolean addExpired(UUID owner, AuctionItem item);

    List<AuctionItem> getExpired(UUID owner);

    AuctionItem removeExpired(UUID owner, String auctionId);

    int clearExpired(UUID owner);

    boolean addSold(SoldRecord record);

    List<SoldRecord> getSold(UUID seller);

    int clearSold(UUID seller);
}
