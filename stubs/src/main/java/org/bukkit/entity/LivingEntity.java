// Stand-in for the Bukkit API: an entity that wears equipment.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

public class LivingEntity extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean removeWhenFarAway = true;

    public LivingEntity(Location location) {
        super(location);
    }

    public EntityEquipment getEquipment() { return equipment; }

    // Whether the server may despawn it when no player is near; true for a newly spawned mob.
    public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }
    public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }
}
