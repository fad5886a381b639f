package com.example.structurecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StructureCraftCommandTest {
    /**
     * keep sets rarity, placement and a 2 by 3 size; hut leaves them all out, and the list test
     * expects COMMON and GROUND for it.
     */
    private static final String TWO_STRUCTURES = """
        structures:
          hut:
            schematic: hut.schem
          keep:
            schematic: hut.schem
            placement: underground
            rarity: rare
            size_x: 2
            size_z: 3
        """;

    private TestServer test;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        test = new TestServer(dir);
        test.writeSchematic("hut.schem");
        test.write("structures.yml", TWO_STRUCTURES);
        test.write("config.yml", """
            generation:
              base-chance: 0.0
              world-radius: 64
              attempts-per-world: 20
              chunks-per-tick: 10
            """);
        test.enable();
    }

    private void console(String line) {
        test.server.dispatchCommand(messages::add, line);
    }

    @Test
    void listNamesEachStructureWithRarityPlacementAndMultiChunkSize() {
        console("structurecraft list");

        assertTrue(messages.contains("hut - COMMON, GROUND"), messages.toString());
        assertTrue(messages.contains("keep - RARE, UNDERGROUND, 2x3 chunks"), messages.toString());
    }

    @Test
    void reloadReadsTheEditedStructuresFile() throws Exception {
        // Cutting the text at the "  keep:" line leaves the header and the hut entry only, so the
        // reload must report 1 structure.
        test.write("structures.yml", TWO_STRUCTURES.substring(0, TWO_STRUCTURES.indexOf("  keep:")));

        console("structurecraft reload");
        console("structurecraft list");

        assertTrue(messages.contains("StructureCraft reloaded: 1 structures loaded"), messages.toString());
        assertTrue(messages.contains("hut - COMMON, GROUND"));
        assertFalse(messages.stream().anyMatch(m -> m.startsWith("keep")));
    }

    @Test
    void generateRunsOverTheTicksOnlyForAKnownWorld() {
        console("structurecraft generate nosuchworld");
        console("structurecraft generate");
        // Ticks run before the check, so work that a failed call might have scheduled for later
        // would also have reached the log.
        test.ticks(3);
        assertEquals(List.of("Unknown world: nosuchworld", "Name the world: /structurecraft generate <world>"), messages);
        assertFalse(test.log.stream().anyMatch(line -> line.startsWith("Starting structure generation")));

        console("structurecraft generate world");
        test.ticks(2);
        // Two ticks after a valid call are enough for the run to log its completion.
        assertTrue(test.log.contains("Structure generation complete for world: world - 0 structures placed"), test.log.toString());
    }

    @Test
    void noOrUnknownSubcommandShowsTheUsageLine() {
        console("structurecraft");
        console("structurecraft dance");

        String usage = "/structurecraft <reload|list|generate <world>>";
        // Both calls end with onCommand returning false, and the server answers each with the same
        // usage line.
        assertEquals(List.of(usage, usage), messages);
    }
}
