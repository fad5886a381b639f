// Replacement for WorldEdit: reads a Sponge schematic, gzip-compressed NBT with Width, Height, Length, Palette and BlockData.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.IOException;
import java.io.InputStream;

import com.sk89q.worldedit.extent.clipboard.Clipboard;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;

public class ClipboardReader implements AutoCloseable {
    private final InputStream in;

    public ClipboardReader(InputStream in) {
        this.in = in;
    }

    public Clipboard read() throws IOException {
        // This stub reads only the gzip Sponge layout, without a Version check or Offset, and
        // drops block states; WorldEdit's own reader keeps each block's full state.
        CompoundBinaryTag root = BinaryTagIO.unlimitedReader().read(in, BinaryTagIO.Compression.GZIP);
        if (root.get("Palette") == null || root.get("BlockData") == null) {
            throw new IOException("Not a Sponge schematic: no Palette or BlockData");
        }
        int width = root.getShort("Width") & 0xFFFF;
        int height = root.getShort("Height") & 0xFFFF;
        int length = root.getShort("Length") & 0xFFFF;

        // Palette names such as "minecraft:chest[facing=north]" are kept as the bare name "chest".
        CompoundBinaryTag palette = root.getCompound("Palette");
        String[] names = new String[palette.size()];
        for (String name : palette.keySet()) {
            String block = name.split("\\[")[0];
            names[palette.getInt(name)] = block.substring(block.indexOf(':') + 1);
        }

        byte[] data = root.getByteArray("BlockData");
        int[] blocks = new int[width * height * length];
        int position = 0;
        for (int i = 0; i < blocks.length; i++) {
            int value = 0;
            int shift = 0;
            byte next;
            do {
                if (position == data.length) throw new IOException("BlockData ends after " + i + " blocks");
                next = data[position++];
                value |= (next & 0x7F) << shift;
                shift += 7;
            } while (next < 0);
            blocks[i] = value;
        }
        return new Clipboard(width, height, length, names, blocks);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
