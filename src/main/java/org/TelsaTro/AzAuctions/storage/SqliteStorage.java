/*
 * Implements Storage over one JDBC connection to an SQLite file, in three tables: active listings,
 * expired listings keyed per owner, and sale records keyed per seller. init must run first,
 * because it opens the shared connection and creates the tables; shutdown closes that connection.
 * Items are stored as BLOBs written by serialize and read back by deserialize, and the active and
 * expired rows share one column layout read by readAuction. Most failures come back as false,
 * null, an empty list or a count instead of an exception. Moving a listing between tables takes
 * two separate statements.
 */
package org.TelsaTro.AzAuctions.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import org.TelsaTro.AzAuctions.AzAuctions;
import org.TelsaTro.AzAuctions.model.AuctionItem;
import org.TelsaTro.AzAuctions.model.SoldRecord;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class SqliteStorage implements Storage {

    private final AzAuctions plugin;
    private Connection con;
    private File dbFile;

    public SqliteStorage(AzAuctions plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() {
        // The path is resolved against the plugin data folder, and defaults to data/auctions.db
        // when the config key is missing.
        String rel = plugin.getConfig().getString("storage.sqlite-file", "data/auctions.db");
        dbFile = new File(plugin.getDataFolder(), rel);
        // The parent directory is created first so the driver can create the database file inside
        // it.
        if (!dbFile.getParentFile().exists()) dbFile.getParentFile().mkdirs();
        try {
            // This single connection is reused by every other method until shutdown.
            con = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
            try (Statement st = con.createStatement()) {
                // IF NOT EXISTS keeps the data already in an existing database and leaves its
                // schema unchanged.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS active (" +
                        "id TEXT PRIMARY KEY," +
                        "seller TEXT," +
                        "sellerName TEXT," +
                        "price REAL," +
                        "createdAt INTEGER," +
                        "expiresAt INTEGER," +
                        "serverItem INTEGER," +
                        "unlimited INTEGER," +
                        "remaining INTEGER," +
                        "item BLOB);");
                // The key (owner, id) lets one owner hold each listing id once, and INSERT OR
                // REPLACE in addExpired overwrites a repeat.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS expired (" +
                        "owner TEXT," +
                        "id TEXT," +
                        "seller TEXT," +
                        "sellerName TEXT," +
                        "price REAL," +
                        "createdAt INTEGER," +
                        "expiresAt INTEGER," +
                        "serverItem INTEGER," +
                        "unlimited INTEGER," +
                        "remaining INTEGER," +
                        "item BLOB," +
                        "PRIMARY KEY(owner, id));");
                // The key (seller, id) means a second sale recorded under the same seller and
                // listing id replaces the first.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS sold (" +
                        "seller TEXT," +
                        "id TEXT," +
                        "sellerName TEXT," +
                        "buyer TEXT," +
                        "buyerName TEXT," +
                        "price REAL," +
                        "soldAt INTEGER," +
                        "item BLOB," +
                        "PRIMARY KEY(seller, id));");
            }
        } catch (SQLException e) {
            // If this fails, con can stay null, and later calls then fail inside their own try
            // blocks and return their failure values.
            plugin.getLogger().severe("SQLite init failed: " + e.getMessage());
        }
    }

    @Override
    public void shutdown() {
        try {
            // The null check covers an init that never opened a connection.
            if (con != null) con.close();
        } catch (SQLException ignored) { }
    }

    /**
     * Does nothing here; the sqlite-file setting is read only in init.
     */
    @Override
    public void reload() {
    }

    @Override
    public List<AuctionItem> getActiveAuctions() {
        // Every row is deserialized. An unreadable row is logged and skipped.
        try (PreparedStatement ps = con.prepareStatement("SELECT * FROM active")) {
            // The ResultSet is closed along with the statement when the try block ends.
            ResultSet rs = ps.executeQuery();
            List<AuctionItem> out = new ArrayList<>();
            while (rs.next()) {
                try { out.add(readAuction(rs)); } catch (Exception e) { skipped(rs, e); }
            }
            return out;
        } catch (Exception e) {
            // Any failure outside a single row, including a null connection, gives an empty list,
            // which callers cannot tell apart from having no listings.
            return Collections.emptyList();
        }
    }

    @Override
    public List<AuctionItem> getActiveAuctions(UUID seller) {
        // Loads every active row and then filters in memory by comparing seller UUIDs.
        return getActiveAuctions().stream().filter(a -> a.getSeller().equals(seller)).collect(Collectors.toList());
    }

    @Override
    public List<AuctionItem> search(String filter) {
        // A null filter throws NullPointerException here, outside any try block, straight to the
        // caller.
        String f = filter.toLowerCase(Locale.ROOT);
        return getActiveAuctions().stream().filter(a -> {
            ItemStack it = a.getItem();
            // Uses the display name when one is set, and the material name otherwise.
            String name = it.hasItemMeta() && it.getItemMeta().hasDisplayName()
                    ? it.getItemMeta().getDisplayName() : it.getType().name();
            String lore = it.hasItemMeta() && it.getItemMeta().hasLore()
                    && it.getItemMeta().getLore() != null
                    ? String.join(" ", it.getItemMeta().getLore()) : "";
            // This is a case-insensitive substring test on four fields. For example, a
            // DIAMOND_SWORD renamed "Blade" matches "blade" through its name and "diamond" through
            // its material, which is checked separately.
            return name.toLowerCase(Locale.ROOT).contains(f)
                    || it.getType().name().toLowerCase(Locale.ROOT).contains(f)
                    || lore.toLowerCase(Locale.ROOT).contains(f)
                    || a.getSellerName().toLowerCase(Locale.ROOT).contains(f);
        }).collect(Collectors.toList());
    }

    @Override
    public boolean addAuction(AuctionItem item) {
        // INSERT OR REPLACE overwrites a row with the same id, so the same call also updates a
        // listing, such as its remaining count.
        try (PreparedStatement ps = con.prepareStatement("INSERT OR REPLACE INTO active " +
                "(id, seller, sellerName, price, createdAt, expiresAt, serverItem, unlimited, remaining, item)" +
                " VALUES (?,?,?,?,?,?,?,?,?,?)")) {
            ps.setString(1, item.getId());
            ps.setString(2, item.getSeller().toString());
            ps.setString(3, item.getSellerName());
            ps.setDouble(4, item.getPrice());
            ps.setLong(5, item.getCreatedAt());
            ps.setLong(6, item.getExpiresAt());
            // Flags are stored as 1 or 0, and the readers treat only 1 as true.
            ps.setInt(7, item.isServerItem() ? 1 : 0);
            ps.setInt(8, item.isUnlimited() ? 1 : 0);
            ps.setInt(9, item.getRemaining());
            // If serialization fails, the catch below makes this call return false.
            ps.setBytes(10, serialize(item.getItem()));
            ps.executeUpdate();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public AuctionItem getAuctionById(String id) {
        try (PreparedStatement ps = con.prepareStatement("SELECT * FROM active WHERE id=?")) {
            ps.setString(1, id);
            ResultSet rs = ps.executeQuery();
            // Returns null when no row matches, and also on any error.
            if (!rs.next()) return null;
            return readAuction(rs);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public AuctionItem removeAuction(String id) {
        // The listing is read first so it can be returned; it is still returned if the DELETE
        // fails, because that error is ignored.
        AuctionItem existing = getAuctionById(id);
        if (existing == null) return null;
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM active WHERE id=?")) {
            ps.setString(1, id);
            ps.executeUpdate();
        } catch (Exception ignored) { }
        return existing;
    }

    @Override
    public int expireAuctions() {
        // Rows that cannot be read are missing from this snapshot, so they are never moved here.
        List<AuctionItem> active = getActiveAuctions();
        int moved = 0;
        for (AuctionItem a : active) {
            if (a.isExpired()) {
                // Moves the listing to its seller's expired list. One that addExpired cannot store
                // stays active and is not counted.
                if (!addExpired(a.getSeller(), a)) continue;
                // Removal runs only after the insert into expired has succeeded, so a failure
                // leaves the listing active instead of dropping it.
                removeAuction(a.getId());
                moved++;
            }
        }
        return moved;
    }

    @Override
    public boolean addExpired(UUID owner, AuctionItem item) {
        // The owner is separate from the item's seller; expireAuctions passes the seller as the
        // owner.
        try (PreparedStatement ps = con.prepareStatement("INSERT OR REPLACE INTO expired " +
                "(owner, id, seller, sellerName, price, createdAt, expiresAt, serverItem, unlimited, remaining, item)" +
                " VALUES (?,?,?,?,?,?,?,?,?,?,?)")) {
            ps.setString(1, owner.toString());
            ps.setString(2, item.getId());
            ps.setString(3, item.getSeller().toString());
            ps.setString(4, item.getSellerName());
            ps.setDouble(5, item.getPrice());
            ps.setLong(6, item.getCreatedAt());
            ps.setLong(7, item.getExpiresAt());
            ps.setInt(8, item.isServerItem() ? 1 : 0);
            ps.setInt(9, item.isUnlimited() ? 1 : 0);
            ps.setInt(10, item.getRemaining());
            ps.setBytes(11, serialize(item.getItem()));
            ps.executeUpdate();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public List<AuctionItem> getExpired(UUID owner) {
        // Rows come back in no stated order.
        try (PreparedStatement ps = con.prepareStatement("SELECT * FROM expired WHERE owner=?")) {
            ps.setString(1, owner.toString());
            ResultSet rs = ps.executeQuery();
            List<AuctionItem> out = new ArrayList<>();
            while (rs.next()) {
                try { out.add(readAuction(rs)); } catch (Exception e) { skipped(rs, e); }
            }
            return out;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Override
    public AuctionItem removeExpired(UUID owner, String auctionId) {
        // The row is read before it is deleted. If the delete throws, the method returns null and
        // the row stays.
        try (PreparedStatement ps = con.prepareStatement("SELECT * FROM expired WHERE owner=? AND id=?")) {
            ps.setString(1, owner.toString());
            ps.setString(2, auctionId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) return null;
            // Builds the item the same way readAuction does.
            AuctionItem item = new AuctionItem(rs.getString("id"),
                    UUID.fromString(rs.getString("seller")),
                    rs.getString("sellerName"),
                    rs.getDouble("price"),
                    rs.getLong("createdAt"),
                    rs.getLong("expiresAt"),
                    rs.getInt("serverItem") == 1,
                    rs.getInt("unlimited") == 1,
                    rs.getInt("remaining"),
                    deserialize(rs.getBytes("item")));
            try (PreparedStatement del = con.prepareStatement("DELETE FROM expired WHERE owner=? AND id=?")) {
                del.setString(1, owner.toString());
                del.setString(2, auctionId);
                del.executeUpdate();
            }
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int clearExpired(UUID owner) {
        // The count covers only rows that could be read before the delete. For example, three rows
        // with one unreadable row are all deleted, and the method returns 2.
        List<AuctionItem> cur = getExpired(owner);
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM expired WHERE owner=?")) {
            ps.setString(1, owner.toString());
            ps.executeUpdate();
        } catch (Exception ignored) { }
        return cur.size();
    }

    @Override
    public boolean addSold(SoldRecord record) {
        try (PreparedStatement ps = con.prepareStatement("INSERT OR REPLACE INTO sold " +
                "(seller, id, sellerName, buyer, buyerName, price, soldAt, item) VALUES (?,?,?,?,?,?,?,?)")) {
            ps.setString(1, record.getSeller().toString());
            ps.setString(2, record.getId());
            ps.setString(3, record.getSellerName());
            ps.setString(4, record.getBuyer().toString());
            ps.setString(5, record.getBuyerName());
            ps.setDouble(6, record.getPrice());
            ps.setLong(7, record.getSoldAt());
            ps.setBytes(8, serialize(record.getItem()));
            ps.executeUpdate();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public List<SoldRecord> getSold(UUID seller) {
        // Any unreadable row here ends the whole read and gives an empty list, unlike the readers
        // of listings, which skip single rows.
        try (PreparedStatement ps = con.prepareStatement("SELECT * FROM sold WHERE seller=? ORDER BY soldAt DESC")) {
            ps.setString(1, seller.toString());
            ResultSet rs = ps.executeQuery();
            List<SoldRecord> out = new ArrayList<>();
            while (rs.next()) {
                // The seller comes from the argument rather than from the row.
                out.add(new SoldRecord(rs.getString("id"), seller,
                        rs.getString("sellerName"),
                        UUID.fromString(rs.getString("buyer")),
                        rs.getString("buyerName"),
                        rs.getDouble("price"),
                        rs.getLong("soldAt"),
                        deserialize(rs.getBytes("item"))));
            }
            return out;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Override
    public int clearSold(UUID seller) {
        // The count comes from getSold before the delete, so if one row is unreadable the method
        // returns 0 even though every row for that seller is deleted.
        List<SoldRecord> cur = getSold(seller);
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM sold WHERE seller=?")) {
            ps.setString(1, seller.toString());
            ps.executeUpdate();
        } catch (Exception ignored) { }
        return cur.size();
    }

    /**
     * Logs the id of the bad row. If reading that id also throws, the SQLException leaves the row
     * loop, and the whole list comes back empty.
     */
    private void skipped(ResultSet rs, Exception e) throws SQLException {
        plugin.getLogger().warning("Skipping unreadable listing " + rs.getString("id") + ": " + e);
    }

    /**
     * Only a seller string that parses as a UUID works here; anything else throws
     * IllegalArgumentException, which list readers skip and other callers turn into a null result.
     */
    private AuctionItem readAuction(ResultSet rs) throws Exception {
        return new AuctionItem(rs.getString("id"),
                UUID.fromString(rs.getString("seller")),
                rs.getString("sellerName"),
                rs.getDouble("price"),
                rs.getLong("createdAt"),
                rs.getLong("expiresAt"),
                rs.getInt("serverItem") == 1,
                rs.getInt("unlimited") == 1,
                rs.getInt("remaining"),
                deserialize(rs.getBytes("item")));
    }

    /**
     * Writes the ItemStack with Bukkit's object stream, and the bytes are stored in the item BLOB
     * column.
     */
    private byte[] serialize(ItemStack stack) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             BukkitObjectOutputStream oos = new BukkitObjectOutputStream(baos)) {
            oos.writeObject(stack);
            return baos.toByteArray();
        }
    }

    /**
     * Null bytes, or a stored object that is not an ItemStack, throw an exception. Callers' catch
     * blocks skip the row or turn that into an empty or null result.
     */
    private ItemStack deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
             BukkitObjectInputStream ois = new BukkitObjectInputStream(bais)) {
            return (ItemStack) ois.readObject();
        }
    }
}
