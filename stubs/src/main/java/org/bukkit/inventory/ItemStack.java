// Stand-in for the Bukkit API (not the real one): a stack of one material, with its meta and
// enchantments. Copies and equality go through its serialized form, so they cover everything it holds.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Enchantments are kept beside the meta, not inside it as in Bukkit, so setItemMeta never clears
 * them, and getEnchantments gives a changeable copy rather than an immutable map.
 */
public class ItemStack implements Serializable {
    private final Material type;
    private int amount;
    private ItemMeta meta;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy; setItemMeta stores it back. */
    public ItemMeta getItemMeta() {
        // On AIR this gives a plain meta, where Bukkit gives null.
        return meta == null ? ItemMeta.forType(type) : copy(meta);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Any meta is stored and true returned, where Bukkit returns false for meta that does not
        // suit the material.
        meta = itemMeta == null ? null : copy(itemMeta);
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return new LinkedHashMap<>(enchantments);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    /** Same material, meta and enchantments, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        if (other == null) return false;
        ItemStack a = clone();
        a.amount = other.amount;
        return a.equals(other);
    }

    @Override
    public ItemStack clone() {
        return copy(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && Arrays.equals(bytes(this), bytes(other));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes(this));
    }

    /** How the stand-in server prints the stack. */
    public String describe() {
        StringBuilder sb = new StringBuilder(type.name()).append(" x").append(amount);
        if (meta != null) sb.append(meta.describe());
        enchantments.forEach((e, lvl) -> sb.append(" enchant=").append(e.getKey().getKey()).append(':').append(lvl));
        return sb.toString();
    }

    private static byte[] bytes(Serializable value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream oos = new BukkitObjectOutputStream(out)) {
            oos.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T copy(T value) {
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(bytes(value)))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
