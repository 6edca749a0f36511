// Stand-in for Bukkit's NamespacedKey: a "namespace:key" identifier.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/**
 * A validated namespace:key pair, equal when both parts match, shown as namespace:key.
 */
public final class NamespacedKey {
    private final String namespace, key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !namespace.matches("[a-z0-9._-]+") || key == null || !key.matches("[a-z0-9/._-]+"))
            throw new IllegalArgumentException("Invalid key " + namespace + ":" + key);
        this.namespace = namespace;
        this.key = key;
    }

    /** The namespace is the plugin's name in lower case. */
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }

    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key); }
    @Override public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
