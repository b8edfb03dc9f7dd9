// Stand-in for the Paper server: a configuration tree addressed by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FileConfiguration {

    /** Sections are maps with string keys; leaves are plain values, lists and serializable objects. */
    protected Map<String, Object> root = new LinkedHashMap<>();

    public abstract void save(File file) throws IOException;

    /** The value at a dotted path such as "a.b", or null. */
    public Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) return null;
            node = section.get(part);
        }
        return node;
    }

    /** Sets the value at a dotted path, making the sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.get(parts[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                section.put(parts[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) section.remove(parts[parts.length - 1]);
        else section.put(parts[parts.length - 1], value);
    }

    /** The top-level keys; the stand-in lists no deeper ones. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(root.keySet()); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof Map ? def : v.toString();
    }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public int getInt(String path, int def)             { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def)          { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path, double def)    { return get(path) instanceof Number n ? n.doubleValue() : def; }

    public List<?> getList(String path)                 { return getList(path, null); }
    public List<?> getList(String path, List<?> def)    { return get(path) instanceof List<?> l ? l : def; }

    /** The list's plain entries as strings; empty when there is no list. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        for (Object o : getList(path, List.of())) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean) result.add(o.toString());
        }
        return result;
    }
}
