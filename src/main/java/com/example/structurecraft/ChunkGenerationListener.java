/*
 * Hands the chunk from each ChunkPopulateEvent to the plugin's structure manager, which decides
 * whether to place a structure there.
 */
package com.example.structurecraft;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkPopulateEvent;

public class ChunkGenerationListener implements Listener {
    private final StructureCraft plugin;

    public ChunkGenerationListener(StructureCraft plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onChunkPopulate(ChunkPopulateEvent event) {
        // Works because onEnable creates the manager before registering this listener.
        plugin.getStructureManager().attemptStructureGeneration(event.getChunk());
    }


}
