// Stand-in for Bukkit's ConfigurationSection: nested values by dotted path, in insertion order; an unset value is read
// from the root's defaults, then from the caller's default.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;
    private ConfigurationSection defaults;

    /** A root section. */
    protected ConfigurationSection() { root = this; path = ""; }
    private ConfigurationSection(ConfigurationSection parent, String key) {
        root = parent.root;
        path = parent.path.isEmpty() ? key : parent.path + "." + key;
    }

    public void setDefaults(ConfigurationSection defaults) { root.defaults = defaults; }

    /** Own keys in order (the plug-in asks for no deeper ones). */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }

    /** The value here, else in the defaults, else null; the empty path is this section. */
    private Object get(String path) {
        if (path.isEmpty()) return this;
        Object value = raw(path);
        return value == null && root.defaults != null ? root.defaults.get(this.path.isEmpty() ? path : this.path + "." + path) : value;
    }
    private Object raw(String path) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof ConfigurationSection s)) return null;
            section = s;
        }
        return section.map.get(parts[parts.length - 1]);
    }

    /** Null removes; a map becomes a section. */
    public void set(String path, Object value) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof ConfigurationSection)) {
                if (value == null) return;
                next = section.createSection(parts[i], Map.of());
            }
            section = (ConfigurationSection) next;
        }
        String key = parts[parts.length - 1];
        if (value == null) section.map.remove(key);
        else if (value instanceof Map<?, ?> m) section.createSection(key, m);
        else section.map.put(key, value);
    }
    private ConfigurationSection createSection(String key, Map<?, ?> values) {
        ConfigurationSection section = new ConfigurationSection(this, key);
        map.put(key, section);
        values.forEach((k, v) -> section.set(String.valueOf(k), v));
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }
    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) {
        Object v = get(path);
        return v == null ? def : v.toString();
    }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path) { return getLong(path, 0L); }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    /** The list's items as text; empty when the value is no list. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) if (o != null) result.add(String.valueOf(o));
        return result;
    }

    /** Plain nested maps and lists, as YAML writes them. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
}
