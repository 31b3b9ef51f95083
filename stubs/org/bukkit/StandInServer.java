// Stand-in for the server API (Bukkit): the host that loads the plug-in, joins players and runs the ticks.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Test/host API: start(dataRoot) enables the plug-in named by plugin.yml with data folder dataRoot/NAME (write
 * dataRoot/NAME/config.yml first to vary the saved state; keys it lacks fall back to the plug-in's own config.yml,
 * as on a server). join/quit/move/hit/armor/fall act as players; tick(n) runs n server ticks. Player.received and
 * World.received list what each got (formats in their javadoc); log() lists log lines such as
 * "[PrestigeEvent] INFO: text" and "[Server] WARNING: Task #2 for PrestigeEvent generated an exception (Class): ...".
 */
public class StandInServer {
    private final Server server = new Server();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private JavaPlugin plugin;

    public static StandInServer start(File dataRoot) {
        StandInServer host = new StandInServer();
        Bukkit.setServer(host.server);
        host.server.createWorld("world");
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("plugin.yml not found on the class path");
            }
            Map<String, Object> description = new Yaml().load(in);
            String name = String.valueOf(description.get("name"));
            Class<?> main = Class.forName(String.valueOf(description.get("main")));
            if (!JavaPlugin.class.isAssignableFrom(main)) {
                throw new IllegalStateException("main class " + main.getName() + " does not extend JavaPlugin");
            }
            host.plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
            host.plugin.init(host.server, name, new File(dataRoot, name));
        } catch (IOException | ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot load the plug-in", error);
        }
        try {
            host.plugin.onEnable();
        } catch (Throwable error) {
            host.server.logThrown("SEVERE", "Error occurred while enabling " + host.plugin.getName(), error);
            host.server.getScheduler().cancelTasks(host.plugin);
        }
        return host;
    }

    /** A player joins at world "world", 0.5, 64, 0.5. */
    public Player join(String name) {
        Player player = new Player(server.getWorld("world"), new Location(server.getWorld("world"), 0.5, 64, 0.5),
                name);
        players.put(name, player);
        server.addOnline(player);
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        server.removeOnline(players.get(name));
    }

    /** The player walks there (no teleport is recorded). */
    public void move(String name, double x, double y, double z) {
        players.get(name).moveTo(x, y, z);
    }

    /** The attacker hits the victim (both players); the event goes to the plug-in's listeners. */
    public EntityDamageByEntityEvent hit(String attacker, String victim, double damage) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(players.get(attacker), players.get(victim),
                damage);
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** The player clicks an armour slot (HELMET, CHESTPLATE, LEGGINGS, BOOTS) to put on material, or null to take it off. */
    public InventoryClickEvent armor(String name, String slot, Material material) {
        Player player = players.get(name);
        InventoryClickEvent event = new InventoryClickEvent(player);
        server.getPluginManager().callEvent(event);
        ItemStack item = material == null ? null : new ItemStack(material);
        switch (slot) {
            case "HELMET" -> player.getInventory().setHelmet(item);
            case "CHESTPLATE" -> player.getInventory().setChestplate(item);
            case "LEGGINGS" -> player.getInventory().setLeggings(item);
            case "BOOTS" -> player.getInventory().setBoots(item);
            default -> throw new IllegalArgumentException("no armour slot " + slot);
        }
        return event;
    }

    /** The player lands from a fall; the damage event goes to the plug-in's listeners (cancelled: no damage). */
    public EntityDamageEvent fall(String name, double damage) {
        EntityDamageEvent event = new EntityDamageEvent(players.get(name), EntityDamageEvent.DamageCause.FALL, damage);
        server.getPluginManager().callEvent(event);
        return event;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
        }
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    public World world(String name) {
        return server.getWorld(name);
    }

    public List<String> log() {
        return server.log;
    }

    public long currentTick() {
        return server.getScheduler().getCurrentTick();
    }

    /**
     * Reads commands from stdin (join NAME, quit NAME, tp NAME x y z, hit A B, armor NAME SLOT MATERIAL|none,
     * fall NAME DAMAGE, tick N) and prints what is new.
     */
    public static void main(String[] args) throws IOException {
        StandInServer host = start(new File("run"));
        Map<Object, Integer> seen = new java.util.IdentityHashMap<>();
        host.printNew(seen);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] word = line.trim().split("\\s+");
            if (word[0].isEmpty() || word[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (word[0]) {
                case "join" -> host.join(word[1]);
                case "quit" -> host.quit(word[1]);
                case "tp" -> host.move(word[1], Double.parseDouble(word[2]), Double.parseDouble(word[3]),
                        Double.parseDouble(word[4]));
                case "hit" -> host.hit(word[1], word[2], 1.0);
                case "armor" -> host.armor(word[1], word[2], word[3].equals("none") ? null : Material.valueOf(word[3]));
                case "fall" -> System.out.println("  fall damage " + (host.fall(word[1],
                        Double.parseDouble(word[2])).isCancelled() ? "cancelled" : "taken"));
                case "tick" -> host.tick(Integer.parseInt(word[1]));
                default -> System.out.println("unknown command: " + word[0]);
            }
            host.printNew(seen);
        }
    }

    private void printNew(Map<Object, Integer> seen) {
        printNew(seen, "log", server.log);
        for (Player player : new ArrayList<>(players.values())) {
            printNew(seen, player.getName(), player.received);
        }
    }

    private static void printNew(Map<Object, Integer> seen, String who, List<String> entries) {
        int from = seen.getOrDefault(entries, 0);
        for (String entry : entries.subList(from, entries.size())) {
            System.out.println("  " + who + ": " + entry);
        }
        seen.put(entries, entries.size());
    }
}
