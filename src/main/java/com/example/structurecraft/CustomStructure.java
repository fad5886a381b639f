/*
 * Holds the settings for one structure: its schematic, placement mode, rarity, allowed biome
 * names, vertical range and footprint in chunks. The footprint is forced to at least one chunk on
 * each axis, and isMultiChunk reports whether it covers more than one.
 */
package com.example.structurecraft;

import java.util.List;

public class CustomStructure {
    private final String name;
    private final String schematicName;
    private final StructurePlacement placement;
    private final StructureRarity rarity;
    private final List<String> biomes;
    private final int minY;
    private final int maxY;
    private final int sizeX; // Chunk width
    private final int sizeZ; // Chunk length

    public CustomStructure(String name, String schematicName, StructurePlacement placement,
                           StructureRarity rarity, List<String> biomes, int minY, int maxY,
                           int sizeX, int sizeZ) {
        this.name = name;
        this.schematicName = schematicName;
        this.placement = placement;
        this.rarity = rarity;
        // Stores the caller's list reference as is, so getBiomes returns that same list.
        this.biomes = biomes;
        this.minY = minY;
        this.maxY = maxY;
        // A zero or negative size, e.g. sizeX = 0 or -3, becomes 1, so every structure covers at
        // least one chunk per axis.
        this.sizeX = sizeX > 0 ? sizeX : 1;
        this.sizeZ = sizeZ > 0 ? sizeZ : 1;
    }

    // Constructor for single-chunk structures (size defaults to 1x1)
    public CustomStructure(String name, String schematicName, StructurePlacement placement,
                           StructureRarity rarity, List<String> biomes, int minY, int maxY) {
        this(name, schematicName, placement, rarity, biomes, minY, maxY, 1, 1);
    }

    // --- Getters ---
    public String getName() { return name; }
    public String getSchematicName() { return schematicName; }
    public StructurePlacement getPlacement() { return placement; }
    public StructureRarity getRarity() { return rarity; }
    public List<String> getBiomes() { return biomes; }
    public int getMinY() { return minY; }
    public int getMaxY() { return maxY; }
    public int getSizeX() { return sizeX; }
    public int getSizeZ() { return sizeZ; }

    // Helper method to check if it's a multi-chunk structure
    public boolean isMultiChunk() {
        // True when either axis exceeds one chunk, e.g. 2x1 or 1x3, but false for 1x1.
        return sizeX > 1 || sizeZ > 1;
    }
}
