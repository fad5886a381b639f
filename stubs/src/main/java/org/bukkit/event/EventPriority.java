// Stand-in for the Bukkit API: the priority an event handler declares.
package org.bukkit.event;

public enum EventPriority {
    NORMAL
}
