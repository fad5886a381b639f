package com.example.structurecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.IntStream;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StructureGenerationTest {
    private static final String ALWAYS = """
        generation:
          base-chance: 1.0
          rarity-weights: {common: 1.0, rare: 1.0, epic: 1.0}
        """;

    @TempDir
    Path dir;

    private TestServer start(String config, String structures) throws Exception {
        return enable(new TestServer(dir), config, structures);
    }

    /**
     * The files are written before enable because the plug-in reads them while loading. Callers
     * pass entries already indented two spaces, since they go under the structures: line added
     * here.
     */
    private static TestServer enable(TestServer test, String config, String structures) throws Exception {
        test.writeSchematic("hut.schem");
        test.write("config.yml", config).write("structures.yml", "structures:\n" + structures);
        test.enable();
        return test;
    }

    // The chest of the hut schematic whose floor corner is at this location.
    private static Inventory chestOf(Location floor) {
        // Offset 2, 1, 2 from the floor corner is the one chest cell of writeSchematic's pattern,
        // where x and z are 2 and y is 1.
        return ((Container) floor.getWorld().getBlockAt(floor.getBlockX() + 2, floor.getBlockY() + 1, floor.getBlockZ() + 2).getState()).getInventory();
    }

    private static boolean isEmpty(Inventory inventory) {
        return IntStream.range(0, inventory.getSize()).allMatch(slot -> inventory.getItem(slot) == null);
    }

    @Test
    void newChunkGetsStructurePastedThenLootAndMobs() throws Exception {
        TestServer test = new TestServer(dir);
        // The chunks around (10, 10) are generated and populated before the plug-in is enabled.
        for (int x = 9; x <= 11; x++) {
            for (int z = 9; z <= 11; z++) {
                if (x != 10 || z != 10) test.world.getChunkAt(x, z);
            }
        }
        test.ticks(1);
        enable(test, ALWAYS, "  hut: {schematic: hut.schem}\n");

        // Asking for the chunk generates it now; one tick later the log must already hold a
        // placement location.
        test.world.getChunkAt(10, 10);
        test.ticks(1);
        Location at = test.placedAt();
        assertNotNull(at, test.log.toString());
        // A chest of somebody else's beside the structure, within the loot scan.
        Location beside = new Location(test.world, at.getBlockX() - 3, at.getBlockY() + 1, at.getBlockZ());
        // At x minus 3 it lies two blocks clear of the hut's west wall, on the same layer as the
        // hut's chest.
        beside.getBlock().setType(Material.CHEST);
        Inventory besideChest = ((Container) beside.getBlock().getState()).getInventory();
        ItemStack kept = new ItemStack(Material.DIAMOND, 5);
        besideChest.setItem(0, kept);
        // The loot and mob steps get eleven ticks to run before anything is checked.
        test.ticks(11);

        // Shifting right by 4 divides by 16 rounding down, so the corner must sit in chunk column
        // 10; for example, block x 165 gives 10.
        assertEquals(10, at.getBlockX() >> 4);
        assertEquals(Material.OAK_PLANKS, at.getBlock().getType());
        // y plus 2 is the top wall layer, so cobblestone at the corner shows the walls were pasted
        // to full height.
        assertEquals(Material.COBBLESTONE, test.world.getBlockAt(at.getBlockX(), at.getBlockY() + 2, at.getBlockZ()).getType());
        assertFalse(isEmpty(chestOf(at)));
        // assertSame requires the very same ItemStack object in slot 0, so the neighbour chest
        // must be left untouched.
        assertSame(kept, besideChest.getItem(0));
        // Only the hut's one chest may count, not the neighbour chest within the scan.
        assertTrue(test.log.contains("Added loot to 1 containers in structure: hut"), test.log.toString());
        // The second word of each "Spawned N ..." line is summed; for example, lines with 2 and 3
        // give 5, which must equal every entity in the world.
        int mobs = test.log.stream().filter(line -> line.startsWith("Spawned ")).mapToInt(line -> Integer.parseInt(line.split(" ")[1])).sum();
        assertEquals(mobs, test.world.getEntities().size());
        for (Entity mob : test.world.getEntities()) {
            Location spot = mob.getLocation();
            // Every mob must stand in an air block above a solid one.
            assertEquals(Material.AIR, spot.getBlock().getType());
            assertTrue(test.world.getBlockAt(spot.getBlockX(), spot.getBlockY() - 1, spot.getBlockZ()).getType().isSolid());
        }

        // More huts in the same chunk, so that mobs are spawned for certain: none may despawn while no player is near.
        for (int i = 0; i < 8; i++) test.plugin.getStructureManager().attemptStructureGeneration(test.world.getChunkAt(10, 10));
        test.ticks(11);
        assertFalse(test.world.getEntities().isEmpty());
        for (Entity mob : test.world.getEntities()) assertFalse(((LivingEntity) mob).getRemoveWhenFarAway());
    }

    @Test
    void wrongBiomeOrDisabledWorldPlacesNothing() throws Exception {
        TestServer test = new TestServer(dir);
        Chunk chunk = test.world.getChunkAt(0, 0);
        Biome here = chunk.getBlock(8, 0, 8).getBiome();
        // other is any biome unlike here: PLAINS, or DESERT when here is already PLAINS.
        Biome other = here == Biome.PLAINS ? Biome.DESERT : Biome.PLAINS;
        enable(test, ALWAYS, "  hut: {schematic: hut.schem, biomes: [" + other + "]}\n");
        // With only a foreign biome allowed, the attempt must fail.
        assertFalse(test.plugin.getStructureManager().attemptStructureGeneration(chunk));

        test.write("structures.yml", "structures:\n  hut: {schematic: hut.schem, biomes: [" + here + "]}\n");
        test.write("config.yml", ALWAYS + "disabled-worlds: [world]\n");
        // The biome now matches but world is listed as disabled; reloadAllConfigs is needed for
        // the running plug-in to see both edited files.
        test.plugin.reloadAllConfigs();
        assertFalse(test.plugin.getStructureManager().attemptStructureGeneration(chunk));

        test.write("config.yml", ALWAYS);
        test.plugin.reloadAllConfigs();
        // With the disabled list gone, nothing is left to refuse, which ties the two earlier
        // failures to biome and world alone.
        assertTrue(test.plugin.getStructureManager().attemptStructureGeneration(chunk));
    }

    @Test
    void undergroundAndAirHeightsStayInTheirRanges() throws Exception {
        TestServer test = start(ALWAYS, """
              shallow: {schematic: hut.schem, placement: underground, min_y: 0, max_y: 7}
              deep: {schematic: hut.schem, placement: underground, min_y: 10, max_y: 250}
              sky: {schematic: hut.schem, placement: air, min_y: 100, max_y: 110}
            """);
        Chunk chunk = test.world.getChunkAt(0, 0);
        int surface = test.world.getHighestBlockYAt(8, 8);

        for (int i = 0; i < 90; i++) {
            assertTrue(test.plugin.getStructureManager().attemptStructureGeneration(chunk));
            // The test does not fix which entry is placed, so the name is taken from the last log
            // line starting with "Structure: ".
            String name = test.log.stream().filter(line -> line.startsWith("Structure: ")).reduce((a, b) -> b).orElseThrow().split(" ")[1];
            int y = test.placedAt().getBlockY();
            // shallow allows 0 to 7 but must land at 5 or higher, and deep must stay at least five
            // below the surface rather than reach 250. With the surface at 64, deep must land
            // between 10 and 59; sky keeps 100 to 110.
            int low = name.equals("shallow") ? 5 : name.equals("deep") ? 10 : 100;
            int high = name.equals("shallow") ? 7 : name.equals("deep") ? surface - 5 : 110;
            assertTrue(y >= low && y <= high, name + " at y " + y);
        }
    }

    @Test
    void undergroundStructureIsHollowInsideTheRock() throws Exception {
        TestServer test = start(ALWAYS, "  crypt: {schematic: hut.schem, placement: underground, min_y: 10, max_y: 40}\n");

        assertTrue(test.plugin.getStructureManager().attemptStructureGeneration(test.world.getChunkAt(0, 0)));
        test.ticks(1);

        Location at = test.placedAt();
        // Cell 1, 1, 1 inside the walls is air in the schematic, and it must be air in the world,
        // not the surrounding rock, so air cells are pasted too.
        assertEquals(Material.AIR, test.world.getBlockAt(at.getBlockX() + 1, at.getBlockY() + 1, at.getBlockZ() + 1).getType());
    }

    @Test
    void multiChunkGroundStructureNeedsEvenGround() throws Exception {
        TestServer test = start(ALWAYS, "  hall: {schematic: hut.schem, size_x: 2}\n");
        Chunk even = null;
        Chunk uneven = null;
        for (int x = -2; x <= 1; x++) {
            int step = test.world.getHighestBlockYAt(x * 16 + 16, 8) - test.world.getHighestBlockYAt(x * 16 + 8, 8);
            if (Math.abs(step) > 5) uneven = test.world.getChunkAt(x, 0);
            else even = test.world.getChunkAt(x, 0);
        }
        assertNotNull(uneven);
        assertNotNull(even);

        assertFalse(test.plugin.getStructureManager().attemptStructureGeneration(uneven));
        assertTrue(test.plugin.getStructureManager().attemptStructureGeneration(even));
    }

    @Test
    void switchedOffModificationsLeaveTheChestAsPasted() throws Exception {
        TestServer test = start(ALWAYS + "features:\n  apply-modifications: false\n", "  hut: {schematic: hut.schem}\n");

        assertTrue(test.plugin.getStructureManager().attemptStructureGeneration(test.world.getChunkAt(0, 0)));
        test.ticks(12);

        Location at = test.placedAt();
        assertEquals(Material.OAK_PLANKS, at.getBlock().getType());
        // With apply-modifications false the hut is still pasted, but after twelve ticks its chest
        // is empty and no mob exists, so loot and mobs both hang on that switch.
        assertTrue(isEmpty(chestOf(at)));
        assertTrue(test.world.getEntities().isEmpty());
    }

    @Test
    void unreadableSchematicFallsBackToTheSchemFile() throws Exception {
        TestServer test = start(ALWAYS, "  hut: {schematic: hut.schematic}\n");
        // The file is overwritten with plain text after enable, so reloadAllConfigs is needed
        // before the attempt. Reading it fails, and the log shows that the plug-in then tries
        // hut.schem, which exists.
        Files.writeString(test.dataFolder.resolve("schematics/hut.schematic"), "an old numeric-id schematic");
        test.plugin.reloadAllConfigs();

        assertTrue(test.plugin.getStructureManager().attemptStructureGeneration(test.world.getChunkAt(0, 0)));
        test.ticks(1);

        assertTrue(test.log.contains("Failed with .schematic, trying .schem format..."), test.log.toString());
        assertEquals(Material.OAK_PLANKS, test.placedAt().getBlock().getType());
    }
}
