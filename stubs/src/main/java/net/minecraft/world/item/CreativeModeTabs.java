// Stand-in for the host API (Minecraft): ids of the vanilla creative tabs.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class CreativeModeTabs {
    public static final Identifier COMBAT = Identifier.parse("minecraft:combat");
}
