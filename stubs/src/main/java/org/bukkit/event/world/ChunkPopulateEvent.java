// Stand-in for the Bukkit API: fired once for each newly generated chunk.
package org.bukkit.event.world;

import org.bukkit.Chunk;

public class ChunkPopulateEvent {
    private final Chunk chunk;

    public ChunkPopulateEvent(Chunk chunk) {
        this.chunk = chunk;
    }

    public Chunk getChunk() { return chunk; }
}
