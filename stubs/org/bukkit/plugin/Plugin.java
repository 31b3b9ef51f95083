// Stand-in for the server API (Bukkit): a plug-in as the server and the tasks see it.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();

    Logger getLogger();
}
