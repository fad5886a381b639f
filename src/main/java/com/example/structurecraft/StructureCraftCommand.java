/*
 * Dispatches the structurecraft command by its first argument. reload rereads the plug-in's files
 * and reports the new structure count. list prints one line per structure held by the structure
 * manager. generate looks up the world named by the second argument and hands it to the manager. A
 * missing or unknown world gets a message and true, so only a missing or unknown subcommand falls
 * back to the usage line.
 */
package com.example.structurecraft;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Runs /structurecraft reload, list and generate; registered once in StructureCraft.onEnable.
 */
public class StructureCraftCommand implements CommandExecutor {
    private final StructureCraft plugin;

    public StructureCraftCommand(StructureCraft plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No or an unknown subcommand returns false, so the server shows the usage line.
        if (args.length == 0) {
            return false;
        }

        // Matching ignores case, so "LIST" reaches the same branch as "list".
        switch (args[0].toLowerCase()) {
            case "reload":
                plugin.reloadAllConfigs();
                // The count is read after reloadAllConfigs, so it reflects the files as they are
                // now, for example 1 after the test cuts one entry out.
                sender.sendMessage("StructureCraft reloaded: " + plugin.getStructureManager().getStructures().size() + " structures loaded");
                return true;

            case "list":
                sender.sendMessage("Loaded structures: " + plugin.getStructureManager().getStructures().size());
                for (CustomStructure structure : plugin.getStructureManager().getStructures().values()) {
                    // Per the tests, a rare underground keep of 2 by 3 chunks prints "keep - RARE,
                    // UNDERGROUND, 2x3 chunks", while a single-chunk hut prints no size.
                    String line = structure.getName() + " - " + structure.getRarity() + ", " + structure.getPlacement();
                    if (structure.isMultiChunk()) {
                        line += ", " + structure.getSizeX() + "x" + structure.getSizeZ() + " chunks";
                    }
                    sender.sendMessage(line);
                }
                return true;

            case "generate":
                if (args.length < 2) {
                    // Returning true keeps the usage line from being shown as well; the hint
                    // repeats the label the command was typed with.
                    sender.sendMessage("Name the world: /" + label + " generate <world>");
                    return true;
                }
                World world = plugin.getServer().getWorld(args[1]);
                if (world == null) {
                    sender.sendMessage("Unknown world: " + args[1]);
                    return true;
                }
                plugin.getStructureManager().generateStructuresInWorld(world);
                sender.sendMessage("Started structure generation in world: " + world.getName());
                return true;

            default:
                return false;
        }
    }
}
