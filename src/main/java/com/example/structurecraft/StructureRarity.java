/*
 * Lists the three rarity tiers a structure can be assigned.
 */
package com.example.structurecraft;

public enum StructureRarity {
    COMMON, RARE, EPIC
}
