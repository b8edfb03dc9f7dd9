// Stand-in for the Paper server: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server                server;
    private PluginDescriptionFile description;
    private File                  dataFolder;
    private File                  configFile;
    private Logger                logger;
    private FileConfiguration     config;

    /** The stand-in's loader calls this once, before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server      = server;
        this.description = description;
        this.dataFolder  = dataFolder;
        this.configFile  = new File(dataFolder, "config.yml");
        // Unlike Bukkit's PluginLogger, this logger adds no plug-in name prefix to messages.
        this.logger      = Logger.getAnonymousLogger();
        logger.setParent(server.getLogger());
    }

    public void onEnable()                          {}
    public void onDisable()                         {}

    public Server getServer()                       { return server; }
    public PluginDescriptionFile getDescription()   { return description; }
    public File getDataFolder()                     { return dataFolder; }
    public Logger getLogger()                       { return logger; }

    /** plugins/&lt;name&gt;/config.yml, read on first use. */
    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Unlike Bukkit, the jar's config.yml is not set as defaults, so keys absent from the file
     * stay absent.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(configFile); }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /** Writes the jar's config.yml to the data folder unless a config.yml is there already. */
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The jar holds no config.yml");
            dataFolder.mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml to " + configFile, e);
        }
    }

    /** The command of that name that plugin.yml declares, or null. */
    public PluginCommand getCommand(String name) {
        return description.getCommands().containsKey(name) ? server.getPluginCommand(name) : null;
    }
}
