package com.example.structurecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StructureCraftTest {

    @Test
    void enablesThroughServerLoadingAndLoadsStructures(@TempDir Path dir) throws Exception {
        TestServer test = new TestServer(dir);
        test.writeSchematic("crypt.schem");
        test.writeSchematic("tower.schem");
        test.write("structures.yml", """
            structures:
              crypt:
                schematic: crypt.schem
                placement: underground
                rarity: epic
                size_x: 2
              tower:
                schematic: tower.schem
                placement: floating
                rarity: legendary
              ghost:
                schematic: missing.schem
            """);
        test.enable();

        Map<String, CustomStructure> structures = test.plugin.getStructureManager().getStructures();
        // ghost names missing.schem, which was never written, so only crypt and tower remain.
        assertEquals(Set.of("crypt", "tower"), structures.keySet());
        CustomStructure crypt = structures.get("crypt");
        assertEquals(StructurePlacement.UNDERGROUND, crypt.getPlacement());
        assertEquals(StructureRarity.EPIC, crypt.getRarity());
        assertEquals(2, crypt.getSizeX());
        // Only size_x is given, so size_z keeps its default of 1.
        assertEquals(1, crypt.getSizeZ());
        CustomStructure tower = structures.get("tower");
        // The test expects the names floating and legendary, which the loader does not take, to
        // come back as the defaults GROUND and COMMON.
        assertEquals(StructurePlacement.GROUND, tower.getPlacement());
        assertEquals(StructureRarity.COMMON, tower.getRarity());
    }

    @Test
    void firstStartSavesTheBundledFiles(@TempDir Path dir) throws Exception {
        TestServer test = new TestServer(dir);
        test.enable();

        assertTrue(Files.isRegularFile(test.dataFolder.resolve("config.yml")));
        assertTrue(Files.readString(test.dataFolder.resolve("structures.yml")).contains("structures:"));
        // The bundled structures name schematics that are not shipped, so all are skipped.
        assertTrue(test.plugin.getStructureManager().getStructures().isEmpty());
    }
}
