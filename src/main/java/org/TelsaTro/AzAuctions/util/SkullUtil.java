package org.TelsaTro.AzAuctions.util;

import java.net.URL;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public final class SkullUtil {
    private SkullUtil() {}

    /**
     * Makes a head stack show the named player's skin. Stacks without head meta are left as they
     * are.
     */
    public static ItemStack applyPlayerHead(ItemStack stack, String playerName) {
        if (stack == null || playerName == null || playerName.isBlank()) return stack;
        if (!(stack.getItemMeta() instanceof SkullMeta meta)) return stack;
        meta.setOwner(playerName);
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * The texture is a skin URL or the id of a skin on the Minecraft texture server. An invalid
     * value leaves the head plain.
     */
    public static ItemStack applyTexture(ItemStack stack, String texture) {
        if (stack == null || texture == null || texture.isBlank()) return stack;
        if (!(stack.getItemMeta() instanceof SkullMeta meta)) return stack;
        try {
            String url = texture.startsWith("http") ? texture : "https://textures.minecraft.net/texture/" + texture.trim();
            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID(), "head");
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(new URL(url));
            profile.setTextures(textures);
            meta.setOwnerProfile(profile);
            stack.setItemMeta(meta);
        } catch (Exception ignored) {
        }
        return stack;
    }
}
