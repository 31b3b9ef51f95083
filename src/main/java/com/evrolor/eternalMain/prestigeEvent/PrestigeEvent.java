package com.evrolor.eternalMain.prestigeEvent;

import org.bukkit.plugin.java.JavaPlugin;

import com.evrolor.eternalMain.prestigeEvent.managers.lIlIlllIIlIllII;

public class PrestigeEvent extends JavaPlugin {
    private lIlIlllIIlIllII beamManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        beamManager = new lIlIlllIIlIllII(this);
        beamManager.restoreSavedBeam();
    }

    public lIlIlllIIlIllII getBeamManager() {
        return beamManager;
    }
}
