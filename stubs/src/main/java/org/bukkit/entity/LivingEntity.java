// Stand-in for the Bukkit API: an entity that wears equipment.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

public class LivingEntity extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();

    public LivingEntity(Location location) {
        super(location);
    }

    public EntityEquipment getEquipment() { return equipment; }
}
