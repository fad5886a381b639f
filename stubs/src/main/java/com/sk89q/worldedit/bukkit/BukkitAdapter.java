// Replacement for WorldEdit: hands a Bukkit world to WorldEdit, setting each block name as the Material of that name.
package com.sk89q.worldedit.bukkit;

import java.util.Locale;

import com.sk89q.worldedit.world.World;
import org.bukkit.Material;

public final class BukkitAdapter {
    private BukkitAdapter() { }

    public static World adapt(org.bukkit.World world) {
        return (position, block) -> world.getBlockAt(position.x(), position.y(), position.z())
                .setType(Material.valueOf(block.toUpperCase(Locale.ROOT)));
    }
}
