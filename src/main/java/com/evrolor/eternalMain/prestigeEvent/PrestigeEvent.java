package com.evrolor.eternalMain.prestigeEvent;

import org.bukkit.plugin.java.JavaPlugin;

import com.evrolor.eternalMain.prestigeEvent.managers.PrestigeManager;
import com.evrolor.eternalMain.prestigeEvent.managers.lIlIlllIIlIllII;
import com.evrolor.eternalMain.prestigeEvent.managers.llIlIIIIlIIIllI;

public class PrestigeEvent extends JavaPlugin {
    private lIlIlllIIlIllII beamManager;
    private llIlIIIIlIIIllI resonanceEvent;
    private PrestigeManager prestigeManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        beamManager = new lIlIlllIIlIllII(this);
        beamManager.restoreSavedBeam();
        resonanceEvent = new llIlIIIIlIIIllI(this);
        prestigeManager = new PrestigeManager(this);
    }

    public lIlIlllIIlIllII getBeamManager() {
        return beamManager;
    }

    public llIlIIIIlIIIllI getResonanceEvent() {
        return resonanceEvent;
    }

    public PrestigeManager getPrestigeManager() {
        return prestigeManager;
    }
}
