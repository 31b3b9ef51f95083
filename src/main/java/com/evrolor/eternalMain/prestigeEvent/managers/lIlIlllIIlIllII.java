/*
 * Builds the beam structure and controls the awakening entry point. createBeam copies the
 * location, spawns rings of item displays into four lists and starts per-tick visibility, sound,
 * ring and rift tasks; restoreSavedBeam instead schedules a task from the saved-beam config
 * section. canAwaken allows startAwakening only while the beam is active, no awakening is running
 * here or in the prestige manager, and the player is not already in a sequence. completeAwakening
 * clears the local flag and hands the player to the prestige ceremony, and revealDisplay animates
 * a chosen display. The particle helpers send particles only to players within 64 blocks.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

public class lIlIlllIIlIllII {
    static final double NEARBY_RANGE = 64;
    /**
     * Per-player cooldown of 10 seconds for speakToPlayer, measured against
     * System.currentTimeMillis.
     */
    static final long SPEAK_COOLDOWN_MILLIS = 10000;

    final PrestigeEvent plugin;
    Location savedBeamLocation;
    boolean beamActive;
    Location beamLocation;
    final List<ItemDisplay> beamStructure = new ArrayList<>();
    final List<ItemDisplay> orbitingFragments = new ArrayList<>();
    final List<ItemDisplay> ringDisplays = new ArrayList<>();
    final List<ItemDisplay> domeDisplays = new ArrayList<>();
    final Set<UUID> playersInSequence = new HashSet<>();
    boolean awakeningInProgress;
    final Map<UUID, Long> lastSpoken = new HashMap<>();
    final Color beamColor = Color.fromRGB(170, 90, 255);

    public lIlIlllIIlIllII(PrestigeEvent plugin) {
        this.plugin = plugin;
    }

    public void restoreSavedBeam() {
        ConfigurationSection saved = plugin.getConfig().getConfigurationSection("saved-beam");
        if (saved != null) {
            // The task is scheduled only when the section exists; missing keys give null from
            // getString and 0.0 from getDouble. It first runs after 20 ticks and then repeats
            // every 20 ticks.
            new BeamTask(this, saved.getString("world"), saved.getDouble("x"), saved.getDouble("y"),
                    saved.getDouble("z")).runTaskTimer(plugin, 20L, 20L);
        }
    }

    public void createBeam(Location location) {
        // beamLocation must be set before spawnDisplays runs, because spawnDisplays offsets every
        // display from it.
        beamLocation = location.clone();
        beamActive = true;
        for (int i = 0; i < 8; i++) {
            // Eight END_ROD displays stack on the axis at heights 0.5, 2.5 and so on up to 14.5;
            // with count 1 and radius 0, each sits directly above the center.
            spawnDisplays(beamStructure, Material.END_ROD, 1, 0, 0.5 + i * 2);
        }
        spawnDisplays(orbitingFragments, Material.AMETHYST_SHARD, 4, 1.6, 2.0);
        spawnDisplays(ringDisplays, Material.AMETHYST_CLUSTER, 8, 2.5, 0.2);
        spawnDisplays(domeDisplays, Material.TINTED_GLASS, 12, 3.5, 0.5);
        // Both dome layers go into domeDisplays, so each createBeam call adds 20 entries (12 + 8).
        spawnDisplays(domeDisplays, Material.TINTED_GLASS, 8, 2.5, 2.5);
        new BeamVisibilityTask(this).runTaskTimer(plugin, 0L, 1L);
        new BeamSoundTask(this, beamLocation).runTaskTimer(plugin, 0L, 1L);
        new BeamRingTask(this, beamLocation).runTaskTimer(plugin, 0L, 1L);
        // Receives the beam's y plus 12 as a height and two dust transitions: beam color to dark
        // purple at size 1.4, and white to beam color at size 1.0.
        new RiftBeamTask(this, 1.0, beamLocation.getWorld(), beamLocation, beamLocation.getY() + 12,
                new Particle.DustTransition(beamColor, Color.fromRGB(40, 0, 80), 1.4f),
                new Particle.DustTransition(Color.WHITE, beamColor, 1.0f)).runTaskTimer(plugin, 0L, 1L);
    }

    private void spawnDisplays(List<ItemDisplay> target, Material material, int count, double radius, double height) {
        for (int i = 0; i < count; i++) {
            // Spaces count displays evenly on a circle in the XZ plane; for example, count 4 and
            // radius 1.6 give angles of 0, 90, 180 and 270 degrees, with the first display 1.6
            // blocks along +X.
            double angle = i * Math.PI * 2 / count;
            Location at = beamLocation.clone().add(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
            ItemDisplay display = at.getWorld().spawn(at, ItemDisplay.class);
            display.setItemStack(new ItemStack(material));
            target.add(display);
        }
    }

    public Location getBeamLocation() {
        return beamLocation;
    }

    Color getBeamColor() {
        return beamColor;
    }

    void spawnParticleNearby(Location location, Particle particle, int count, double offsetX, double offsetY,
            double offsetZ, double extra, Object data) {
        for (Player player : location.getWorld().getPlayers()) {
            // Comparing squared distances avoids a square root; the limit is 64² = 4096.
            if (player.getLocation().distanceSquared(location) <= NEARBY_RANGE * NEARBY_RANGE) {
                player.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
            }
        }
    }

    void spawnParticleNearby(Location location, Particle particle, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        // Passes null data, so this overload suits only particles that need no data object.
        spawnParticleNearby(location, particle, count, offsetX, offsetY, offsetZ, extra, null);
    }

    void playBeamSound(Location location, Sound sound, float volume, float pitch) {
        location.getWorld().playSound(location, sound, volume, pitch);
    }

    void runBeamEffect(Location location) {
        for (int i = 0; i < 8; i++) {
            // The eight tasks share the 4.0 argument and start π/4 apart, covering 0° to 315° in
            // 45° steps.
            new BeamParticleTask(this, 4.0, location, i * Math.PI / 4).runTaskTimer(plugin, 0L, 1L);
        }
    }

    void speakToPlayer(Player player) {
        long now = System.currentTimeMillis();
        Long last = lastSpoken.get(player.getUniqueId());
        // A player with no entry always passes; otherwise at least 10000 ms must have passed.
        // Example: if the last time was 5000, a call at 14999 is ignored, and a call at 15000
        // plays the sound and stores the new time.
        if (last == null || now - last >= SPEAK_COOLDOWN_MILLIS) {
            lastSpoken.put(player.getUniqueId(), now);
            player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_RESONATE, 1.0f, 0.5f);
        }
    }

    boolean canAwaken(Player player) {
        // Checking both flags means an awakening here or a ceremony in PrestigeManager blocks
        // every player, and a player already in playersInSequence is always refused.
        return beamActive && !awakeningInProgress && !plugin.getPrestigeManager().awakeningInProgress
                && !playersInSequence.contains(player.getUniqueId());
    }

    void startAwakening(Player player) {
        // The flag and the membership are set before the task starts, so another canAwaken call
        // made after this returns false.
        awakeningInProgress = true;
        playersInSequence.add(player.getUniqueId());
        new lIlIlllIIlIllII$10(this, beamLocation.clone(), beamLocation.getWorld(), player,
                player.getLocation().clone()).runTaskTimer(plugin, 0L, 1L);
    }

    void completeAwakening(Player player, Location startLocation) {
        // Only this manager's flag is cleared; startPrestigeCeremony then sets PrestigeManager's
        // flag, so canAwaken still returns false right after this call.
        awakeningInProgress = false;
        plugin.getPrestigeManager().startPrestigeCeremony(player, startLocation);
    }

    public void revealDisplay(ItemDisplay display, Location frontLoc) {
        new lIlIlllIIlIllII$15(this, display, frontLoc, frontLoc.getWorld()).runTaskTimer(plugin, 0L, 1L);
    }
}
