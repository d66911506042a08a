// Stand-in for the Bukkit API (not the real one): the kind of value a data tag holds.
package org.bukkit.persistence;

import java.io.Serializable;

public final class PersistentDataType<Z> implements Serializable {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);

    private final Class<Z> type;

    private PersistentDataType(Class<Z> type) {
        this.type = type;
    }

    public Class<Z> getComplexType() {
        return type;
    }
}
