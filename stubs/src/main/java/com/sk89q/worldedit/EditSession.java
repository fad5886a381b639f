// Replacement for WorldEdit: collects block changes and applies them to the world when closed.
package com.sk89q.worldedit;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

public class EditSession implements AutoCloseable {
    private final World world;
    private final Map<BlockVector3, String> changes = new LinkedHashMap<>();

    EditSession(World world) {
        this.world = world;
    }

    public void setBlock(BlockVector3 position, String block) {
        changes.put(position, block);
    }

    @Override
    public void close() {
        changes.forEach(world::setBlock);
        changes.clear();
    }
}
