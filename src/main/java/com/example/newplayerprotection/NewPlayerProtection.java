/*
 * Plugin entry class: on enable it builds the data store, then the timer manager that depends on
 * it, registers the player listener, and schedules the manager's tick every 20 server ticks after
 * a 20-tick delay. Commands either read the manager's remaining seconds or reload the config. On
 * disable, in-progress new-player timers are handed back to the store.
 */
package com.example.newplayerprotection;

import com.example.newplayerprotection.listeners.PlayerListener;
import com.example.newplayerprotection.managers.DataManager;
import com.example.newplayerprotection.managers.ImmortalityManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * NewPlayerProtection – gives brand-new players a timed period of damage
 * immunity (default 1 hour), and gives players a configurable join-immunity
 * window on every join (default 15 seconds). An unexpired new-player timer
 * survives server restarts/disconnects via {@link DataManager}.
 */
public class NewPlayerProtection extends JavaPlugin {

    private ImmortalityManager immortalityManager;
    private DataManager dataManager;

    @Override
    public void onEnable() {
        // Writes the bundled config only when none exists, so later config reads find a file.
        saveDefaultConfig();

        dataManager = new DataManager(this);
        // Must follow the DataManager construction because the manager keeps that reference.
        immortalityManager = new ImmortalityManager(this, dataManager);

        getServer().getPluginManager().registerEvents(new PlayerListener(immortalityManager), this);

        // Tick every second to decrement all remaining timers
        getServer().getScheduler().runTaskTimer(this, immortalityManager::tick, 20L, 20L);

        getLogger().info("NewPlayerProtection enabled!");
    }

    @Override
    public void onDisable() {
        // Skips saving when the manager was never built.
        if (immortalityManager != null) {
            immortalityManager.saveAll();
        }
        getLogger().info("NewPlayerProtection disabled.");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        switch (command.getName().toLowerCase()) {
            case "nppinfo" -> {
                if (sender instanceof Player player) {
                    // Both values are seconds, with 0 meaning no entry; for example, 3725 is shown
                    // as "1h 2m".
                    long firstRemaining = immortalityManager.getFirstJoinRemaining(player);
                    long joinRemaining = immortalityManager.getJoinRemaining(player);
                    player.sendMessage("§6[NPP] §eNew-player shield: §f"
                            + (firstRemaining > 0 ? ImmortalityManager.formatTime(firstRemaining) : "§7none"));
                    player.sendMessage("§6[NPP] §eJoin shield: §f"
                            + (joinRemaining > 0 ? ImmortalityManager.formatTime(joinRemaining) : "§7none"));
                } else {
                    sender.sendMessage("§cOnly players can run this command.");
                }
                return true;
            }
            case "nppreload" -> {
                if (!sender.hasPermission("newplayerprotection.reload")) {
                    sender.sendMessage("§cYou don't have permission to do this.");
                    return true;
                }
                // The manager reads config values on each join and expiry, so new values apply
                // from then on, while running timers keep their current counts.
                reloadConfig();
                sender.sendMessage("§aNewPlayerProtection config reloaded.");
                return true;
            }
            // Returning false lets Bukkit show the command's usage message.
            default -> { return false; }
        }
    }

    public ImmortalityManager getImmortalityManager() { return immortalityManager; }
    public DataManager getDataManager() { return dataManager; }
}
