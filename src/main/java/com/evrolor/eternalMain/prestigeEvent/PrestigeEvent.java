/*
 * Bukkit plugin entry point that builds the event's twelve service objects and one listener when
 * the server enables it, then hands them out through getters to code holding the plugin. onEnable
 * runs in a fixed order. It writes the default config, then constructs each object, passing this
 * plugin to all but the event area. The beam, hunt, cube and challenge objects restore saved state
 * right after their own construction, and the listener is registered last. Every field stays null
 * until onEnable has run.
 */
package com.evrolor.eternalMain.prestigeEvent;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import com.evrolor.eternalMain.prestigeEvent.listeners.IIIlIlIlIIIlIlI;
import com.evrolor.eternalMain.prestigeEvent.managers.ColoredNameManager;
import com.evrolor.eternalMain.prestigeEvent.managers.CubeManager;
import com.evrolor.eternalMain.prestigeEvent.managers.IIIllIIlIIlIIIl;
import com.evrolor.eternalMain.prestigeEvent.managers.IlIIIllIlIIlIlI;
import com.evrolor.eternalMain.prestigeEvent.managers.HuntManager;
import com.evrolor.eternalMain.prestigeEvent.managers.PrestigeManager;
import com.evrolor.eternalMain.prestigeEvent.managers.lIIIIllIIlIIIIl;
import com.evrolor.eternalMain.prestigeEvent.managers.lIIlIlIIllIIIll;
import com.evrolor.eternalMain.prestigeEvent.managers.lIlIIIlIlIIIIII;
import com.evrolor.eternalMain.prestigeEvent.managers.lIlIlllIIlIllII;
import com.evrolor.eternalMain.prestigeEvent.managers.llIlIIIIlIIIllI;
import com.evrolor.eternalMain.prestigeEvent.managers.llIlllIIlIlllll;

public class PrestigeEvent extends JavaPlugin {
    private CubeManager cubeManager;
    private lIlIlllIIlIllII beamManager;
    private lIlIIIlIlIIIIII effectsManager;
    private IlIIIllIlIIlIlI explosionManager;
    private lIIlIlIIllIIIll eventArea;
    private lIIIIllIIlIIIIl eventStatus;
    private HuntManager huntManager;
    private llIlIIIIlIIIllI resonanceEvent;
    private PrestigeManager prestigeManager;
    private IIIllIIlIIlIIIl challengeTaskManager;
    private llIlllIIlIlllll questManager;
    private ColoredNameManager coloredNameManager;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml to the data folder only when no file is there yet, so an
        // edited config is kept. It runs first so the file exists before any object below is
        // constructed.
        saveDefaultConfig();
        beamManager = new lIlIlllIIlIllII(this);
        // Each restore call runs before the objects assigned after it exist, so a restore reaching
        // back through this plugin's getters would get null for those; here every other field is
        // still null.
        beamManager.restoreSavedBeam();
        effectsManager = new lIlIIIlIlIIIIII(this);
        explosionManager = new IlIIIllIlIIlIlI(this);
        eventArea = new lIIlIlIIllIIIll();
        eventStatus = new lIIIIllIIlIIIIl(this);
        resonanceEvent = new llIlIIIIlIIIllI(this);
        prestigeManager = new PrestigeManager(this);
        huntManager = new HuntManager(this);
        // By this point the beam, effects, explosion, area, status, resonance and prestige objects
        // are assigned, but the cube, challenge, quest and colored-name fields are still null.
        huntManager.restoreSavedHunt();
        cubeManager = new CubeManager(this);
        cubeManager.restoreSavedCube();
        challengeTaskManager = new IIIllIIlIIlIIIl(this);
        challengeTaskManager.restoreSavedChallenges();
        questManager = new llIlllIIlIlllll(this);
        coloredNameManager = new ColoredNameManager(this);
        // Registered after every field above is set, because the listener's constructor already
        // starts a repeating task and its handlers read the quest, challenge-task and explosion
        // objects through these getters.
        Bukkit.getPluginManager().registerEvents(new IIIlIlIlIIIlIlI(this), this);
    }

    /**
     * Like every getter below, returns whatever onEnable assigned, or null if the plugin has not
     * been enabled yet.
     */
    public lIlIlllIIlIllII getBeamManager() {
        return beamManager;
    }

    public lIlIIIlIlIIIIII getEffectsManager() {
        return effectsManager;
    }

    public IlIIIllIlIIlIlI getExplosionManager() {
        return explosionManager;
    }

    public lIIlIlIIllIIIll getEventArea() {
        return eventArea;
    }

    public lIIIIllIIlIIIIl getEventStatus() {
        return eventStatus;
    }

    public llIlIIIIlIIIllI getResonanceEvent() {
        return resonanceEvent;
    }

    public PrestigeManager getPrestigeManager() {
        return prestigeManager;
    }

    public CubeManager getCubeManager() {
        return cubeManager;
    }

    public IIIllIIlIIlIIIl getChallengeTaskManager() {
        return challengeTaskManager;
    }

    public llIlllIIlIlllll getQuestManager() {
        return questManager;
    }

    public ColoredNameManager getColoredNameManager() {
        return coloredNameManager;
    }
}
