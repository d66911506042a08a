// Stand-in for the Bukkit API (not the real one): a head's owner, by name or by profile.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private String owner;
    private PlayerProfile profile;

    public boolean setOwner(String owner) {
        this.owner = owner;
        return true;
    }

    public void setOwnerProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    @Override
    public String describe() {
        String skin = profile == null || profile.getTextures().getSkin() == null ? "" : " skin=" + profile.getTextures().getSkin();
        return super.describe() + (owner == null ? "" : " head=" + owner) + skin;
    }
}
