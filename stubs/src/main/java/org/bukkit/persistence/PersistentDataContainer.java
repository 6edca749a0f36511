// Stand-in for Bukkit's PersistentDataContainer: typed values by key, kept in memory.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public boolean has(NamespacedKey key) { return values.containsKey(key); }
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    /** Null when absent; a value stored with another type is refused. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        // A value stored under another type makes this cast throw ClassCastException, while Bukkit
        // throws IllegalArgumentException for a value its type cannot read.
        return value == null ? null : type.getComplexType().cast(copy(value));
    }
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C fallback) {
        return has(key, type) ? get(key, type) : fallback;
    }
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(Objects.requireNonNull(key), copy(Objects.requireNonNull(value)));
    }
    public void remove(NamespacedKey key) { values.remove(key); }

    /** A separate container with the same values (item metas are copied on every get/set). */
    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        values.forEach((k, v) -> copy.values.put(k, copy(v)));
        return copy;
    }

    private static Object copy(Object value) { return value instanceof int[] array ? array.clone() : value; }

    @Override public boolean equals(Object o) {
        if (!(o instanceof PersistentDataContainer other) || !other.values.keySet().equals(values.keySet())) return false;
        for (var e : values.entrySet()) if (!Objects.deepEquals(e.getValue(), other.values.get(e.getKey()))) return false;
        return true;
    }
}
