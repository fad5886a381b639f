// Replacement for WorldEdit: a world that an edit session writes blocks to, by block name such as "oak_planks".
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.math.BlockVector3;

public interface World {
    void setBlock(BlockVector3 position, String block);
}
