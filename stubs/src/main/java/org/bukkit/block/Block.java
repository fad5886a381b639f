// Stand-in for the Bukkit API: one position in a chunk of the stand-in world.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Material;

public class Block {
    private final Chunk chunk;
    private final int x, y, z;

    public Block(Chunk chunk, int x, int y, int z) {
        this.chunk = chunk;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return chunk.getType(x, y, z); }
    public void setType(Material type) { chunk.setType(x, y, z, type); }
    /**
     * The biome is the chunk's single biome, whereas Bukkit gives each position its own.
     */
    public Biome getBiome() { return chunk.getBiome(); }

    public BlockState getState() {
        Material type = getType();
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST || type == Material.BARREL) {
            return new Container(chunk.getInventory(x, y, z));
        }
        return () -> true;
    }
}
