// Stand-in for the Bukkit API (not the real one): an entity that a player right-clicks.
package org.bukkit.entity;

public class Entity {
    private final String customName;

    public Entity(String customName) {
        this.customName = customName;
    }

    public String getCustomName() {
        return customName;
    }
}
