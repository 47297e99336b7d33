// Stand-in for the host API (Minecraft): reads a block entity's state from a tag.
package net.minecraft.world.level.storage;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) { this.tag = tag; }

    public int getIntOr(String key, int fallback) { return tag.getInt(key).orElse(fallback); }
    public boolean getBooleanOr(String key, boolean fallback) { return tag.getBoolean(key).orElse(fallback); }

    /**
     * Only a compound stored under the key reaches the codec in this stub; Minecraft's ValueInput
     * hands whatever tag is there to the codec.
     */
    public <T> Optional<T> read(String key, Codec<T> codec) { return tag.getCompound(key).flatMap(codec::decode); }

    public Optional<ValueInput> child(String key) { return tag.getCompound(key).map(ValueInput::new); }

    public ValueInputList childrenListOrEmpty(String key) {
        return new ValueInputList(tag.getList(key).orElse(List.of()));
    }

    public record ValueInputList(List<CompoundTag> list) implements Iterable<ValueInput> {
        @Override
        public Iterator<ValueInput> iterator() { return list.stream().map(ValueInput::new).iterator(); }
    }
}
