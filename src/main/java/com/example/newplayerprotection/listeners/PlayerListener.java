package com.example.newplayerprotection.listeners;

import com.example.newplayerprotection.managers.ImmortalityManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Hands joins and quits to the {@link ImmortalityManager}, and cancels damage to players it
 * reports as immune.
 */
public class PlayerListener implements Listener {

    private final ImmortalityManager immortalityManager;

    public PlayerListener(ImmortalityManager immortalityManager) {
        this.immortalityManager = immortalityManager;
    }

    /**
     * Every join is passed on, first or later; this listener does not tell them apart.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        immortalityManager.onPlayerJoin(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Saves the new-player timer so the next join resumes it.
        immortalityManager.onPlayerQuit(event.getPlayer());
    }

    /**
     * At default priority, so a listener of higher priority runs later and can undo the cancel.
     */
    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // Only players carry shields; damage to anything else goes through untouched.
        if (event.getEntity() instanceof Player player && immortalityManager.isImmune(player)) {
            event.setCancelled(true);
        }
    }
}
