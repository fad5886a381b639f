// Stand-in for the Bukkit API: the biomes of the stand-in world.
package org.bukkit.block;

public enum Biome {
    PLAINS, FOREST, DESERT, TAIGA
}
