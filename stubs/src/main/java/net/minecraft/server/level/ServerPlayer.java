// Stand-in for the host API (Minecraft): a player on the server, with a client twin that sees the same
// world and inventory, and the actions the game turns clicks into.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public class ServerPlayer extends Player {
    private final Player client;
    private int containerCounter;

    /** Joins the level; the client (Minecraft.getInstance()) now plays this player. */
    public ServerPlayer(Level level) {
        super(level, null);
        level.players.add(this);
        client = new Player(level.clientView(), getInventory());
        Minecraft.getInstance().player = client;
        Minecraft.getInstance().level = client.level();
    }

    public Player getClient() { return client; }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        client.setPos(x, y, z);
    }

    /** Opens the menu on both sides: the client menu is built from the extra data, then its screen opens. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        extraData.accept(buf);
        AbstractContainerMenu clientMenu = menu.getType().create(containerCounter, client.getInventory(), buf);
        containerMenu = menu;
        client.containerMenu = clientMenu;
        menu.setSynchronizer(clientMenu);
        menu.broadcastChanges();
        MenuScreens.create((net.minecraft.world.inventory.MenuType) menu.getType(), Minecraft.getInstance(), clientMenu,
                provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    /** Breaks the block at pos: BreakBlockEvent on the game bus, then removal unless it was cancelled. */
    public boolean breakBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(level(), pos, state, this)).isCanceled()) return false;
        return level().removeBlock(pos, false);
    }

    /**
     * Right-clicks the top face of the block at pos: RightClickBlock on the game bus, then the block's own use.
     * As in the game, a click passes through fluids, so a fluid block can't be clicked.
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos) {
        if (level().getBlockState(pos).getBlock() instanceof LiquidBlock) return InteractionResult.PASS;
        BlockHitResult hit = new BlockHitResult(pos, Direction.UP);
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, pos, hit)).isCanceled()) {
            return InteractionResult.FAIL;
        }
        return level().getBlockState(pos).useWithoutItem(level(), this, hit);
    }
}
