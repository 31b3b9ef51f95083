/*
 * Writes the plugin's in-memory configuration to disk whenever refresh is called.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

public class lIIIIllIIlIIIIl {
    final PrestigeEvent plugin;

    public lIIIIllIIlIIIIl(PrestigeEvent plugin) {
        this.plugin = plugin;
    }

    public void refresh() {
        plugin.saveConfig();
    }
}
