// Stand-in for the host API (Minecraft): the type of an item stack component.
package net.minecraft.core.component;

public record DataComponentType<T>(String id) {}
