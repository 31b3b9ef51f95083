package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

public class lIlIlllIIlIllII {
    final PrestigeEvent plugin;
    Location savedBeamLocation;
    boolean beamActive;
    Location beamLocation;

    public lIlIlllIIlIllII(PrestigeEvent plugin) {
        this.plugin = plugin;
    }

    public void restoreSavedBeam() {
        ConfigurationSection saved = plugin.getConfig().getConfigurationSection("saved-beam");
        if (saved != null) {
            new BeamTask(this, saved.getString("world"), saved.getDouble("x"), saved.getDouble("y"),
                    saved.getDouble("z")).runTaskTimer(plugin, 20L, 20L);
        }
    }

    public void createBeam(Location location) {
        beamLocation = location.clone();
        beamActive = true;
    }

    public Location getBeamLocation() {
        return beamLocation;
    }
}
