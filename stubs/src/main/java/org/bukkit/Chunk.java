// Stand-in for the Bukkit API: a 16x16 column of the stand-in world, plain terrain plus the blocks set on it.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;

public class Chunk {
    private static final int HEIGHT = 256;

    private final World world;
    private final int x, z;
    private final int surface;
    private final Biome biome;
    private final Map<Integer, Material> changed = new HashMap<>();
    private final Map<Integer, Inventory> inventories = new HashMap<>();

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
        // Fixed functions of the chunk's coordinates, so the same place always looks the same.
        surface = 64 + 3 * Math.floorMod(x + 2 * z, 5);
        Biome[] biomes = Biome.values();
        biome = biomes[Math.floorMod(Math.floorDiv(x, 4) + Math.floorDiv(z, 4), biomes.length)];
    }

    public int getX() { return x; }
    public int getZ() { return z; }
    public World getWorld() { return world; }

    // A chunk stays loaded once it is generated.
    public boolean isLoaded() { return true; }
    public boolean load(boolean generate) { return true; }

    public Block getBlock(int x, int y, int z) { return new Block(this, x & 15, y, z & 15); }

    public Biome getBiome() { return biome; }

    public Material getType(int x, int y, int z) {
        if (y < 0 || y >= HEIGHT) return Material.AIR;
        Material type = changed.get(key(x, y, z));
        if (type != null) return type;
        if (y > surface) return Material.AIR;
        if (y == surface) return Material.GRASS_BLOCK;
        return y > surface - 4 ? Material.DIRT : Material.STONE;
    }

    public void setType(int x, int y, int z, Material type) {
        if (y < 0 || y >= HEIGHT) return;
        changed.put(key(x, y, z), type);
        inventories.remove(key(x, y, z));
    }

    // The inventory of the container at this position, made empty when first asked for.
    public Inventory getInventory(int x, int y, int z) {
        return inventories.computeIfAbsent(key(x, y, z), k -> new Inventory(27));
    }

    public int getHighestBlockY(int x, int z) {
        int y = HEIGHT - 1;
        while (y > 0 && getType(x, y, z) == Material.AIR) y--;
        return y;
    }

    private static int key(int x, int y, int z) {
        return y << 8 | z << 4 | x;
    }
}
