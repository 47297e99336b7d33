// Stand-in for the host API (Minecraft): writes a block entity's state into a tag.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

/**
 * A class writing straight into one CompoundTag, whereas Minecraft's ValueOutput is an interface
 * that a tag-backed writer implements.
 */
public class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) { this.tag = tag; }

    public void putInt(String key, int value) { tag.putInt(key, value); }
    public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }

    public <T> void store(String key, Codec<T> codec, T value) { tag.put(key, codec.encode(value)); }

    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new ValueOutput(child);
    }

    public ValueOutputList childrenList(String key) {
        List<CompoundTag> list = new ArrayList<>();
        tag.putList(key, list);
        return new ValueOutputList(list);
    }

    public record ValueOutputList(List<CompoundTag> list) {
        public ValueOutput addChild() {
            CompoundTag child = new CompoundTag();
            list.add(child);
            return new ValueOutput(child);
        }
    }
}
