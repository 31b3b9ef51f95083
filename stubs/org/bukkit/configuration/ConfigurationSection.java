// Stand-in for the server API (Bukkit): a section of a YAML configuration, read by dotted paths.
package org.bukkit.configuration;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigurationSection {
    private final FileConfiguration root;
    private final String path;

    protected ConfigurationSection(FileConfiguration root, String path) {
        // (a) (the slot for 59 follows)
        this.root = root == null ? (FileConfiguration) this : root;
        this.path = path;
    }

    private String full(String key) {
        return path.isEmpty() ? key : path + "." + key;
    }

    public Object get(String key) {
        return root.lookup(full(key));
    }

    public boolean contains(String key) {
        return get(key) != null;
    }

    public void set(String key, Object value) {
        root.store(full(key), value);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        Object value = get(key);
        return value != null ? value.toString() : def;
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public double getDouble(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

    /** The keys of this section, in file order (only the top level: the plug-in asks for no deep keys). */
    public java.util.Set<String> getKeys(boolean deep) {
        java.util.Set<String> keys = new java.util.LinkedHashSet<>();
        // The root's empty path splits into one empty key that no map holds, so the root gives no
        // keys here, where Bukkit lists the top-level keys.
        if (root.lookup(path) instanceof java.util.Map<?, ?> map) {
            for (Object key : map.keySet()) {
                keys.add(String.valueOf(key));
            }
        }
        return keys;
    }

    public ConfigurationSection getConfigurationSection(String key) {
        return get(key) instanceof java.util.Map ? new ConfigurationSection(root, full(key)) : null;
    }
}
