/*
 * Keeps auction data in one YAML tree held in memory and written whole to a file under the
 * plugin's data folder. Active listings sit under active.<id>, returned listings under
 * expired.<owner>.<id>, and sale records under sold.<seller>.<id>. Each change edits the tree and
 * then calls save at once, so the file follows memory unless a write fails. init must run before
 * any other method, since file and cfg are null until then, and the public methods are
 * synchronized on this instance so one call runs at a time.
 */
package org.TelsaTro.AzAuctions.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import org.TelsaTro.AzAuctions.AzAuctions;
import org.TelsaTro.AzAuctions.model.AuctionItem;
import org.TelsaTro.AzAuctions.model.SoldRecord;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class YamlStorage implements Storage {
    private final AzAuctions plugin;
    /**
     * The query methods read only cfg; the file is read again only by init and reload.
     */
    private File file;
    private FileConfiguration cfg;

    public YamlStorage(AzAuctions plugin) { this.plugin = plugin; }

    @Override
    public void init() {
        String rel = plugin.getConfig().getString("storage.yaml-file", "data/auctions.yml");
        file = new File(plugin.getDataFolder(), rel);
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        if (!file.exists()) {
            // A failed create is ignored; loading a missing file gives an empty tree, and the save
            // below tries to write it again.
            try { file.createNewFile(); } catch (IOException ignored) {}
        }
        cfg = YamlConfiguration.loadConfiguration(file);
        // Writes the loaded tree straight back, so the file exists after init when the folder is
        // writable.
        save();
    }

    @Override
    public void shutdown() { save(); }

    /**
     * Replaces the tree with the file's contents, so a change whose save failed and was only
     * logged is lost here.
     */
    @Override public void reload() { cfg = YamlConfiguration.loadConfiguration(file); }

    /**
     * An IOException is logged. The in-memory tree stays changed, and the next save that succeeds
     * writes it.
     */
    private synchronized void save() { try { cfg.save(file); } catch (IOException e) { plugin.getLogger().severe("Could not save " + file + ": " + e.getMessage()); } }

    @Override
    public synchronized List<AuctionItem> getActiveAuctions() {
        return readAuctionSection(cfg.getConfigurationSection("active"));
    }

    @Override
    public synchronized List<AuctionItem> getActiveAuctions(UUID seller) {
        return getActiveAuctions().stream().filter(a -> a.getSeller().equals(seller)).collect(Collectors.toList());
    }

    @Override
    public synchronized List<AuctionItem> search(String filter) {
        // filter must not be null. Matching ignores case in the root locale: a listing matches if
        // the text is in its display name (or type name when it has none), its type name, its lore
        // joined with spaces, or its seller name, so "dia" matches an unnamed DIAMOND_SWORD.
        String f = filter.toLowerCase(Locale.ROOT);
        return getActiveAuctions().stream().filter(a -> {
            ItemStack it = a.getItem();
            String name = it.hasItemMeta() && it.getItemMeta().hasDisplayName() ? it.getItemMeta().getDisplayName() : it.getType().name();
            String lore = it.hasItemMeta() && it.getItemMeta().hasLore() && it.getItemMeta().getLore() != null
                    ? String.join(" ", it.getItemMeta().getLore()) : "";
            return name.toLowerCase(Locale.ROOT).contains(f)
                    || it.getType().name().toLowerCase(Locale.ROOT).contains(f)
                    || lore.toLowerCase(Locale.ROOT).contains(f)
                    || a.getSellerName().toLowerCase(Locale.ROOT).contains(f);
        }).collect(Collectors.toList());
    }

    @Override
    public synchronized boolean addAuction(AuctionItem item) {
        ConfigurationSection sec = cfg.getConfigurationSection("active");
        if (sec == null) sec = cfg.createSection("active");
        // createSection on an existing id replaces that entry, so adding the same id twice keeps
        // only the second listing.
        ConfigurationSection i = sec.createSection(item.getId());
        writeAuction(i, item);
        save();
        // Returns true even when the save failed, since save only logs the error.
        return true;
    }

    @Override
    public synchronized AuctionItem getAuctionById(String id) {
        // Paths split on '.', so an id holding a dot is read as a deeper path.
        ConfigurationSection sec = cfg.getConfigurationSection("active." + id);
        if (sec == null) return null;
        return readAuction(sec, id);
    }

    @Override
    public synchronized AuctionItem removeAuction(String id) {
        // Reads the listing before deleting it so the caller gets back what was removed; setting
        // the path to null drops the key.
        AuctionItem existing = getAuctionById(id);
        if (existing == null) return null;
        cfg.set("active." + id, null);
        save();
        return existing;
    }

    @Override
    public synchronized int expireAuctions() {
        // Loops over a snapshot list, not the live key set, so entries can be deleted during the
        // loop. Each expired listing is saved twice, once by removeAuction and once by addExpired,
        // and is filed under its seller.
        List<AuctionItem> active = getActiveAuctions();
        int moved = 0;
        for (AuctionItem a : active) {
            if (a.isExpired()) {
                removeAuction(a.getId());
                addExpired(a.getSeller(), a);
                moved++;
            }
        }
        return moved;
    }

    @Override
    public synchronized boolean addExpired(UUID owner, AuctionItem item) {
        String path = "expired." + owner.toString() + "." + item.getId();
        ConfigurationSection sec = cfg.createSection(path);
        writeAuction(sec, item);
        save();
        return true;
    }

    @Override
    public synchronized List<AuctionItem> getExpired(UUID owner) {
        ConfigurationSection sec = cfg.getConfigurationSection("expired." + owner.toString());
        return readAuctionSection(sec);
    }

    @Override
    public synchronized AuctionItem removeExpired(UUID owner, String auctionId) {
        String path = "expired." + owner.toString() + "." + auctionId;
        if (cfg.contains(path)) {
            AuctionItem item = readAuction(cfg.getConfigurationSection(path), auctionId);
            cfg.set(path, null);
            save();
            return item;
        }
        return null;
    }

    @Override
    public synchronized int clearExpired(UUID owner) {
        // The count is read before deletion and covers only entries readAuctionSection could read;
        // unreadable ones are removed too but not counted.
        List<AuctionItem> cur = getExpired(owner);
        cfg.set("expired." + owner.toString(), null);
        save();
        return cur.size();
    }

    @Override
    public synchronized boolean addSold(SoldRecord record) {
        // The seller UUID is part of the path, so it is not stored as a field.
        String path = "sold." + record.getSeller().toString() + "." + record.getId();
        ConfigurationSection sec = cfg.createSection(path);
        sec.set("sellerName", record.getSellerName());
        sec.set("buyer", record.getBuyer().toString());
        sec.set("buyerName", record.getBuyerName());
        sec.set("price", record.getPrice());
        sec.set("soldAt", record.getSoldAt());
        sec.set("item", record.getItem());
        save();
        return true;
    }

    @Override
    public synchronized List<SoldRecord> getSold(UUID seller) {
        ConfigurationSection sec = cfg.getConfigurationSection("sold." + seller.toString());
        if (sec == null) return Collections.emptyList();
        List<SoldRecord> out = new ArrayList<>();
        for (String id : sec.getKeys(false)) {
            ConfigurationSection s = sec.getConfigurationSection(id);
            if (s == null) continue;
            // A missing buyer falls back to the seller's UUID. Entries are not guarded here, so a
            // buyer value that is not a UUID makes the whole call throw.
            UUID buyer = UUID.fromString(s.getString("buyer", seller.toString()));
            out.add(new SoldRecord(
                    id,
                    seller,
                    s.getString("sellerName", ""),
                    buyer,
                    s.getString("buyerName", ""),
                    s.getDouble("price", 0.0),
                    s.getLong("soldAt", System.currentTimeMillis()),
                    (ItemStack) s.get("item")
            ));
        }
        // Newest first: a record sold at 200 comes before one sold at 100.
        out.sort(Comparator.comparingLong(SoldRecord::getSoldAt).reversed());
        return out;
    }

    @Override
    public synchronized int clearSold(UUID seller) {
        // The count is the number of records getSold returns, taken before the seller's whole
        // subtree is deleted.
        List<SoldRecord> cur = getSold(seller);
        cfg.set("sold." + seller.toString(), null);
        save();
        return cur.size();
    }

    /**
     * Reads each direct child of sec as a listing keyed by its name, skipping children that are
     * not sections; a null sec gives an unmodifiable empty list.
     */
    private List<AuctionItem> readAuctionSection(ConfigurationSection sec) {
        if (sec == null) return Collections.emptyList();
        List<AuctionItem> out = new ArrayList<>();
        for (String id : sec.getKeys(false)) {
            ConfigurationSection s = sec.getConfigurationSection(id);
            if (s == null) continue;
            // An unreadable entry is logged and skipped.
            try { out.add(readAuction(s, id)); } catch (RuntimeException e) { plugin.getLogger().warning("Skipping unreadable listing " + id + ": " + e); }
        }
        return out;
    }

    private AuctionItem readAuction(ConfigurationSection s, String id) {
        // A listing with no seller gets a new random UUID on each read. Other missing keys fall
        // back to price 0.0, createdAt now, expiresAt -1 and remaining 1.
        UUID seller = UUID.fromString(s.getString("seller", UUID.randomUUID().toString()));
        return new AuctionItem(
                id,
                seller,
                s.getString("sellerName", ""),
                s.getDouble("price", 0.0),
                s.getLong("createdAt", System.currentTimeMillis()),
                s.getLong("expiresAt", -1L),
                s.getBoolean("serverItem", false),
                s.getBoolean("unlimited", false),
                s.getInt("remaining", 1),
                (ItemStack) s.get("item")
        );
    }

    /**
     * Writes the same keys readAuction reads; renaming one here needs the same change there.
     */
    private void writeAuction(ConfigurationSection s, AuctionItem item) {
        s.set("seller", item.getSeller().toString());
        s.set("sellerName", item.getSellerName());
        s.set("price", item.getPrice());
        s.set("createdAt", item.getCreatedAt());
        s.set("expiresAt", item.getExpiresAt());
        s.set("serverItem", item.isServerItem());
        s.set("unlimited", item.isUnlimited());
        s.set("remaining", item.getRemaining());
        s.set("item", item.getItem());
    }
}
