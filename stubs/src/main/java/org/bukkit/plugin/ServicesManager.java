// Stand-in for the Paper server API: service providers by service class; the highest priority (then the latest) wins.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) { providers.add(new RegisteredServiceProvider<>(service, provider, plugin, priority)); }
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<T> best = null;
        for (RegisteredServiceProvider<?> r : providers) if (r.getService() == service && (best == null || r.getPriority().compareTo(best.getPriority()) >= 0)) best = (RegisteredServiceProvider<T>) r;
        return best;
    }
    public synchronized void unregisterAll(Plugin plugin) { providers.removeIf(r -> r.getPlugin() == plugin); }
}
