package com.example.structurecraft;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;

/**
 * Test helper: the stand-in server in a temporary folder, StructureCraft enabled through its own loading.
 */
class TestServer {
    /**
     * Matches lines such as "Location: World=world, X=160, Y=65, Z=-3", capturing the three signed
     * coordinates; the world name must be word characters only.
     */
    private static final Pattern LOCATION = Pattern.compile("Location: World=\\w+, X=(-?\\d+), Y=(-?\\d+), Z=(-?\\d+)");

    final Server server;
    final World world;
    final Path dataFolder;
    final List<String> log = new ArrayList<>();
    StructureCraft plugin;

    TestServer(Path folder) throws IOException {
        server = new Server(folder.toFile());
        world = server.getWorld("world");
        dataFolder = folder.resolve("plugins/StructureCraft");
        // The schematics folder is created up front, so schematics can be written before the
        // plug-in has ever run.
        Files.createDirectories(dataFolder.resolve("schematics"));
    }

    TestServer write(String file, String text) throws IOException {
        Files.writeString(dataFolder.resolve(file), text);
        // Returning this lets writes chain, as in write(config).write(structures).
        return this;
    }

    void enable() throws Exception {
        plugin = (StructureCraft) server.loadPlugin(getClass().getClassLoader());
        // The handler is attached after loading, so only messages logged after loadPlugin returns
        // reach log.
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) { log.add(record.getMessage()); }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    // A 5x3x5 Sponge schematic: an oak floor, cobblestone walls two high, a chest in the middle.
    void writeSchematic(String name) throws IOException {
        byte[] data = new byte[5 * 3 * 5];
        // Cells run x fastest, then z, then y, as the Clipboard stub indexes them. Index 1 fills
        // the whole y=0 floor, 2 the outer ring of layers 1 and 2, and 3 only cell 2, 1, 2. Every
        // index is under 128, so each block takes a single varint byte and 75 bytes are exactly
        // enough.
        for (int y = 0, i = 0; y < 3; y++) {
            for (int z = 0; z < 5; z++) {
                for (int x = 0; x < 5; x++, i++) {
                    boolean wall = x == 0 || x == 4 || z == 0 || z == 4;
                    data[i] = (byte) (y == 0 ? 1 : wall ? 2 : x == 2 && y == 1 && z == 2 ? 3 : 0);
                }
            }
        }
        CompoundBinaryTag schematic = CompoundBinaryTag.builder()
            .putShort("Width", (short) 5).putShort("Height", (short) 3).putShort("Length", (short) 5)
            .put("Palette", CompoundBinaryTag.builder()
                .putInt("minecraft:air", 0).putInt("minecraft:oak_planks", 1)
                .putInt("minecraft:cobblestone", 2).putInt("minecraft:chest[facing=north]", 3).build())
            .putByteArray("BlockData", data)
            .build();
        try (OutputStream out = Files.newOutputStream(dataFolder.resolve("schematics").resolve(name))) {
            // Gzip is the compression the stub reader expects.
            BinaryTagIO.writer().write(schematic, out, BinaryTagIO.Compression.GZIP);
        }
    }

    // Where the last structure placement was logged, or null.
    Location placedAt() {
        Location location = null;
        for (String line : log) {
            Matcher m = LOCATION.matcher(line);
            // Each matching line replaces the previous result, so the last logged placement wins;
            // with no match the result stays null.
            if (m.matches()) {
                location = new Location(world, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            }
        }
        return location;
    }
}
