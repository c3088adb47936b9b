package com.example.newplayerprotection.managers;

import com.example.newplayerprotection.NewPlayerProtection;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps each player's remaining new-player immunity in data.yml in the plugin's data folder,
 * keyed by UUID, so the window survives quits and restarts. A player with an entry has joined
 * before, even when the entry is 0.
 */
public class DataManager {

    private final NewPlayerProtection plugin;
    private final File file;
    /**
     * Read once; hand edits to data.yml while running are lost on the next save.
     */
    private final YamlConfiguration data;

    public DataManager(NewPlayerProtection plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
        // A missing file loads as empty, so on a fresh server nobody has joined before.
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public boolean hasJoinedBefore(UUID uuid) {
        return data.contains(uuid.toString());
    }

    public long getRemainingSeconds(UUID uuid) {
        // No entry reads as 0, the same as a spent window; hasJoinedBefore tells them apart.
        return data.getLong(uuid.toString(), 0L);
    }

    public void setRemainingSeconds(UUID uuid, long seconds) {
        // Each call rewrites the whole file, one entry per player ever seen.
        data.set(uuid.toString(), seconds);
        // Written on every change so a crash cannot hand the new-player window out again.
        try {
            data.save(file);
        } catch (IOException e) {
            // A lost write must not break the join, quit or tick that caused it.
            plugin.getLogger().warning("Could not save " + file + ": " + e.getMessage());
        }
    }
}
