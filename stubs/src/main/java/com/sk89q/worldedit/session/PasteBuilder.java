// Replacement for WorldEdit: a paste of a clipboard with its minimum corner at the given position.
package com.sk89q.worldedit.session;

import java.util.Set;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;

public class PasteBuilder {
    private static final Set<String> AIR = Set.of("air", "cave_air", "void_air");

    private final Clipboard clipboard;
    private final EditSession session;
    private BlockVector3 to = BlockVector3.at(0, 0, 0);
    private boolean ignoreAirBlocks;

    PasteBuilder(Clipboard clipboard, EditSession session) {
        this.clipboard = clipboard;
        this.session = session;
    }

    public PasteBuilder to(BlockVector3 to) {
        this.to = to;
        return this;
    }

    // With true, the world keeps its blocks where the clipboard has air.
    public PasteBuilder ignoreAirBlocks(boolean ignoreAirBlocks) {
        this.ignoreAirBlocks = ignoreAirBlocks;
        return this;
    }

    public Operation build() {
        // This stub's operation only writes blocks into the session; unlike WorldEdit's paste, it
        // copies no entities or biomes.
        return () -> {
            for (int y = 0; y < clipboard.getHeight(); y++) {
                for (int z = 0; z < clipboard.getLength(); z++) {
                    for (int x = 0; x < clipboard.getWidth(); x++) {
                        String block = clipboard.getBlock(x, y, z);
                        if (ignoreAirBlocks && AIR.contains(block)) continue;
                        session.setBlock(BlockVector3.at(to.x() + x, to.y() + y, to.z() + z), block);
                    }
                }
            }
        };
    }
}
