/*
 * Reads structure definitions from the plugin's structures configuration into a map keyed by
 * config key, then places them in worlds. generateStructuresInWorld runs a per-tick task that
 * picks random chunks and passes each to attemptStructureGeneration. That method rolls a base
 * chance and per-rarity weights, picks a structure, finds a location by placement type, and hands
 * it to placeStructure. placeStructure reads the schematic at once and pastes it with WorldEdit on
 * the next tick. After each paste, applyStructureModifications schedules a second task that
 * refills containers inside the pasted region and spawns mobs, both scaled by rarity. The shared
 * Random field drives chunk, structure and location choices; the loot and mob helpers each create
 * their own Random.
 */
package com.example.structurecraft;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.session.ClipboardHolder;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class StructureManager {
    /**
     * Supplies the structures and main configs, the schematics folder, the logger, and the owner
     * for every scheduled task.
     */
    private final StructureCraft plugin;
    /**
     * Filled only by loadStructures, which clears it first. getStructures hands out this same map,
     * so callers see each reload.
     */
    private final Map<String, CustomStructure> structures;
    /**
     * Shared by the generation timer, the chance rolls in attemptStructureGeneration and the
     * position picks in the placement finders.
     */
    private final Random random;
    
    public StructureManager(StructureCraft plugin) {
        this.plugin = plugin;
        this.structures = new HashMap<>();
        this.random = new Random();
        // Loads during construction, so the plugin's structures config and schematics folder must
        // already be available when this object is built.
        loadStructures();
    }
    
    public void loadStructures() {
        // Clearing first means entries removed from the config disappear on reload; if the section
        // is missing, the map is left empty.
        structures.clear();
        ConfigurationSection structureSection = plugin.getStructuresConfig().getConfigurationSection("structures");
        
        if (structureSection == null) {
            plugin.getLogger().warning("No structures defined in structures.yml");
            return;
        }
        
        // Only top-level keys are read, and each becomes the structure's name. An exception in one
        // entry is caught below, so that entry is logged and skipped while the rest still load.
        for (String key : structureSection.getKeys(false)) {
            try {
                ConfigurationSection section = structureSection.getConfigurationSection(key);
                if (section == null) continue;
                
                // Has no default. A missing value leaves this null, and the File constructor below
                // then throws; the catch logs the entry as failed.
                String schematicName = section.getString("schematic");
                // Lower-casing lets "Air" or "AIR" match. Any unrecognised value falls through to
                // GROUND in the switch below.
                String placementType = section.getString("placement", "ground").toLowerCase();
                String rarityStr = section.getString("rarity", "common").toLowerCase();
                List<String> biomes = section.getStringList("biomes");
                // For AIR the paste height is drawn from this range. For UNDERGROUND it is clamped
                // further by the surface and a floor of 5.
                int minY = section.getInt("min_y", 60);
                int maxY = section.getInt("max_y", 120);
                
                // Get chunk size information
                int sizeX = section.getInt("size_x", 1);
                // Footprint in chunks. It feeds the multi-chunk checks, the flatness and surface
                // sampling, and the modification search radius.
                int sizeZ = section.getInt("size_z", 1);
                
                // Validate schematic exists
                File schematicFile = new File(plugin.getSchematicsFolder(), schematicName);
                // The exact configured name must exist at load time. The extension swap in
                // placeStructure only helps if the file changes after loading.
                if (!schematicFile.exists()) {
                    plugin.getLogger().warning("Schematic file not found: " + schematicName);
                    continue;
                }
                
                // Parse rarity
                StructureRarity rarity;
                // Unrecognised values silently become COMMON, so a misspelt "epik" loads as a
                // common structure.
                switch (rarityStr) {
                    case "rare":
                        rarity = StructureRarity.RARE;
                        break;
                    case "epic":
                        rarity = StructureRarity.EPIC;
                        break;
                    case "common":
                    default:
                        rarity = StructureRarity.COMMON;
                        break;
                }
                
                // Parse placement
                StructurePlacement placement;
                switch (placementType) {
                    case "air":
                        placement = StructurePlacement.AIR;
                        break;
                    case "underground":
                        placement = StructurePlacement.UNDERGROUND;
                        break;
                    case "ground":
                    default:
                        placement = StructurePlacement.GROUND;
                        break;
                }
                
                CustomStructure structure = new CustomStructure(
                    key, schematicName, placement, rarity, biomes, minY, maxY, sizeX, sizeZ
                );
                
                // Config keys within one section are unique, so each key yields at most one entry.
                structures.put(key, structure);
                
                if (structure.isMultiChunk()) {
                    plugin.getLogger().info("Loaded multi-chunk structure: " + key + " (Size: " + sizeX + "x" + sizeZ + " chunks)");
                } else {
                    plugin.getLogger().info("Loaded structure: " + key);
                }
                
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to load structure: " + key, e);
            }
        }
        
        // Counts only entries that passed every check; skipped or failed keys are not included.
        plugin.getLogger().info("Loaded " + structures.size() + " structures");
    }
    
    /**
     * Apply modifications to generated structures like loot and mobs
     */
    private void applyStructureModifications(CustomStructure structure, Location location, Clipboard clipboard) {
        // A config switch that defaults to on; when it is off, pasted structures keep their
        // schematic's own containers and get no mobs.
        if (!plugin.getConfig().getBoolean("features.apply-modifications", true)) {
            return;
        }
        
        // Scan for containers in a 16 block radius (more or less based on structure size)
        int searchRadius = 16;
        // Multi-chunk structures widen the radius to 16 blocks per chunk of their larger side; for
        // example, 3 by 2 chunks gives 48. Both scans cover a cube of side 2r+1, so r=48 means
        // 97³, about 913,000, block lookups for loot.
        if (structure.isMultiChunk()) {
            // Extend search radius for multi-chunk structures
            searchRadius = Math.max(structure.getSizeX(), structure.getSizeZ()) * 16;
        }
        
        plugin.getLogger().info("Applying modifications to structure: " + structure.getName() + 
                               " at " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ());
        
        // Add loot and mobs after a short delay
        final int finalSearchRadius = searchRadius;
        
        // Runs later on the main thread, by which time placeStructure's EditSession has been
        // closed. Loot is filled before mobs, and both use the same centre and radius.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Add loot to chests
                addLootToChests(structure, location, finalSearchRadius, clipboard);
                
                // Spawn mobs
                spawnMobs(structure, location, finalSearchRadius);
            }
        }.runTaskLater(plugin, 10L); // 0.5 seconds delay
    }
    
    /**
     * Add appropriate loot to chests in the structure
     */
    private void addLootToChests(CustomStructure structure, Location location, int searchRadius, Clipboard clipboard) {
        // The search cube is centred on the paste point, not on the structure's middle, so a
        // schematic whose origin sits at a corner is only partly covered.
        World world = location.getWorld();
        int count = 0;
        
        // Scan for containers
        for (int x = -searchRadius; x <= searchRadius; x++) {
            for (int y = -searchRadius; y <= searchRadius; y++) {
                for (int z = -searchRadius; z <= searchRadius; z++) {
                    // The offset from the paste point is mapped back into schematic space by
                    // adding it to the clipboard origin, because the paste put that origin at
                    // location. The region check then drops containers that lie outside the
                    // schematic's bounds.
                    Block block = world.getBlockAt(
                        location.getBlockX() + x,
                        location.getBlockY() + y,
                        location.getBlockZ() + z
                    );
                    
                    // Only containers within the pasted schematic's region; those around it are not the structure's.
                    if ((block.getType() == Material.CHEST || 
                        block.getType() == Material.TRAPPED_CHEST || 
                        block.getType() == Material.BARREL) &&
                        clipboard.getRegion().contains(clipboard.getOrigin().add(x, y, z))) {
                        
                        // The cast holds because chests, trapped chests and barrels all have
                        // Container states. Any items the schematic put there are cleared before
                        // new loot is added.
                        Container container = (Container) block.getState();
                        Inventory inventory = container.getInventory();
                        
                        // Clear existing items
                        inventory.clear();
                        
                        // Add loot based on rarity
                        fillContainerWithLoot(inventory, structure.getRarity());
                        
                        // Update the container
                        container.update();
                        count++;
                    }
                }
            }
        }
        
        if (count > 0) {
            plugin.getLogger().info("Added loot to " + count + " containers in structure: " + structure.getName());
        }
    }
    
    /**
     * Fill a container with random loot based on rarity
     */
    private void fillContainerWithLoot(Inventory inventory, StructureRarity rarity) {
        // A fresh Random is created on every call, independent of the manager's shared one.
        Random random = new Random();
        int minItems, maxItems;
        
        // Determine number of items based on rarity
        switch (rarity) {
            case EPIC:
                minItems = 5;
                maxItems = 12;
                break;
            case RARE:
                minItems = 3;
                maxItems = 8;
                break;
            case COMMON:
            default:
                minItems = 1;
                maxItems = 5;
                break;
        }
        
        // The bounds are inclusive; for example, RARE gives 3 + nextInt(6), which is 3 to 8 items.
        int itemCount = minItems + random.nextInt(maxItems - minItems + 1);
        
        // Fill slots randomly
        for (int i = 0; i < itemCount; i++) {
            // Slots are random, so the items scatter through the container.
            int slot = random.nextInt(inventory.getSize());
            ItemStack item = generateRandomItem(rarity);
            
            // Probes forward from the chosen slot, wrapping around at the end; for example, with
            // 27 slots, 25 taken gives 25, 26, 0, 1 and so on. If every slot is full, slot keeps
            // its first value and setItem overwrites that item.
            if (inventory.getItem(slot) != null) {
                // Find empty slot if already occupied
                for (int j = 0; j < inventory.getSize(); j++) {
                    int newSlot = (slot + j) % inventory.getSize();
                    if (inventory.getItem(newSlot) == null) {
                        slot = newSlot;
                        break;
                    }
                }
            }
            
            inventory.setItem(slot, item);
        }
    }
    
    /**
     * Generate a random item based on rarity
     */
    private ItemStack generateRandomItem(StructureRarity rarity) {
        // The three pools are rebuilt on each call. The chosen pool depends on both the rarity and
        // a 0–99 roll.
        Random random = new Random();
        
        // Define item categories by rarity
        List<Material> commonItems = Arrays.asList(
            Material.COAL, Material.IRON_INGOT, Material.BREAD, Material.APPLE, 
            Material.ARROW, Material.LEATHER, Material.WHEAT, Material.STICK,
            Material.STONE_SWORD, Material.LEATHER_BOOTS, Material.LEATHER_CHESTPLATE
        );
        
        List<Material> rareItems = Arrays.asList(
            Material.GOLD_INGOT, Material.IRON_SWORD, Material.IRON_PICKAXE,
            Material.IRON_AXE, Material.IRON_BOOTS, Material.IRON_CHESTPLATE,
            Material.GOLDEN_APPLE, Material.EMERALD, Material.EXPERIENCE_BOTTLE
        );
        
        List<Material> epicItems = Arrays.asList(
            Material.DIAMOND, Material.DIAMOND_SWORD, Material.ENCHANTED_GOLDEN_APPLE,
            Material.DIAMOND_BOOTS, Material.DIAMOND_CHESTPLATE, Material.NETHERITE_SCRAP,
            Material.ANCIENT_DEBRIS, Material.ENCHANTED_BOOK, Material.TOTEM_OF_UNDYING
        );
        
        // Figure out item pool based on rarity
        Material material;
        // EPIC gives 30% epic, 40% rare and 30% common items. RARE gives 10% epic, 50% rare and
        // 40% common. COMMON gives 5% rare and 95% common, and never draws from the epic pool.
        int chance = random.nextInt(100);
        
        switch (rarity) {
            case EPIC:
                if (chance < 30) {
                    material = epicItems.get(random.nextInt(epicItems.size()));
                } else if (chance < 70) {
                    material = rareItems.get(random.nextInt(rareItems.size()));
                } else {
                    material = commonItems.get(random.nextInt(commonItems.size()));
                }
                break;
            case RARE:
                if (chance < 10) {
                    material = epicItems.get(random.nextInt(epicItems.size()));
                } else if (chance < 60) {
                    material = rareItems.get(random.nextInt(rareItems.size()));
                } else {
                    material = commonItems.get(random.nextInt(commonItems.size()));
                }
                break;
            case COMMON:
            default:
                if (chance < 5) {
                    material = rareItems.get(random.nextInt(rareItems.size()));
                } else {
                    material = commonItems.get(random.nextInt(commonItems.size()));
                }
                break;
        }
        
        // Determine item amount (for stackable items)
        int maxStackSize = material.getMaxStackSize();
        // Unstackable materials always get 1. Otherwise the cap is the stack size or the rarity
        // limit of 16, 8 or 4, whichever is smaller; for example, a 64-stack at RARE gives 1 +
        // nextInt(8), which is 1 to 8.
        int amount = 1;
        
        if (maxStackSize > 1) {
            switch (rarity) {
                case EPIC:
                    amount = 1 + random.nextInt(Math.min(maxStackSize, 16));
                    break;
                case RARE:
                    amount = 1 + random.nextInt(Math.min(maxStackSize, 8));
                    break;
                case COMMON:
                default:
                    amount = 1 + random.nextInt(Math.min(maxStackSize, 4));
                    break;
            }
        }
        
        // The gear test is a substring match on the material name, so "AXE" also matches
        // IRON_PICKAXE. A qualifying item is enchanted only if a 0–99 roll falls below the
        // rarity's percentage.
        ItemStack item = new ItemStack(material, amount);
        
        // Add enchantments based on rarity for equipment
        if ((material.toString().contains("SWORD") || 
             material.toString().contains("AXE") || 
             material.toString().contains("BOW") || 
             material.toString().contains("HELMET") || 
             material.toString().contains("CHESTPLATE") || 
             material.toString().contains("LEGGINGS") || 
             material.toString().contains("BOOTS")) && 
            random.nextInt(100) < getRarityEnchantChance(rarity)) {
            
            addRandomEnchantments(item, rarity);
        }
        
        return item;
    }
    
    /**
     * Get chance of enchantment based on rarity
     */
    private int getRarityEnchantChance(StructureRarity rarity) {
        // A percentage compared against nextInt(100); for example, 50 means rolls 0 to 49 succeed.
        switch (rarity) {
            case EPIC:
                return 80;
            case RARE:
                return 50;
            case COMMON:
            default:
                return 20;
        }
    }
    
    /**
     * Add random enchantments to an item based on rarity
     */
    private void addRandomEnchantments(ItemStack item, StructureRarity rarity) {
        // Candidates are every registered enchantment whose canEnchantItem accepts this item. The
        // list is filtered per item, so a sword and boots get different pools.
        Random random = new Random();
        List<Enchantment> applicableEnchants = new ArrayList<>();
        
        // Get applicable enchantments
        for (Enchantment enchant : Enchantment.values()) {
            if (enchant.canEnchantItem(item)) {
                applicableEnchants.add(enchant);
            }
        }
        
        // Items that no enchantment accepts are returned unchanged.
        if (applicableEnchants.isEmpty()) {
            return;
        }
        
        // Determine number of enchantments based on rarity
        int maxEnchants;
        switch (rarity) {
            case EPIC:
                maxEnchants = 3;
                break;
            case RARE:
                maxEnchants = 2;
                break;
            case COMMON:
            default:
                maxEnchants = 1;
                break;
        }
        
        // EPIC asks for 1 to 3, RARE for 1 to 2 and COMMON for exactly 1, then the count is capped
        // at the number of candidates.
        int numEnchants = 1 + random.nextInt(maxEnchants);
        numEnchants = Math.min(numEnchants, applicableEnchants.size());
        
        // Shuffle to get random enchantments
        Collections.shuffle(applicableEnchants);
        
        // Apply enchantments with levels based on rarity
        for (int i = 0; i < numEnchants; i++) {
            // Taking the first entries of the shuffled list gives distinct enchantments with no
            // repeats.
            Enchantment enchant = applicableEnchants.get(i);
            int level;
            
            switch (rarity) {
                case EPIC:
                    // The level is drawn uniformly from 1 to the enchantment's maximum; for
                    // example, a maximum of 5 gives 1 to 5 before the epic bonus roll.
                    level = random.nextInt(enchant.getMaxLevel()) + 1;
                    if (random.nextInt(100) < 20) {
                        // Chance for one extra level for epic rarity (may exceed normal max)
                        level++;
                    }
                    break;
                case RARE:
                    level = random.nextInt(enchant.getMaxLevel()) + 1;
                    break;
                case COMMON:
                default:
                    level = 1;
                    if (enchant.getMaxLevel() > 1 && random.nextInt(100) < 30) {
                        level = 2; // Small chance for level 2 in common items
                    }
                    break;
            }
            
            // The unsafe variant skips Bukkit's level checks, so the epic bonus level above
            // maximum is kept.
            item.addUnsafeEnchantment(enchant, level);
        }
    }
    
    /**
     * Spawn mobs in the structure based on its rarity
     */
    private void spawnMobs(CustomStructure structure, Location location, int searchRadius) {
        // Spawn points are found by sampling a grid rather than every block: every 4 blocks in x
        // and z, and every 2 in y.
        World world = location.getWorld();
        Random random = new Random();
        List<Location> potentialSpawnPoints = new ArrayList<>();
        
        // Find good spots to spawn mobs within the structure
        for (int x = -searchRadius; x <= searchRadius; x += 4) {
            for (int z = -searchRadius; z <= searchRadius; z += 4) {
                // With radius 16 this gives 9 × 9 columns and 17 heights, so 1,377 checks.
                // Underground structures only check the y offsets -5, -3, -1, 1, 3 and 5.
                int startY = searchRadius;
                if (structure.getPlacement() == StructurePlacement.UNDERGROUND) {
                    startY = 5; // Don't go too deep underground
                }
                for (int y = -startY; y <= startY; y += 2) {
                    Location checkLoc = new Location(
                        world,
                        location.getBlockX() + x,
                        location.getBlockY() + y,
                        location.getBlockZ() + z
                    );
                    
                    Block block = checkLoc.getBlock();
                    Block blockAbove = world.getBlockAt(checkLoc.getBlockX(), checkLoc.getBlockY() + 1, checkLoc.getBlockZ());
                    // A point qualifies when it and the block above are exactly Material.AIR and
                    // the block below is solid, which gives a two-block-tall space to stand in.
                    Block blockBelow = world.getBlockAt(checkLoc.getBlockX(), checkLoc.getBlockY() - 1, checkLoc.getBlockZ());
                    
                    // Check if this is a valid spawn point (air block with solid ground below and air above)
                    if (block.getType() == Material.AIR && 
                        blockAbove.getType() == Material.AIR && 
                        blockBelow.getType().isSolid()) {
                        
                        potentialSpawnPoints.add(checkLoc);
                    }
                }
            }
        }
        
        // Without any qualifying point, no mobs are spawned at all.
        if (potentialSpawnPoints.isEmpty()) {
            plugin.getLogger().info("No valid spawn points found for mobs in structure: " + structure.getName());
            return;
        }
        
        // Determine number of mobs based on rarity
        int maxMobs;
        switch (structure.getRarity()) {
            case EPIC:
                maxMobs = 8;
                break;
            case RARE:
                maxMobs = 5;
                break;
            case COMMON:
            default:
                maxMobs = 3;
                break;
        }
        
        // The range is 0 to maxMobs inclusive, so any structure can end up with no mobs. The loop
        // below also stops when it runs out of shuffled points, and each point is used once.
        int mobCount = random.nextInt(maxMobs + 1);
        int spawnedCount = 0;
        
        // Shuffle spawn points for randomization
        Collections.shuffle(potentialSpawnPoints);
        
        // Get appropriate mobs based on structure
        List<EntityType> mobTypes = getMobTypesForStructure(structure);
        
        // Spawn mobs
        for (int i = 0; i < mobCount && i < potentialSpawnPoints.size(); i++) {
            Location spawnLoc = potentialSpawnPoints.get(i);
            // Every placement branch adds types, so the list is never empty here. Each entry is
            // equally likely.
            EntityType mobType = mobTypes.get(random.nextInt(mobTypes.size()));
            
            Entity entity = world.spawnEntity(spawnLoc, mobType);
            // Kept when no player is near, so the structure still holds its mobs when one arrives.
            if (entity instanceof LivingEntity) {
                ((LivingEntity) entity).setRemoveWhenFarAway(false);
            }
            
            // Equip mobs based on rarity
            if (entity instanceof LivingEntity && entity instanceof Monster) {
                // Only entities that are also Monster can be equipped. The equipment roll is 70,
                // 40 or 20 percent by rarity.
                LivingEntity livingEntity = (LivingEntity) entity;
                int equipChance;
                
                switch (structure.getRarity()) {
                    case EPIC:
                        equipChance = 70;
                        break;
                    case RARE:
                        equipChance = 40;
                        break;
                    case COMMON:
                    default:
                        equipChance = 20;
                        break;
                }
                
                if (random.nextInt(100) < equipChance) {
                    equipMob(livingEntity, structure.getRarity());
                }
            }
            
            // Counts every spawned entity, whether or not it was equipped.
            spawnedCount++;
        }
        
        if (spawnedCount > 0) {
            plugin.getLogger().info("Spawned " + spawnedCount + " mobs in structure: " + structure.getName());
        }
    }
    
    /**
     * Get appropriate mob types for the structure based on placement and rarity
     */
    private List<EntityType> getMobTypesForStructure(CustomStructure structure) {
        // A new list on each call: base types by placement, then extras by rarity. For example,
        // GROUND RARE gives 5 + 2 = 7 types, and AIR EPIC gives 3 + 3 = 6.
        List<EntityType> mobTypes = new ArrayList<>();
        
        // Base mobs by placement
        switch (structure.getPlacement()) {
            case UNDERGROUND:
                mobTypes.addAll(Arrays.asList(
                    EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER, 
                    EntityType.CREEPER, EntityType.SILVERFISH
                ));
                break;
            case AIR:
                mobTypes.addAll(Arrays.asList(
                    EntityType.PHANTOM, EntityType.BLAZE, EntityType.GHAST
                ));
                break;
            case GROUND:
            default:
                if (structure.getRarity() == StructureRarity.EPIC) {
                    mobTypes.addAll(Arrays.asList(
                        EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER,
                        EntityType.CREEPER, EntityType.WITCH, EntityType.VINDICATOR,
                        EntityType.PILLAGER, EntityType.RAVAGER
                    ));
                } else if (structure.getRarity() == StructureRarity.RARE) {
                    mobTypes.addAll(Arrays.asList(
                        EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER,
                        EntityType.CREEPER, EntityType.WITCH
                    ));
                } else {
                    mobTypes.addAll(Arrays.asList(
                        EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER
                    ));
                }
                break;
        }
        
        // Add rare mobs based on rarity
        if (structure.getRarity() == StructureRarity.EPIC) {
            mobTypes.add(EntityType.EVOKER);
            mobTypes.add(EntityType.ILLUSIONER);
            mobTypes.add(EntityType.WITHER_SKELETON);
        } else if (structure.getRarity() == StructureRarity.RARE) {
            mobTypes.add(EntityType.VINDICATOR);
            mobTypes.add(EntityType.PILLAGER);
        }
        
        return mobTypes;
    }
    
    /**
     * Equip a mob with appropriate gear based on structure rarity
     */
    private void equipMob(LivingEntity entity, StructureRarity rarity) {
        // The tier roll fixes one material pair. EPIC is 20% netherite and 80% diamond. RARE is
        // 70% iron and 30% diamond. COMMON is 70% leather armour with a stone sword, and 30% iron.
        Random random = new Random();
        
        // Determine equipment tier based on rarity
        Material armorMaterial;
        Material weaponMaterial;
        
        switch (rarity) {
            case EPIC:
                if (random.nextInt(100) < 20) {
                    armorMaterial = Material.NETHERITE_CHESTPLATE;
                    weaponMaterial = Material.NETHERITE_SWORD;
                } else {
                    armorMaterial = Material.DIAMOND_CHESTPLATE;
                    weaponMaterial = Material.DIAMOND_SWORD;
                }
                break;
            case RARE:
                if (random.nextInt(100) < 70) {
                    armorMaterial = Material.IRON_CHESTPLATE;
                    weaponMaterial = Material.IRON_SWORD;
                } else {
                    armorMaterial = Material.DIAMOND_CHESTPLATE;
                    weaponMaterial = Material.DIAMOND_SWORD;
                }
                break;
            case COMMON:
            default:
                if (random.nextInt(100) < 70) {
                    armorMaterial = Material.LEATHER_CHESTPLATE;
                    weaponMaterial = Material.STONE_SWORD;
                } else {
                    armorMaterial = Material.IRON_CHESTPLATE;
                    weaponMaterial = Material.IRON_SWORD;
                }
                break;
        }
        
        // Create armor pieces
        ItemStack weapon = new ItemStack(weaponMaterial);
        ItemStack helmet = null;
        ItemStack chestplate = null;
        ItemStack leggings = null;
        ItemStack boots = null;
        
        // Randomly add armor pieces of the chosen tier
        if (random.nextInt(100) < 60) {
            // The other armour pieces are derived by renaming the chestplate, for example
            // DIAMOND_CHESTPLATE to DIAMOND_HELMET. Material.valueOf throws for any name it
            // doesn't know; each chestplate chosen above has matching pieces.
            helmet = new ItemStack(Material.valueOf(armorMaterial.toString().replace("_CHESTPLATE", "_HELMET")));
        }
        
        if (random.nextInt(100) < 80) {
            chestplate = new ItemStack(armorMaterial);
        }
        
        if (random.nextInt(100) < 60) {
            leggings = new ItemStack(Material.valueOf(armorMaterial.toString().replace("_CHESTPLATE", "_LEGGINGS")));
        }
        
        if (random.nextInt(100) < 60) {
            boots = new ItemStack(Material.valueOf(armorMaterial.toString().replace("_CHESTPLATE", "_BOOTS")));
        }
        
        // Add enchantments
        if (random.nextInt(100) < getRarityEnchantChance(rarity)) {
            // One roll decides for the whole set: either every present piece and the weapon get
            // enchantments, or none do. The weapon is always created, so its check always passes.
            if (weapon != null) addRandomEnchantments(weapon, rarity);
            if (helmet != null) addRandomEnchantments(helmet, rarity);
            if (chestplate != null) addRandomEnchantments(chestplate, rarity);
            if (leggings != null) addRandomEnchantments(leggings, rarity);
            if (boots != null) addRandomEnchantments(boots, rarity);
        }
        
        // Equip the mob
        EntityEquipment equipment = entity.getEquipment();
        if (equipment != null) {
            equipment.setItemInMainHand(weapon);
            equipment.setHelmet(helmet);
            equipment.setChestplate(chestplate);
            equipment.setLeggings(leggings);
            equipment.setBoots(boots);
            
            // Drop chances by rarity
            float dropChance;
            // Higher rarity means a lower chance of dropping gear; for example, 0.05f is 5% per
            // slot on death.
            switch (rarity) {
                case EPIC:
                    dropChance = 0.05f;
                    break;
                case RARE:
                    dropChance = 0.08f;
                    break;
                case COMMON:
                default:
                    dropChance = 0.1f;
                    break;
            }
            
            equipment.setItemInMainHandDropChance(dropChance);
            equipment.setHelmetDropChance(dropChance);
            equipment.setChestplateDropChance(dropChance);
            equipment.setLeggingsDropChance(dropChance);
            equipment.setBootsDropChance(dropChance);
        }
    }
    
    /**
     * Read once per call; changing the config afterwards does not affect a run already in
     * progress.
     */
    public void generateStructuresInWorld(World world) {
        int worldRadius = plugin.getConfig().getInt("generation.world-radius", 1000);
        int minStructures = plugin.getConfig().getInt("generation.min-structures", 10);
        int maxAttempts = plugin.getConfig().getInt("generation.attempts-per-world", 500);
        int chunksPerTick = plugin.getConfig().getInt("generation.chunks-per-tick", 10);

        plugin.getLogger().info("Starting structure generation in world: " + world.getName());
        plugin.getLogger().info("World radius: " + worldRadius + " blocks, Min structures: " + minStructures + ", Max attempts: " + maxAttempts);
        
        // Fires every tick, starting one tick after scheduling. The counters are fields of this
        // anonymous task, so they persist across ticks until cancel().
        new BukkitRunnable() {
            private int currentAttempt = 0;
            private int structuresPlaced = 0;
            
            @Override
            public void run() {
                int processedThisTick = 0;
                
                // The first clause is true whenever the third is, so each tick is bounded only by
                // chunksPerTick and maxAttempts. Reaching minStructures is checked after the loop.
                while ((structuresPlaced < minStructures || currentAttempt < maxAttempts) && 
                       processedThisTick < chunksPerTick && 
                       currentAttempt < maxAttempts) {
                    
                    // Get a random chunk within the world radius
                    int chunkX = random.nextInt(worldRadius / 16 * 2) - worldRadius / 16;
                    // Chunk coordinates are drawn from -r to r-1, where r = worldRadius / 16; for
                    // example, 1000 gives 62, so -62 to 61. worldRadius must be at least 16, or
                    // nextInt gets a bound of 0 and throws.
                    int chunkZ = random.nextInt(worldRadius / 16 * 2) - worldRadius / 16;
                    
                    // load(true) allows a chunk that does not exist yet to be generated before it
                    // is inspected.
                    Chunk chunk = world.getChunkAt(chunkX, chunkZ);
                    if (!chunk.isLoaded()) {
                        chunk.load(true);
                    }
                    
                    // Each attempt counts toward maxAttempts whether it places anything or not.
                    boolean placed = attemptStructureGeneration(chunk);
                    if (placed) structuresPlaced++;
                    
                    processedThisTick++;
                    currentAttempt++;
                }
                
                // Log progress periodically
                if (currentAttempt % 100 == 0 || currentAttempt == maxAttempts || structuresPlaced >= minStructures) {
                    // Multiples of 100 are hit exactly when the per-tick steps land on them, as
                    // with the default of 10 per tick. Other step sizes log only at completion.
                    plugin.getLogger().info("Structure generation progress: " + structuresPlaced + " structures placed, " + 
                                          currentAttempt + "/" + maxAttempts + " attempts");
                }
                
                // Checked once per tick, so a single tick can overshoot; for example, with a
                // minimum of 10 and 9 placed, a tick placing 2 ends with 11.
                if (currentAttempt >= maxAttempts || structuresPlaced >= minStructures) {
                    plugin.getLogger().info("Structure generation complete for world: " + world.getName() + 
                                          " - " + structuresPlaced + " structures placed");
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }
    
    /**
     * Returning true means placeStructure was called, not that the paste succeeded. File or
     * WorldEdit errors are logged later without changing this result.
     */
    public boolean attemptStructureGeneration(Chunk chunk) {
        World world = chunk.getWorld();
        List<String> disabledWorlds = plugin.getConfig().getStringList("disabled-worlds");
        
        // Disabled worlds are matched by exact world name.
        if (disabledWorlds.contains(world.getName())) {
            return false;
        }
        
        double baseChance = plugin.getConfig().getDouble("generation.base-chance", 0.05);
        // Passes when nextDouble is at most the base chance, so the default 0.05 lets through
        // about 5% of calls.
        if (random.nextDouble() > baseChance) {
            return false;
        }
        
        // Filter structures by rarity
        List<CustomStructure> potentialStructures = new ArrayList<>();
        // Each structure is included or not on its own weight roll, and then one is picked
        // uniformly from those included. For example, with one common (0.7) and one epic (0.05),
        // the epic is chosen about 3.25% of the time and the common about 68.25%.
        for (CustomStructure structure : structures.values()) {
            double rarityFactor;
            switch (structure.getRarity()) {
                case EPIC:
                    rarityFactor = plugin.getConfig().getDouble("generation.rarity-weights.epic", 0.05);
                    break;
                case RARE:
                    rarityFactor = plugin.getConfig().getDouble("generation.rarity-weights.rare", 0.25);
                    break;
                case COMMON:
                    rarityFactor = plugin.getConfig().getDouble("generation.rarity-weights.common", 0.7);
                    break;
                default:
                    rarityFactor = 0.0;
                    break;
            }
            
            if (random.nextDouble() <= rarityFactor) {
                potentialStructures.add(structure);
            }
        }
        
        // If no structure passes its weight roll, the attempt fails even though the base chance
        // succeeded.
        if (potentialStructures.isEmpty()) return false;
        
        // Choose a structure randomly
        CustomStructure selectedStructure = potentialStructures.get(random.nextInt(potentialStructures.size()));
        
        // Find a position for the structure
        Location location = findPlacementLocation(chunk, selectedStructure);
        if (location == null) return false;
        
        // Place the structure
        placeStructure(selectedStructure, location);
        return true;
    }
    
    /**
     * Chunk coordinates become the chunk's minimum block coordinates; for example, chunk 3 starts
     * at block 48, and chunk -2 at -32.
     */
    private Location findPlacementLocation(Chunk chunk, CustomStructure structure) {
        int chunkX = chunk.getX() * 16;
        int chunkZ = chunk.getZ() * 16;
        World world = chunk.getWorld();
        
        // Special handling for multi-chunk structures
        if (structure.isMultiChunk()) {
            // Verify we have all needed chunks loaded
            boolean allChunksValid = true;
            // The footprint extends from this chunk toward positive x and z, and every chunk in it
            // is loaded or generated. The result is null only if a load throws.
            for (int x = 0; x < structure.getSizeX(); x++) {
                for (int z = 0; z < structure.getSizeZ(); z++) {
                    Chunk adjacentChunk = world.getChunkAt(chunk.getX() + x, chunk.getZ() + z);
                    if (!adjacentChunk.isLoaded()) {
                        try {
                            adjacentChunk.load(true);
                        } catch (Exception e) {
                            plugin.getLogger().warning("Failed to load adjacent chunk for multi-chunk structure: " + e.getMessage());
                            allChunksValid = false;
                        }
                    }
                }
            }
            
            if (!allChunksValid) {
                return null;
            }
        }
        
        // Check biome
        String biomeName = chunk.getBlock(8, 0, 8).getBiome().name();
        // The biome is read at the chunk's centre column at y=0 and matched against its name()
        // string case-sensitively. An empty biome list accepts every biome.
        if (!structure.getBiomes().isEmpty() && !structure.getBiomes().contains(biomeName)) {
            return null;
        }
        
        // Find appropriate height based on placement type
        switch (structure.getPlacement()) {
            case GROUND:
                if (structure.isMultiChunk()) {
                    return findGroundMultiChunk(chunk, structure, world, chunkX, chunkZ);
                } else {
                    int x = chunkX + random.nextInt(16);
                    int z = chunkZ + random.nextInt(16);
                    // The paste origin goes at the Y of the highest non-air block, at a random
                    // column inside this chunk.
                    int y = world.getHighestBlockYAt(x, z);
                    
                    plugin.getLogger().info("[DEBUG] Finding GROUND placement in " + biomeName + " biome at X:" + x + " Z:" + z + " Y:" + y);
                    return new Location(world, x, y, z);
                }
                
            case UNDERGROUND:
                if (structure.isMultiChunk()) {
                    return findUndergroundMultiChunk(chunk, structure, world, chunkX, chunkZ);
                } else {
                    int x = chunkX + random.nextInt(16);
                    int z = chunkZ + random.nextInt(16);
                    int maxSurfaceY = world.getHighestBlockYAt(x, z);
                    
                    // Worked example: min 20, max 120, surface 70 gives a range of 20 to 65. A
                    // surface at 24 or lower leaves no room, and the result is null.
                    int minY = Math.max(structure.getMinY(), 5); // Don't go below y=5
                    int maxY = Math.min(structure.getMaxY(), maxSurfaceY - 5); // Leave some space from surface
                    
                    if (minY >= maxY) {
                        return null; // Can't place here
                    }
                    
                    int y = minY + random.nextInt(maxY - minY + 1);
                    plugin.getLogger().info("[DEBUG] Finding UNDERGROUND placement in " + biomeName + " biome at X:" + x + " Z:" + z + " Y:" + y);
                    return new Location(world, x, y, z);
                }
                
            case AIR:
                // Air structures can be at any height between min_y and max_y
                int x = chunkX + random.nextInt(16);
                int z = chunkZ + random.nextInt(16);
                // Both bounds are inclusive. max_y below min_y makes the bound non-positive, and
                // nextInt then throws out of attemptStructureGeneration.
                int y = structure.getMinY() + random.nextInt(structure.getMaxY() - structure.getMinY() + 1);
                
                plugin.getLogger().info("[DEBUG] Finding AIR placement in " + biomeName + " biome at X:" + x + " Z:" + z + " Y:" + y);
                return new Location(world, x, y, z);
        }
        
        // Reached only for a placement value that matches none of the cases above.
        return null;
    }
    
    /**
     * Find a suitable ground location for a multi-chunk structure
     */
    private Location findGroundMultiChunk(Chunk chunk, CustomStructure structure, World world, int chunkX, int chunkZ) {
        // For multi-chunk structures, we should find a relatively flat area
        // Sample points across the full structure footprint
        
        // Start from the center
        int x = chunkX + 8;
        int z = chunkZ + 8;
        // The centre of the first chunk is the reference height, and the result location is always
        // that centre column.
        int centerY = world.getHighestBlockYAt(x, z);
        
        // Check if the area is relatively flat
        boolean isFlat = true;
        int maxHeightDiff = 5; // Maximum allowed height difference
        
        // Sample several points across the structure area
        for (int xOffset = 0; xOffset < structure.getSizeX() * 16; xOffset += 8) {
            // Samples every 8 blocks from the first chunk's corner; for example, 2 by 2 chunks
            // gives offsets 0, 8, 16 and 24, which is 16 samples. Any sample more than 5 blocks
            // from the centre height rejects the site.
            for (int zOffset = 0; zOffset < structure.getSizeZ() * 16; zOffset += 8) {
                int checkX = chunkX + xOffset;
                int checkZ = chunkZ + zOffset;
                int checkY = world.getHighestBlockYAt(checkX, checkZ);
                
                if (Math.abs(checkY - centerY) > maxHeightDiff) {
                    isFlat = false;
                    break;
                }
            }
            if (!isFlat) break;
        }
        
        if (!isFlat) {
            return null; // Too uneven for a large structure
        }
        
        plugin.getLogger().info("[DEBUG] Found suitable GROUND placement for multi-chunk structure at X:" + x + " Z:" + z + " Y:" + centerY);
        return new Location(world, x, centerY, z);
    }
    
    /**
     * Find a suitable underground location for a multi-chunk structure
     */
    private Location findUndergroundMultiChunk(Chunk chunk, CustomStructure structure, World world, int chunkX, int chunkZ) {
        // For underground multi-chunk structures, we need to find a consistent underground level
        
        // Center position
        int x = chunkX + 8;
        // The minimum is taken over the same 8-block sample grid as the ground check. The lowest
        // sample sets the ceiling, so the whole footprint stays below the surface.
        int z = chunkZ + 8;
        
        // Check at different points to find lowest surface level
        int minSurfaceY = Integer.MAX_VALUE;
        
        // Sample points across the structure footprint
        for (int xOffset = 0; xOffset < structure.getSizeX() * 16; xOffset += 8) {
            for (int zOffset = 0; zOffset < structure.getSizeZ() * 16; zOffset += 8) {
                int checkX = chunkX + xOffset;
                int checkZ = chunkZ + zOffset;
                int surfaceY = world.getHighestBlockYAt(checkX, checkZ);
                
                if (surfaceY < minSurfaceY) {
                    minSurfaceY = surfaceY;
                }
            }
        }
        
        // Find underground height
        int minY = Math.max(structure.getMinY(), 5);
        // Example: samples between 64 and 80 give 64, so the ceiling is at most 59. The floor is
        // again clamped to 5.
        int maxY = Math.min(structure.getMaxY(), minSurfaceY - 5);
        
        if (minY >= maxY) {
            return null; // Can't fit underground
        }
        
        int y = minY + random.nextInt(maxY - minY + 1);
        plugin.getLogger().info("[DEBUG] Found suitable UNDERGROUND placement for multi-chunk structure at X:" + x + " Z:" + z + " Y:" + y);
        return new Location(world, x, y, z);
    }
    
    /**
     * The schematic is read on the calling thread, while the paste itself is scheduled for the
     * next tick on the main thread.
     */
    private void placeStructure(CustomStructure structure, Location location) {
        plugin.getLogger().info("=== STRUCTURE PLACEMENT ===");
        plugin.getLogger().info("Structure: " + structure.getName() + " (" + structure.getRarity() + ")");
        plugin.getLogger().info("Location: World=" + location.getWorld().getName() + 
                              ", X=" + location.getBlockX() + 
                              ", Y=" + location.getBlockY() + 
                              ", Z=" + location.getBlockZ());
        plugin.getLogger().info("Biome: " + location.getBlock().getBiome().name());
        plugin.getLogger().info("Schematic: " + structure.getSchematicName());
        plugin.getLogger().info("==========================");
        try {
            // If the configured file is gone, the other extension is tried; for example,
            // tower.schematic becomes tower.schem, and tower.schem becomes tower.schematic.
            File schematicFile = new File(plugin.getSchematicsFolder(), structure.getSchematicName());
            if (!schematicFile.exists()) {
                // Try alternate extension (.schem vs .schematic)
                if (structure.getSchematicName().endsWith(".schematic")) {
                    String schemName = structure.getSchematicName().replace(".schematic", ".schem");
                    schematicFile = new File(plugin.getSchematicsFolder(), schemName);
                } else if (structure.getSchematicName().endsWith(".schem")) {
                    String schematicName = structure.getSchematicName().replace(".schem", ".schematic");
                    schematicFile = new File(plugin.getSchematicsFolder(), schematicName);
                }
                
                if (!schematicFile.exists()) {
                    plugin.getLogger().warning("Schematic file not found: " + structure.getSchematicName());
                    return;
                }
            }
            
            // The format is chosen by inspecting the file. If WorldEdit recognises none, the
            // placement is abandoned with a warning.
            ClipboardFormat format = ClipboardFormats.findByFile(schematicFile);
            if (format == null) {
                plugin.getLogger().warning("Unknown schematic format: " + schematicFile.getName());
                return;
            }
            
            try (ClipboardReader reader = format.getReader(new FileInputStream(schematicFile))) {
                Clipboard clipboard = reader.read();
                
                plugin.getLogger().info("Successfully loaded schematic: " + schematicFile.getName());
                if (schematicFile.getName().endsWith(".schematic")) {
                    plugin.getLogger().info("Using legacy .schematic format - applying block ID remapping");
                }
                
                World bukkitWorld = location.getWorld();
                // The clipboard, world and location are captured by this task. Its own exceptions
                // are logged here and never reach the outer catches.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        try {
                            com.sk89q.worldedit.world.World worldEditWorld = BukkitAdapter.adapt(bukkitWorld);
                            
                            try (EditSession editSession = WorldEdit.getInstance().newEditSession(worldEditWorld)) {
                                // The clipboard's origin lands on location. For GROUND and AIR,
                                // schematic air is skipped, so the existing terrain or sky fills
                                // those cells.
                                Operation operation = new ClipboardHolder(clipboard)
                                    .createPaste(editSession)
                                    .to(BlockVector3.at(location.getBlockX(), location.getBlockY(), location.getBlockZ()))
                                    // Underground, the schematic's air replaces the rock, so its rooms are hollow.
                                    .ignoreAirBlocks(structure.getPlacement() != StructurePlacement.UNDERGROUND)
                                    .build();
                                
                                // The paste runs to completion before the session closes, and the
                                // scheduled loot and mob task reads the blocks after that.
                                Operations.complete(operation);
                                plugin.getLogger().info("Successfully pasted structure at X:" + location.getBlockX() + 
                                                     " Y:" + location.getBlockY() + " Z:" + location.getBlockZ());
                                
                                // Apply structure modifications if enabled
                                applyStructureModifications(structure, location, clipboard);
                            }
                        } catch (Exception e) {
                            plugin.getLogger().log(Level.SEVERE, "Error during WorldEdit operation", e);
                        }
                    }
                }.runTask(plugin);
            } catch (Exception e) {
                // Covers reader creation, read failures and scheduling errors. Only a name ending
                // in .schematic triggers the retry below.
                plugin.getLogger().warning("Error reading schematic file: " + e.getMessage());
                
                // If using .schematic file, try with .schem as a fallback
                if (schematicFile.getName().endsWith(".schematic")) {
                    plugin.getLogger().info("Failed with .schematic, trying .schem format...");
                    String schemName = structure.getSchematicName().replace(".schematic", ".schem");
                    File schemFile = new File(plugin.getSchematicsFolder(), schemName);
                    
                    if (schemFile.exists()) {
                        // A copy that differs only in its schematic name. Its name ends in .schem,
                        // so a failure on the retry cannot recurse again.
                        CustomStructure schemStructure = new CustomStructure(
                            structure.getName(), schemName, structure.getPlacement(), structure.getRarity(),
                            structure.getBiomes(), structure.getMinY(), structure.getMaxY(),
                            structure.getSizeX(), structure.getSizeZ()
                        );
                        placeStructure(schemStructure, location); // Retry with the .schem file
                    }
                }
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Error placing structure: " + structure.getName(), e);
        }
    }
    
    /**
     * Returns the live map rather than a copy, so changes made by callers affect generation, and
     * reloads clear it in place.
     */
    public Map<String, CustomStructure> getStructures() {
        return structures;
    }
}
