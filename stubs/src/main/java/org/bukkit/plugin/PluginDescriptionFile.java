// Stand-in for the Paper server: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<String, Object> map;

    public PluginDescriptionFile(InputStream stream) { this.map = new Yaml().load(stream); }

    public String getName()    { return String.valueOf(map.get("name")); }
    public String getVersion() { return String.valueOf(map.get("version")); }
    public String getMain()    { return String.valueOf(map.get("main")); }

    /** Command name → its settings; empty when plugin.yml declares none. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = map.get("commands");
        return commands instanceof Map ? (Map<String, Map<String, Object>>) commands : Map.of();
    }
}
