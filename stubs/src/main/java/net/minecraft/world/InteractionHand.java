// Stand-in for the host API (Minecraft): a player's hand.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
