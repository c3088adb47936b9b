// Stand-in for Bukkit's JavaPlugin: the plugin's base class, set up by the stand-in Server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

    private Server server;
    private File dataFolder;
    private YamlConfiguration config;

    /**
     * Not part of Bukkit's API; it must run before onEnable, since getDataFolder, getConfig and
     * getLogger all use the folder set here.
     */
    public final void init(Server server, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    public abstract void onEnable();

    public abstract void onDisable();

    public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);

    /** Copies the bundled config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        dataFolder.mkdirs();
        try (InputStream bundled = getClass().getResourceAsStream("/config.yml")) {
            if (!file.exists()) {
                Files.copy(bundled, file.toPath());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return Logger.getLogger(dataFolder.getName());
    }

    public File getDataFolder() {
        return dataFolder;
    }
}
