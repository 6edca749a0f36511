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

    public String getCurrentPath() { return path; }
    public String getName() { return path.substring(path.lastIndexOf('.') + 1); }
    public void setDefaults(ConfigurationSection defaults) { root.defaults = defaults; }
    public ConfigurationSection getDefaults() { return root.defaults; }

    /** Own keys in order; with deep, the paths below too. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof ConfigurationSection s) for (String sub : s.getKeys(true)) keys.add(k + "." + sub);
        });
        return keys;
    }
    /** Own values; sections stay sections unless deep, where their paths are listed too. */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : getKeys(deep)) values.put(key, raw(key));
        return values;
    }

    /** The value here, else in the defaults, else null. */
    public Object get(String path) { return get(path, null); }
    /** The value here, else in the defaults, else def. */
    public Object get(String path, Object def) {
        Object value = raw(path);
        if (value == null && root.defaults != null) value = root.defaults.get(this.path.isEmpty() ? path : this.path + "." + path);
        return value == null ? def : value;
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
                section.map.put(parts[i], next = new ConfigurationSection(section, parts[i]));
            }
            section = (ConfigurationSection) next;
        }
        String key = parts[parts.length - 1];
        if (value == null) section.map.remove(key);
        else if (value instanceof Map<?, ?> m) section.createSection(key, m);
        else section.map.put(key, value);
    }
    public ConfigurationSection createSection(String path) { return createSection(path, Map.of()); }
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        int dot = path.lastIndexOf('.');
        ConfigurationSection parent = dot < 0 ? this : raw(path.substring(0, dot)) instanceof ConfigurationSection s ? s
                : createSection(path.substring(0, dot));
        ConfigurationSection section = new ConfigurationSection(parent, path.substring(dot + 1));
        parent.map.put(path.substring(dot + 1), section);
        values.forEach((k, v) -> section.set(String.valueOf(k), v));
        return section;
    }

    /** Set here or in the defaults. */
    public boolean contains(String path) { return get(path) != null; }
    /** Set here, defaults aside. */
    public boolean isSet(String path) { return raw(path) != null; }
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    public boolean isList(String path) { return get(path) instanceof List; }
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof ConfigurationSection ? def : v.toString();
    }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { Number n = number(path); return n == null ? def : n.intValue(); }
    public long getLong(String path) { return getLong(path, 0L); }
    public long getLong(String path, long def) { Number n = number(path); return n == null ? def : n.longValue(); }
    public double getDouble(String path) { return getDouble(path, 0.0); }
    public double getDouble(String path, double def) { Number n = number(path); return n == null ? def : n.doubleValue(); }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) {
        Object v = get(path);
        return v instanceof Boolean b ? b : v instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))
                ? Boolean.parseBoolean(s) : def;
    }
    /** The value as a number (numeric text too); null when it is none. */
    private Number number(String path) {
        Object v = get(path);
        if (v instanceof Number n) return n;
        if (v instanceof String s) try {
            return s.trim().matches("-?\\d+") ? (Number) Long.parseLong(s.trim()) : (Number) Double.parseDouble(s.trim());
        } catch (NumberFormatException notNumber) {}
        return null;
    }

    public List<?> getList(String path) { return getList(path, null); }
    public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> l ? l : def; }
    /** Scalars of the list as text; empty when the value is no list. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l)
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(String.valueOf(o));
        return result;
    }
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) if (o instanceof Map<?, ?> m) result.add(m);
        return result;
    }

    /** Plain nested maps and lists, as YAML writes them. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
    protected void clearValues() { map.clear(); }

    @Override public String toString() { return getClass().getSimpleName() + "[path='" + path + "', " + toMap() + "]"; }
}
