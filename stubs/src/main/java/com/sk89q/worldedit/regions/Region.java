// Replacement for WorldEdit: the box of positions a clipboard holds, both corners included.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

public record Region(BlockVector3 min, BlockVector3 max) {
    public boolean contains(BlockVector3 p) {
        return p.x() >= min.x() && p.x() <= max.x() && p.y() >= min.y() && p.y() <= max.y()
            && p.z() >= min.z() && p.z() <= max.z();
    }
}
