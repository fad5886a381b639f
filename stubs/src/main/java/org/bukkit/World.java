// Stand-in for the Bukkit API: the stand-in server's world, whose chunks are generated when first asked for.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;

public class World {
    private final String name;
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final List<Chunk> unpopulated = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent((long) x << 32 | (z & 0xFFFFFFFFL), key -> {
            Chunk chunk = new Chunk(this, x, z);
            unpopulated.add(chunk);
            return chunk;
        });
    }

    public Block getBlockAt(int x, int y, int z) {
        return getChunkAt(x >> 4, z >> 4).getBlock(x, y, z);
    }

    public int getHighestBlockYAt(int x, int z) {
        return getChunkAt(x >> 4, z >> 4).getHighestBlockY(x & 15, z & 15);
    }

    /**
     * Each entity is a plain Monster or LivingEntity, not the class Bukkit gives for its type.
     */
    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type.isMonster() ? new Monster(location) : new LivingEntity(location);
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() { return entities; }

    // The chunks generated since the last call, each handed out once to be populated.
    public List<Chunk> takeUnpopulated() {
        List<Chunk> taken = new ArrayList<>(unpopulated);
        unpopulated.clear();
        return taken;
    }
}
