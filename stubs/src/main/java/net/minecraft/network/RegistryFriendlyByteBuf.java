// Stand-in for the host API (Minecraft): the byte buffer that carries a menu's extra data to the client.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.core.BlockPos;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    public RegistryFriendlyByteBuf writeBlockPos(BlockPos pos) {
        return write(() -> {
            out.writeInt(pos.getX());
            out.writeInt(pos.getY());
            out.writeInt(pos.getZ());
        });
    }

    public BlockPos readBlockPos() {
        return read(() -> new BlockPos(in().readInt(), in().readInt(), in().readInt()));
    }

    public RegistryFriendlyByteBuf writeEnum(Enum<?> value) {
        return write(() -> out.writeInt(value.ordinal()));
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return read(() -> type.getEnumConstants()[in().readInt()]);
    }

    private interface IoAction { void run() throws IOException; }
    private interface IoRead<T> { T get() throws IOException; }

    private RegistryFriendlyByteBuf write(IoAction action) {
        try {
            action.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    private <T> T read(IoRead<T> action) {
        try {
            return action.get();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private DataInputStream in() {
        // Reads come from a copy of the bytes taken at the first read, so later writes are never
        // read; the game's Netty-backed buffer reads them.
        if (in == null) in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return in;
    }
}
