// Replacement for WorldEdit: finds the format of a schematic file by its name.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;

public final class ClipboardFormats {
    private ClipboardFormats() { }

    // .schem and .schematic files are read as Sponge schematics; any other file has no format.
    public static ClipboardFormat findByFile(File file) {
        String name = file.getName();
        return name.endsWith(".schem") || name.endsWith(".schematic") ? new ClipboardFormat() : null;
    }
}
