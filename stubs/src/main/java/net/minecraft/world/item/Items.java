// Stand-in for the host API (Minecraft): vanilla items the mod names directly.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Items {
    public static final Item AIR = get("air");
    public static final Item WATER_BUCKET = get("water_bucket");
    public static final Item LAVA_BUCKET = get("lava_bucket");

    private static Item get(String id) {
        return BuiltInRegistries.ITEM.get(Identifier.parse(id)).orElseThrow().value();
    }
}
