/*
 * An item that, on the client side only, runs a static callback that other code can replace; until
 * it is replaced the callback does nothing, and use always reports success.
 */
package ru.tordaria.predictedresources.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class GuideBook extends Item {
    public static Runnable openScreenCallback = () -> {};

    public GuideBook(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) openScreenCallback.run();
        return InteractionResult.SUCCESS;
    }
}
