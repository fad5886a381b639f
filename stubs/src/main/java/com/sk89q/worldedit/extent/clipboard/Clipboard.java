// Replacement for WorldEdit: the blocks read from a schematic, as a palette of block names and an index per block.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

public class Clipboard {
    private final int width, height, length;
    private final String[] palette;
    private final int[] blocks;

    // blocks runs x fastest, then z, then y.
    public Clipboard(int width, int height, int length, String[] palette, int[] blocks) {
        this.width = width;
        this.height = height;
        this.length = length;
        this.palette = palette;
        this.blocks = blocks;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getLength() { return length; }

    // The paste puts the minimum corner, the origin here, at the target position.
    public BlockVector3 getOrigin() { return BlockVector3.at(0, 0, 0); }
    public Region getRegion() { return new Region(getOrigin(), BlockVector3.at(width - 1, height - 1, length - 1)); }

    public String getBlock(int x, int y, int z) {
        return palette[blocks[(y * length + z) * width + x]];
    }
}
