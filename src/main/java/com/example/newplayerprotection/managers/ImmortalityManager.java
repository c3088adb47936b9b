package com.example.newplayerprotection.managers;

import com.example.newplayerprotection.NewPlayerProtection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Manages two independent immunity systems:
 *
 * <ul>
 *   <li><b>Join immunity</b> – a short window (default 15 s) applied on <em>every</em>
 *       join; re-applied on each login, never persisted between sessions.</li>
 *   <li><b>New-player immunity</b> – a once-off longer window (default 1 h) applied
 *       only the <em>very first</em> time a player joins. It survives server restarts
 *       and disconnects: the remaining seconds are saved through {@link DataManager}
 *       when the player quits and restored on the next join.</li>
 * </ul>
 */
public class ImmortalityManager {

    private final NewPlayerProtection plugin;
    private final DataManager dataManager;

    /** UUID → remaining seconds for the first-join (new player) immunity. */
    private final Map<UUID, Long> firstJoinTimers = new HashMap<>();

    /** UUID → remaining seconds for the standard join (every join) immunity. */
    private final Map<UUID, Long> joinTimers = new HashMap<>();

    public ImmortalityManager(NewPlayerProtection plugin, DataManager dataManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
    }

    // -------------------------------------------------------------------------
    // Event handlers - called by PlayerListener
    // -------------------------------------------------------------------------

    /**
     * Called every time a player joins.
     * Applies (or resumes) both immunity windows as appropriate.
     */
    public void onPlayerJoin(Player player) {
        UUID uuid = player.getUniqueId();
        // Read on every join so a config reload takes effect without restarting.
        boolean showMessages = plugin.getConfig().getBoolean("show-messages", true);

        // --- Standard join immunity (applied when configured above zero) ---
        long joinSecs = plugin.getConfig().getLong("join-immortality-seconds", 15L);
        // Zero or a negative value disables the join shield entirely rather than storing a timer
        // that tick would drop at once.
        if (joinSecs > 0) {
            joinTimers.put(uuid, joinSecs);
            if (showMessages) {
                player.sendMessage("§6[NPP] §aJoin shield active for §f" + formatTime(joinSecs) + "§a.");
            }
        }

        // --- New-player immunity ---
        if (!dataManager.hasJoinedBefore(uuid)) {
            // Very first join: grant full first-join duration
            long firstSecs = plugin.getConfig().getLong("first-join-immortality-seconds", 3600L);
            // Zero or a negative value grants no shield; the stored value still marks the player
            // as seen.
            if (firstSecs > 0) {
                firstJoinTimers.put(uuid, firstSecs);
            }
            // Written now so a crash before quit still marks the player as having joined and
            // cannot grant the full window again.
            dataManager.setRemainingSeconds(uuid, firstSecs); // persist immediately
            if (showMessages && firstSecs > 0) {
                player.sendMessage("§6[NPP] §aWelcome! New-player shield active for §f"
                        + formatTime(firstSecs) + "§a.");
            }
        } else {
            // Returning player: restore saved remaining seconds (0 = expired)
            long remaining = dataManager.getRemainingSeconds(uuid);
            // Zero means expired or never granted, so no timer is added and no message is shown.
            if (remaining > 0) {
                firstJoinTimers.put(uuid, remaining);
                if (showMessages) {
                    player.sendMessage("§6[NPP] §aNew-player shield resumed – §f"
                            + formatTime(remaining) + " §aremaining.");
                }
            }
        }
    }

    /**
     * Called when a player quits. Persists the remaining first-join immunity time
     * so it survives disconnects and server restarts.
     */
    public void onPlayerQuit(Player player) {
        UUID uuid = player.getUniqueId();
        // remove both reads and clears the entry, so an offline player is never ticked down or
        // reported as immune.
        Long remaining = firstJoinTimers.remove(uuid);
        if (remaining != null) {
            dataManager.setRemainingSeconds(uuid, remaining);
        }
        // Join immunity is per session and is never saved.
        joinTimers.remove(uuid);
    }

    // -------------------------------------------------------------------------
    // Timer logic
    // -------------------------------------------------------------------------

    /**
     * Called once per second by the scheduled task in the main plugin class.
     * Decrements all active timers and removes those that have expired.
     */
    public void tick() {
        // --- Join timers (simply decrement and remove when done) ---
        joinTimers.replaceAll((id, t) -> t - 1L);
        // A 15 s window is removed on the 15th tick, so it lasts up to 15 seconds after the timer
        // task starts counting.
        joinTimers.values().removeIf(t -> t <= 0L);

        // --- First-join timers ---
        firstJoinTimers.replaceAll((id, t) -> t - 1L);
        // Removing inside removeIf is the only way to drop entries while iterating without a
        // ConcurrentModificationException.
        firstJoinTimers.entrySet().removeIf(entry -> {
            if (entry.getValue() <= 0L) {
                // Timer expired — clear the stored value so they don't get it back on re-login
                dataManager.setRemainingSeconds(entry.getKey(), 0L);

                // Looked up per expiry rather than once per tick since expiries are rare.
                boolean showMessages = plugin.getConfig().getBoolean("show-messages", true);
                if (showMessages) {
                    Player p = plugin.getServer().getPlayer(entry.getKey());
                    // Null if the player went offline in the same tick; the stored 0 is still
                    // written.
                    if (p != null) {
                        p.sendMessage("§6[NPP] §cYour new-player shield has expired.");
                    }
                }
                return true; // remove from map
            }
            return false;
        });
    }

    // -------------------------------------------------------------------------
    // Queries
    // -------------------------------------------------------------------------

    /** Returns {@code true} if the player currently has any active immunity window. */
    public boolean isImmune(Player player) {
        UUID uuid = player.getUniqueId();
        // Either window alone is enough to count as immune.
        return joinTimers.containsKey(uuid) || firstJoinTimers.containsKey(uuid);
    }

    /** Returns remaining first-join (new-player) immunity in seconds, or 0 if none. */
    public long getFirstJoinRemaining(Player player) {
        return firstJoinTimers.getOrDefault(player.getUniqueId(), 0L);
    }

    /** Returns remaining join immunity in seconds, or 0 if none. */
    public long getJoinRemaining(Player player) {
        return joinTimers.getOrDefault(player.getUniqueId(), 0L);
    }

    // -------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------

    /** Stores all in-progress first-join timers. Call on plugin disable. */
    public void saveAll() {
        // Players still online at shutdown never fire quit, so without this their progress would
        // be lost.
        firstJoinTimers.forEach((uuid, remaining) ->
                dataManager.setRemainingSeconds(uuid, remaining));
    }

    // -------------------------------------------------------------------------
    // Utility
    // -------------------------------------------------------------------------

    public static String formatTime(long seconds) {
        // Minutes are truncated: 3 661 s shows as "1h 1m", dropping the second.
        if (seconds >= 3600) {
            long h = seconds / 3600;
            long m = (seconds % 3600) / 60;
            return h + "h " + m + "m";
        } else if (seconds >= 60) {
            long m = seconds / 60;
            long s = seconds % 60;
            // For example 125 s gives "2m 5s".
            return m + "m " + s + "s";
        }
        return seconds + "s";
    }
}
