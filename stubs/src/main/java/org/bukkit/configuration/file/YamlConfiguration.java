// Stand-in for the Paper server: a configuration read from and written to YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** Reads a file; a missing or unreadable one gives an empty configuration and a log line. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public void load(File file) throws IOException {
        Object data = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        root = data instanceof Map<?, ?> map ? section(map) : new LinkedHashMap<>();
    }

    @Override
    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(plain(root));
    }

    /** Turns nested maps into sections with string keys, as the paths address them. */
    private static Map<String, Object> section(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((k, v) -> result.put(String.valueOf(k), v instanceof Map<?, ?> m ? section(m) : v));
        return result;
    }

    /** Turns serializable objects into their maps and arrays into lists, which SnakeYAML writes. */
    private static Object plain(Object value) {
        if (value instanceof ConfigurationSerializable s) return plain(s.serialize());
        if (value instanceof Object[] array) return plain(Arrays.asList(array));
        if (value instanceof Collection<?> list) {
            List<Object> result = new ArrayList<>();
            list.forEach(o -> result.add(plain(o)));
            return result;
        }
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> result = new LinkedHashMap<>();
            map.forEach((k, v) -> result.put(k, plain(v)));
            return result;
        }
        return value;
    }
}
