/*
 * Runs a two-team resonance event around a centre location. startTeamSelection resets all
 * per-event state and starts a ResonanceTask and an EventTask, each repeating every tick.
 * nextTeam, startTrail, applyTeam and onTrailFinished serve team assignment, and teamsAssigned
 * triggers an optional broadcast and a 4-to-1 countdown. tick adds resonance for every assigned
 * player near the centre, and resonanceReached and resonanceMissed both advance currentStage and
 * schedule the next check through nextStage. endEvent clears the active flag and passes the online
 * team players to the quest manager.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

public class llIlIIIIlIIIllI {
    static final Color PURPLE_LIGHT = Color.fromRGB(190, 120, 255);
    static final int STAGE_COUNT = 3;
    static final long STAGE_TICKS = 1200L;
    static final long RESONANCE_GOAL = 100000L;
    /**
     * At 50 per in-range player per tick, a team needs 2000 player-ticks to reach RESONANCE_GOAL,
     * e.g. 5 players near the centre for 400 ticks.
     */
    static final long RESONANCE_PER_TICK = 50L;
    static final double CIRCLE_RADIUS = 3.0;
    /**
     * tick measures full 3D distance from eventCenter against this radius, so height counts as
     * well as horizontal distance.
     */
    static final double RESONANCE_RADIUS = 10.0;

    final PrestigeEvent plugin;
    boolean eventActive;
    int currentStage;
    Location eventCenter;
    /**
     * Its key set decides who counts as a team player for countdowns, titles and quests.
     */
    final Map<UUID, AstryxTeam> playerTeams = new HashMap<>();
    /**
     * A running total per player over the whole event; unlike teamResonance, nextStage does not
     * clear it.
     */
    final Map<UUID, Long> individualResonance = new HashMap<>();
    /**
     * Per-team total for the current stage only; nextStage clears it, and a missing entry reads as
     * 0.
     */
    final Map<AstryxTeam, Long> teamResonance = new EnumMap<>(AstryxTeam.class);

    enum AstryxTeam {
        RED(Color.RED, ChatColor.RED),
        BLUE(Color.BLUE, ChatColor.BLUE);

        final Color color;
        final ChatColor chatColor;

        AstryxTeam(Color color, ChatColor chatColor) {
            this.color = color;
            this.chatColor = chatColor;
        }
    }

    public llIlIIIIlIIIllI(PrestigeEvent plugin) {
        this.plugin = plugin;
    }

    public void startTeamSelection(Location center, List<Player> players) {
        // Cloned so later changes to the caller's Location cannot move the event centre.
        eventCenter = center.clone();
        eventActive = true;
        currentStage = 0;
        // Clearing all three maps makes each call start from empty state, whatever an earlier
        // event left.
        playerTeams.clear();
        individualResonance.clear();
        teamResonance.clear();
        // The player list is copied so later changes to the caller's list do not reach the task;
        // the one-element array is an int the task can change, starting at 0.
        new ResonanceTask(this, new int[] {0}, new ArrayList<>(players), eventCenter, CIRCLE_RADIUS)
                .runTaskTimer(plugin, 0L, 1L);
        new EventTask(this).runTaskTimer(plugin, 1L, 1L);
    }

    void spawnParticleToAll(World world, Location location, Particle particle, int count, double offsetX,
            double offsetY, double offsetZ, double speed, Object data) {
        // Sent per player, so only players in that world at the time of the call receive it.
        for (Player player : world.getPlayers()) {
            player.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed, data);
        }
    }

    AstryxTeam nextTeam() {
        int red = 0;
        for (AstryxTeam team : playerTeams.values()) {
            if (team == AstryxTeam.RED) {
                red++;
            }
        }
        // RED is chosen while it holds at most half of the current assignments, so ties go to RED.
        // Example: empty map gives 0 <= 0, RED; one RED gives 2 <= 1 false, BLUE; one of each
        // gives 2 <= 2, RED. The choice only alternates if the caller stores each result in
        // playerTeams before calling again.
        return red * 2 <= playerTeams.size() ? AstryxTeam.RED : AstryxTeam.BLUE;
    }

    void startTrail(Location circleCenter, Player player, AstryxTeam team, World world) {
        // The trail starts from where the player stands right now and runs every tick toward the
        // circle centre in the team colour.
        new TrailTask(this, player, team, circleCenter, player.getLocation(), world, team.color)
                .runTaskTimer(plugin, 0L, 1L);
    }

    void applyTeam(Player player, AstryxTeam team) {
        player.setPlayerListName(team.chatColor + player.getName());
    }

    void onTrailFinished(Player player, AstryxTeam team) {
        player.sendTitle(team.chatColor + team.name(), "", 10, 40, 10);
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1.0f, 1.0f);
    }

    void showResonance(Player player, AstryxTeam team, long resonance) {
        // The level shows the player's own total, narrowed to int; the bar shows the team's stage
        // total over RESONANCE_GOAL, capped at 1. Example: 25000 gives 0.25, 150000 gives 1.0.
        player.setLevel((int) resonance);
        player.setExp(Math.min(1.0f, teamResonance.getOrDefault(team, 0L) / (float) RESONANCE_GOAL));
    }

    void teamsAssigned() {
        PrestigeManager$2 announcement = plugin.getPrestigeManager().announcement;
        // The broadcast is skipped when the prestige manager holds no announcement; the countdown
        // starts either way.
        if (announcement != null) {
            new PrestigeBroadcastTask(announcement).runTask(plugin);
        }
        // Runs on the next tick and then shows 4, 3, 2 and 1 one second apart.
        new llIlIIIIlIIIllI$2(this).runTask(plugin);
    }

    void countdown(int count) {
        for (Player player : teamPlayers()) {
            // No fade and a 20-tick stay let each number last until the next arrives 20 ticks
            // later.
            player.sendTitle(ChatColor.LIGHT_PURPLE.toString() + count, "", 0, 20, 0);
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
        }
    }

    void tick() {
        for (Map.Entry<UUID, AstryxTeam> entry : playerTeams.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            // The world check has to come first, because Location.distance throws when the two
            // locations are in different worlds.
            if (player == null || player.getWorld() != eventCenter.getWorld()
                    || player.getLocation().distance(eventCenter) > RESONANCE_RADIUS) {
                continue;
            }
            // merge starts an absent entry at 50 and otherwise adds 50, returning the new total;
            // e.g. 20 in-range ticks give 1000.
            long resonance = individualResonance.merge(entry.getKey(), RESONANCE_PER_TICK, Long::sum);
            teamResonance.merge(entry.getValue(), RESONANCE_PER_TICK, Long::sum);
            showResonance(player, entry.getValue(), resonance);
        }
    }

    void nextStage() {
        // Cleared so that each stage's winner is judged on that stage's resonance alone.
        teamResonance.clear();
        // While currentStage is below STAGE_COUNT the next check comes one full stage later; once
        // it reaches 3 the check runs after 1 tick.
        new ResonanceCheckTask(this).runTaskLater(plugin, currentStage < STAGE_COUNT ? STAGE_TICKS : 1L);
    }

    void resonanceReached() {
        // Must be read before nextStage clears the totals; equal totals, including both absent,
        // give RED.
        AstryxTeam winner = teamResonance.getOrDefault(AstryxTeam.RED, 0L)
                >= teamResonance.getOrDefault(AstryxTeam.BLUE, 0L) ? AstryxTeam.RED : AstryxTeam.BLUE;
        for (Player player : teamPlayers()) {
            // Only online players of the winning team get the title and sound.
            if (playerTeams.get(player.getUniqueId()) == winner) {
                player.sendTitle(winner.chatColor + winner.name(), "", 10, 60, 20);
                player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
            }
        }
        currentStage++;
        nextStage();
    }

    void resonanceMissed() {
        for (Player player : teamPlayers()) {
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 1.0f, 1.0f);
        }
        currentStage++;
        nextStage();
    }

    void endEvent() {
        eventActive = false;
        plugin.getColoredNameManager().scheduleRemoval(0L);
        // Only assigned players who are online at this moment are passed on.
        plugin.getQuestManager().startQuests(teamPlayers());
    }

    List<Player> teamPlayers() {
        List<Player> players = new ArrayList<>();
        for (UUID id : playerTeams.keySet()) {
            Player player = Bukkit.getPlayer(id);
            if (player != null) {
                players.add(player);
            }
        }
        return players;
    }
}
