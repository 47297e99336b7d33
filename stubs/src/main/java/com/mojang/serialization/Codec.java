// Stand-in for the host API (Mojang's serialization library): turns a value into a tag and back.
package com.mojang.serialization;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

public interface Codec<T> {
    CompoundTag encode(T value);

    Optional<T> decode(CompoundTag tag);
}
