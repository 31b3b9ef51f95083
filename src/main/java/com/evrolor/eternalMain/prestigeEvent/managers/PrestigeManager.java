/*
 * Runs the per-player prestige selection. startPrestigeCeremony picks a random prestige index,
 * stores it per player and schedules a start task. startPrestige spawns one item display per
 * prestige color above the player and hands them, with the stored index, to a spinning task.
 * finishSequence teleports the player back, removes every display except the chosen one and
 * reveals that one through the beam manager; on the first finish only, it records the beam
 * location as the event center and schedules the announcement. The three prestige arrays are
 * indexed in parallel, so they must keep the same length and order.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

public class PrestigeManager {
    static final String[] PRESTIGE_NAMES = {"Amethyst", "Ruby", "Sapphire", "Emerald"};
    static final ChatColor[] PRESTIGE_CHAT_COLORS = {ChatColor.LIGHT_PURPLE, ChatColor.RED, ChatColor.BLUE,
            ChatColor.GREEN};
    static final Color[] PRESTIGE_COLORS = {Color.fromRGB(170, 90, 255), Color.RED, Color.BLUE,
            Color.fromRGB(60, 200, 90)};

    final PrestigeEvent plugin;
    final Set<UUID> playersInSequence = new HashSet<>();
    boolean awakeningInProgress;
    Location eventCenter;
    /**
     * startTeamSelection replaces this map with the resonance event's own playerTeams reference,
     * so both then use one map instance.
     */
    Map<UUID, ?> playerTeams = new HashMap<>();
    final Map<UUID, Integer> selectedPrestiges = new HashMap<>();
    PrestigeManager$2 announcement;

    public PrestigeManager(PrestigeEvent plugin) {
        this.plugin = plugin;
    }

    public void startPrestigeCeremony(Player player, Location startLoc) {
        awakeningInProgress = true;
        playersInSequence.add(player.getUniqueId());
        // The index is uniform over 0..3; for example, 2 selects Sapphire with blue chat color.
        int index = ThreadLocalRandom.current().nextInt(PRESTIGE_NAMES.length);
        selectedPrestiges.put(player.getUniqueId(), index);
        new PrestigeStartTask(this, player, PRESTIGE_CHAT_COLORS[index], PRESTIGE_NAMES[index], startLoc)
                .runTask(plugin);
    }

    void startPrestige(Player player, Location startLoc) {
        Location holdPos = player.getLocation().clone();
        World world = holdPos.getWorld();
        List<ItemDisplay> displays = new ArrayList<>();
        for (int i = 0; i < PRESTIGE_COLORS.length; i++) {
            ItemDisplay display = world.spawn(holdPos.clone().add(0, 1.5, 0), ItemDisplay.class);
            display.setItemStack(new ItemStack(Material.AMETHYST_SHARD));
            displays.add(display);
        }
        // The index is removed from selectedPrestiges here, so startPrestigeCeremony must have run
        // for this player first, and each stored selection is consumed once.
        new PrestigeSpinTask(this, player, displays, holdPos, world, selectedPrestiges.remove(player.getUniqueId()),
                startLoc).runTaskTimer(plugin, 0L, 1L);
    }

    void finishSequence(Player player, List<ItemDisplay> displays, int selectedIndex, Location startLoc) {
        player.teleport(startLoc);
        for (int i = 0; i < displays.size(); i++) {
            // selectedIndex must lie in 0..displays.size()-1, or the displays.get call below
            // throws.
            if (i != selectedIndex) {
                displays.get(i).remove();
            }
        }
        // Example: facing +Z from (0,64,0), the direction (0,0,1) doubled gives (0,0,2), and the
        // final frontLoc is (0,65.5,2).
        Location frontLoc = startLoc.clone().add(startLoc.getDirection().multiply(2)).add(0, 1.5, 0);
        plugin.getBeamManager().revealDisplay(displays.get(selectedIndex), frontLoc);
        new AwakeningCheckTask(this).runTaskLater(plugin, 60L);
        // announcement stays non-null once set, so eventCenter is captured and the announcement is
        // scheduled only on the first finished sequence.
        if (announcement == null) {
            eventCenter = plugin.getBeamManager().getBeamLocation().clone();
            announcement = new PrestigeManager$2(this);
            announcement.runTask(plugin);
        }
    }

    void announce(String message) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(message);
        }
    }

    void startTeamSelection(Location center) {
        llIlIIIIlIIIllI teamEvent = plugin.getResonanceEvent();
        playerTeams = teamEvent.playerTeams;
        // Passes a snapshot list of the players online now, so players who join later are not
        // included.
        teamEvent.startTeamSelection(center, new ArrayList<>(Bukkit.getOnlinePlayers()));
    }
}
