/*
 * Plugin entry point. On enable it creates the data and schematics folders and loads
 * structures.yml, copying the bundled file if none exists. It then saves the default config,
 * builds the StructureManager, and registers the chunk listener and the structurecraft command,
 * passing each this plugin. Both the listener and the command reach the manager through
 * getStructureManager. reloadAllConfigs re-reads both configuration files before asking the
 * manager to reload its structures.
 */
package com.example.structurecraft;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class StructureCraft extends JavaPlugin {

    private File schematicsFolder;
    private File structuresConfigFile;
    private FileConfiguration structuresConfig;
    private final Random random = new Random();
    private StructureManager structureManager;

    @Override
    public void onEnable() {
        // Create data folder if it doesn't exist
        if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }

        // Create schematics folder if it doesn't exist
        schematicsFolder = new File(getDataFolder(), "schematics");
        if (!schematicsFolder.exists()) {
            schematicsFolder.mkdir();
        }

        // Load custom configuration files
        loadStructuresConfig();

        // Create default config if it doesn't exist
        saveDefaultConfig();

        // Initialize managers
        structureManager = new StructureManager(this);

        // Register event listeners
        getServer().getPluginManager().registerEvents(new ChunkGenerationListener(this), this);

        // Register commands
        getCommand("structurecraft").setExecutor(new StructureCraftCommand(this));

        getLogger().info("StructureCraft has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("StructureCraft has been disabled!");
    }

    // Load the structures configuration file
    public void loadStructuresConfig() {
        structuresConfigFile = new File(getDataFolder(), "structures.yml");
        if (!structuresConfigFile.exists()) {
            // Passing false means an existing file is never overwritten, though this runs only
            // when the file is missing.
            saveResource("structures.yml", false);
        }
        // Each call assigns a new configuration object, so references obtained before a reload
        // keep the old contents.
        structuresConfig = YamlConfiguration.loadConfiguration(structuresConfigFile);
    }

    // Save the structures configuration
    public void saveStructuresConfig() {
        try {
            // Writes the in-memory structures config back to the file set by the last load; an
            // IOException is logged, not rethrown.
            structuresConfig.save(structuresConfigFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save structures config!", e);
        }
    }

    // Reload all configurations
    public void reloadAllConfigs() {
        reloadConfig();
        loadStructuresConfig();
        // Runs after both files are re-read; structureManager is only set in onEnable, so this
        // must not be called before enabling.
        structureManager.loadStructures();
    }

    // Getters
    public File getSchematicsFolder() { return schematicsFolder; }
    public FileConfiguration getStructuresConfig() { return structuresConfig; }
    public StructureManager getStructureManager() { return structureManager; }
}
