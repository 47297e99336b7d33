// Stand-in for the host API (Minecraft): a named-tag map holding ints, booleans, strings, tags and tag lists.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, value); }
    public void put(String key, CompoundTag tag) { values.put(key, tag); }
    public void putList(String key, List<CompoundTag> list) { values.put(key, list); }

    /**
     * Each getter here finds only a value put with the matching type; in the game numeric tags
     * convert, so getInt reads a boolean as 0 or 1.
     */
    public Optional<Integer> getInt(String key) { return get(key, Integer.class); }
    public Optional<Boolean> getBoolean(String key) { return get(key, Boolean.class); }
    public Optional<String> getString(String key) { return get(key, String.class); }
    public Optional<CompoundTag> getCompound(String key) { return get(key, CompoundTag.class); }

    @SuppressWarnings("unchecked")
    public Optional<List<CompoundTag>> getList(String key) {
        return values.get(key) instanceof List<?> l ? Optional.of((List<CompoundTag>) l) : Optional.empty();
    }

    public boolean contains(String key) { return values.containsKey(key); }

    private <T> Optional<T> get(String key, Class<T> type) {
        Object v = values.get(key);
        return type.isInstance(v) ? Optional.of(type.cast(v)) : Optional.empty();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> {
            if (v instanceof CompoundTag t) v = t.copy();
            else if (v instanceof List<?> l) v = new ArrayList<>(l.stream().map(t -> ((CompoundTag) t).copy()).toList());
            copy.values.put(k, v);
        });
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && t.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
