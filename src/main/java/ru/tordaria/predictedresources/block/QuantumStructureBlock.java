/*
 * Lets a right-click on a frame block open the generator menu. On the server it scans nearby
 * positions for a formed controller that is adjacent in all three axes, then opens that
 * controller's menu and writes its position to the client. The client side returns success without
 * searching.
 */
package ru.tordaria.predictedresources.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import ru.tordaria.predictedresources.menu.QuantumGeneratorMenu;

/**
 * Structural block of the Quantum Generator.
 * Right-clicking it opens the GUI of an adjacent formed controller.
 */
public class QuantumStructureBlock extends Block {

    public QuantumStructureBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level,
                                            BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server searches and opens menus; the client just reports success.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        if (player instanceof ServerPlayer sp) {
            // Search 5×5×5 for an adjacent QuantumGeneratorBlockEntity
            for (int dx = -2; dx <= 2; dx++) {
                // Of the 125 positions scanned, only the 26 neighbours can pass the adjacency test
                // below, and the first formed controller in dx, dy, dz order wins.
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        BlockPos ctrlPos = pos.offset(dx, dy, dz);
                        if (level.getBlockEntity(ctrlPos) instanceof QuantumGeneratorBlockEntity be
                                && be.isFormed()) {
                            // Verify this structure block is orthogonally/diag adjacent to controller
                            int rdx = pos.getX() - ctrlPos.getX();
                            int rdy = pos.getY() - ctrlPos.getY();
                            int rdz = pos.getZ() - ctrlPos.getZ();
                            // Requires the clicked block to be within one block of the controller
                            // on every axis, excluding the controller itself. It need not belong
                            // to that controller's frame.
                            if (Math.abs(rdx) <= 1 && Math.abs(rdy) <= 1 && Math.abs(rdz) <= 1
                                    && (rdx != 0 || rdy != 0 || rdz != 0)) {
                                // The written position lets the client-side menu find the same
                                // controller.
                                sp.openMenu(new SimpleMenuProvider(
                                        (id, inv, p) -> new QuantumGeneratorMenu(id, inv, ctrlPos, level),
                                        Component.translatable("gui.predictedresources.quantum_generator")
                                ), buf -> buf.writeBlockPos(ctrlPos));
                                return InteractionResult.SUCCESS;
                            }
                        }
                    }
                }
            }
            // No adjacent formed controller was found, so the click is passed on.
            return InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }
}
