// Stand-in for the host API (Minecraft): an id-to-value registry, with an optional default entry.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Identifier name;
    private final Identifier defaultKey;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public Registry(String name, String defaultKey) {
        this.name = Identifier.parse(name);
        this.defaultKey = defaultKey == null ? null : Identifier.parse(defaultKey);
    }

    public <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + name);
        byId.put(id, new Holder.Reference<>(id, value));
        byValue.put(value, id);
        return value;
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** The value under id, or the default entry (null without one). */
    public T getValue(Identifier id) {
        Holder.Reference<T> ref = byId.get(id);
        if (ref == null && defaultKey != null) ref = byId.get(defaultKey);
        return ref == null ? null : ref.value();
    }

    /** The id of value, or the default id for a value that was never registered. */
    public Identifier getKey(T value) {
        return byValue.getOrDefault(value, defaultKey);
    }

    public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    public Identifier name() { return name; }
}
