// Stand-in for the Bukkit API: the state of a chest, trapped chest or barrel, holding the world's live inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Container implements BlockState {
    private final Inventory inventory;

    public Container(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() { return inventory; }

    // The inventory is the world's own, so its changes are already in place.
    @Override
    public boolean update() { return true; }
}
