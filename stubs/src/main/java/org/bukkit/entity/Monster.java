// Stand-in for the Bukkit API: a hostile living entity.
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends LivingEntity {
    public Monster(Location location) {
        super(location);
    }
}
