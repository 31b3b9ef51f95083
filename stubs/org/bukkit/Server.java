// Stand-in for the server API (Bukkit): the server state (worlds, players, scheduler, log).
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> online = new ArrayList<>();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final PluginManager pluginManager = new PluginManager(this);
    /** Every log line of the server and its plug-in, e.g. "[PrestigeEvent] INFO: text". */
    public final List<String> log = new ArrayList<>();
    private int nextEntityId = 1;

    public void log(String source, String level, String message) {
        log.add("[" + source + "] " + level + ": " + message);
    }

    /** Logs a failure as the server does: the message, then the exception and where it was thrown. */
    public void logThrown(String level, String message, Throwable error) {
        StackTraceElement[] trace = error.getStackTrace();
        log("Server", level, message + ": " + error + (trace.length > 0 ? " at " + trace[0] : ""));
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, n -> new World(this, n));
    }

    public Player getPlayer(UUID id) {
        for (Player player : online) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(online));
    }

    public void addOnline(Player player) {
        online.add(player);
    }

    public void removeOnline(Player player) {
        online.remove(player);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public int nextEntityId() {
        return nextEntityId++;
    }

    /** One server tick: the scheduler runs its due tasks, then the worlds move their entities. */
    public void tick() {
        scheduler.mainThreadHeartbeat();
        for (World world : getWorlds()) {
            world.tickEntities();
        }
    }
}
