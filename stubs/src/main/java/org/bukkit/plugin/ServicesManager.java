// Stand-in for the Bukkit API (not the real one): services that plugins offer each other.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider) {
        providers.put(service, provider);
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object p = providers.get(service);
        return p == null ? null : new RegisteredServiceProvider<>(service.cast(p));
    }
}
