// Stand-in for Bukkit's Server and a Minecraft server: loads the plugin and runs it from console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> online = new HashMap<>();
    private final Set<String> operators = new HashSet<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println(message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Player getPlayer(UUID uuid) {
        return online.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** Argument: the plugins folder, "plugins" when left out. README.md lists the console lines. */
    public static void main(String[] args) throws Exception {
        Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        Server server = new Server();
        plugin.init(server, new File(args.length > 0 ? args[0] : "plugins", (String) description.get("name")));
        plugin.onEnable();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null && !line.equals("stop"); ) {
            String[] words = line.trim().split("\\s+");
            // The console runs "/COMMAND", a player "NAME /COMMAND".
            int at = words[0].startsWith("/") ? 0 : 1;
            try {
                String label = words.length > at && words[at].startsWith("/") ? words[at].substring(1) : "";
                if (((Map<?, ?>) description.get("commands")).containsKey(label)) {
                    CommandSender sender = at == 0 ? server.console : server.online.get(words[0]);
                    plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, at + 1, words.length));
                } else {
                    server.run(words[0], words.length > 1 ? words[1] : "");
                }
            } catch (Exception e) {
                // Like a real server, an error in one line is reported and the server goes on.
                e.printStackTrace();
            }
        }
        plugin.onDisable();
    }

    private void run(String action, String argument) throws ReflectiveOperationException {
        switch (action) {
            case "join" -> {
                online.put(argument, newPlayer(argument));
                pluginManager.callEvent(new PlayerJoinEvent(online.get(argument)));
            }
            case "quit" -> pluginManager.callEvent(new PlayerQuitEvent(online.remove(argument)));
            case "damage" -> {
                EntityDamageEvent event = new EntityDamageEvent(online.get(argument));
                pluginManager.callEvent(event);
                System.out.println(argument + (event.isCancelled() ? " took no damage" : " took damage"));
            }
            case "op" -> operators.add(argument);
            // Each waited second is exactly 20 ticks, all run at once; a real server's ticks
            // follow the wall clock.
            case "wait" -> scheduler.advance(20 * Long.parseLong(argument));
            default -> System.out.println("Unknown command: " + action);
        }
    }

    /** Offline mode: the UUID follows from the name, so a name is the same player after a restart. */
    private Player newPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return new Player() {
            public UUID getUniqueId() {
                return uuid;
            }

            public void sendMessage(String message) {
                System.out.println("[" + name + "] " + message);
            }

            public boolean hasPermission(String permission) {
                // The permission name is ignored and only operators hold any; on a real Bukkit
                // server a permission can also be granted to others, for example by its plugin.yml
                // default.
                return operators.contains(name);
            }
        };
    }
}
