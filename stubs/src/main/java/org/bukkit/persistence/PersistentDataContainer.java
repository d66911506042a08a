// Stand-in for the Bukkit API (not the real one): data tags on an item, by key.
package org.bukkit.persistence;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer implements Serializable {
    private final Map<String, Serializable> values = new LinkedHashMap<>();

    public <Z> void set(NamespacedKey key, PersistentDataType<Z> type, Z value) {
        values.put(key.toString(), (Serializable) value);
    }

    public <Z> Z get(NamespacedKey key, PersistentDataType<Z> type) {
        Object v = values.get(key.toString());
        return type.getComplexType().isInstance(v) ? type.getComplexType().cast(v) : null;
    }
}
