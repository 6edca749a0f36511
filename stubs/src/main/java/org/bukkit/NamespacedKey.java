// Stand-in for Bukkit's NamespacedKey: a "namespace:key" identifier.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private final String namespace, key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !namespace.matches("[a-z0-9._-]+") || key == null || !key.matches("[a-z0-9/._-]+"))
            throw new IllegalArgumentException("Invalid key " + namespace + ":" + key);
        this.namespace = namespace;
        this.key = key;
    }

    /** The namespace is the plugin's name in lower case. */
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }

    /** "ns:key", or "key" in the minecraft namespace; null when invalid. */
    public static NamespacedKey fromString(String text) {
        if (text == null) return null;
        int colon = text.indexOf(':');
        try {
            return colon < 0 ? minecraft(text) : new NamespacedKey(colon == 0 ? MINECRAFT : text.substring(0, colon),
                    text.substring(colon + 1));
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }
    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key); }
    @Override public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
