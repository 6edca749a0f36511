// Stand-in for the Paper server API: service providers by service class; the latest registered wins.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();
    /**
     * The priority argument is ignored, and getRegistration returns the last one registered.
     * Bukkit returns the provider with the highest priority.
     */
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) { providers.add(new RegisteredServiceProvider<>(service, provider, plugin)); }
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<T> latest = null;
        for (RegisteredServiceProvider<?> r : providers) if (r.getService() == service) latest = (RegisteredServiceProvider<T>) r;
        return latest;
    }
    public synchronized void unregisterAll(Plugin plugin) { providers.removeIf(r -> r.getPlugin() == plugin); }
}
