package com.example.structurecraft;

// Enums for structure properties
public enum StructurePlacement {
    /**
     * Where a structure is placed, held per CustomStructure with its minY and maxY.
     */
    GROUND, AIR, UNDERGROUND
}
