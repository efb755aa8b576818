// Stand-in of the game server's API (stubs/): not the real server. The stand-in Server creates the main class that plugin.yml names, calls init, then onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = Logger.getLogger(getClass().getSimpleName());
    private Server server;
    private File folder;
    private YamlConfiguration config;

    /** The data folder, and the commands that plugin.yml declares. */
    public final void init(Server server, File folder, Iterable<String> commandNames) {
        this.server = server;
        this.folder = folder;
        for (String name : commandNames) commands.put(name, new PluginCommand(name));
    }

    public void onEnable() {}
    public void onDisable() {}
    public Server getServer() { return server; }
    public File getDataFolder() { return folder; }
    public Logger getLogger() { return logger; }
    /** Null for a command that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Reads only the data-folder file; Bukkit also sets the jar's config.yml as defaults for
     * missing keys.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(folder, "config.yml")); }

    public void saveConfig() {
        try {
            getConfig().save(new File(folder, "config.yml"));
        } catch (IOException e) {
            logger.warning("Could not save config.yml: " + e);
        }
    }

    /** Copies config.yml from the plug-in's classpath, only when the file is missing. */
    public void saveDefaultConfig() {
        File file = new File(folder, "config.yml");
        if (file.exists()) return;
        folder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.warning("Could not write config.yml: " + e);
        }
    }
}
