// Stand-in for the Bukkit API: a plug-in, as the scheduler and event registration take it.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();
}
