// Stand-in for the Bukkit API (not the real one): a namespace and key, equal by value.
package org.bukkit;

import java.io.Serializable;

public record NamespacedKey(String namespace, String key) implements Serializable {
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
