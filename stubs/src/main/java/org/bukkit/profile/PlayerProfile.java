// Stand-in for the Bukkit API (not the real one): a player profile with its textures.
package org.bukkit.profile;

import java.io.Serializable;
import java.util.UUID;

public class PlayerProfile implements Serializable {
    private final UUID id;
    private final String name;
    private PlayerTextures textures = new PlayerTextures();

    public PlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public PlayerTextures getTextures() {
        return textures;
    }

    public void setTextures(PlayerTextures textures) {
        this.textures = textures;
    }
}
