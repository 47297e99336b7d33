/*
 * Server-side handlers that train the data model a player holds in the offhand. Breaking a block
 * trains any model that is not a fluid model, and right-clicking beside a fluid source trains
 * fluid models. Each handler turns the block into its registry id, looks up a matching ModelConfig
 * entry, and binds the model's block type on the first match. It then calls DataModel.addProgress
 * and passes the returned result to notifyProgress, which sends the player a coloured chat line.
 */
package ru.tordaria.predictedresources.event;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import ru.tordaria.predictedresources.config.ModelConfig;
import ru.tordaria.predictedresources.config.ModelEntry;
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.ModelType;

@EventBusSubscriber(modid = "predictedresources")
public class ModEvents {

    @SubscribeEvent
    public static void onBlockBreak(BreakBlockEvent event) {
        // Progress is only counted on the server, so a break seen on the client side never adds to
        // the stack.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        ItemStack offhand = player.getOffhandItem();
        if (!(offhand.getItem() instanceof DataModel model)) return;
        // Fluid models are skipped here because onRightClickBlock trains them.
        if (model.getModelType() == ModelType.FLUID) return;

        // The registry key is printed in "namespace:path" form, which is the form config entries
        // are matched against.
        String blockId = BuiltInRegistries.BLOCK.getKey(event.getState().getBlock()).toString();

        // An unbound model takes the first entry that lists the block; a bound model counts only
        // blocks that its own entry lists.
        String bound = DataModel.getBlockType(offhand);
        Optional<ModelEntry> entryOpt = bound.isEmpty()
                ? ModelConfig.findByBlockAndType(blockId, model.getModelType())
                : ModelConfig.findByRepresentativeAndType(bound, model.getModelType()).filter(e -> e.matches(blockId));
        // No entry means the block is not configured for this model type, or it is outside a bound
        // model's own entry, so nothing changes.
        if (entryOpt.isEmpty()) return;
        ModelEntry entry = entryOpt.get();

        // Bind block type on the first matching block
        if (bound.isEmpty()) {
            // The entry's representative block is stored, not the broken block's id, so later
            // lookups by representative find this same entry.
            DataModel.setBlockType(offhand, entry.representativeBlock());
        }

        // addProgress reads the required count through the bound type, so binding has to happen
        // before this call.
        DataModel.ProgressResult result = DataModel.addProgress(offhand);
        notifyProgress(player, offhand, entry, result);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack offhand = player.getOffhandItem();
        if (!(offhand.getItem() instanceof DataModel model)) return;
        if (model.getModelType() != ModelType.FLUID) return;

        // A click passes through fluids and hits the block behind, so the fluid is the block in
        // front of the clicked face. Flowing fluid is ignored; only source blocks count.
        BlockState state = event.getLevel().getBlockState(event.getPos().relative(event.getFace()));
        if (!state.getFluidState().isSource()) return;

        String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        // Fluid lookups always use the FLUID type, whatever the item's own type field holds.
        Optional<ModelEntry> entryOpt = ModelConfig.findByBlockAndType(blockId, ModelType.FLUID);
        if (entryOpt.isEmpty()) return;
        ModelEntry entry = entryOpt.get();

        // Bind fluid type on the first matching fluid source, or reject mismatches
        if (DataModel.getBlockType(offhand).isEmpty()) {
            DataModel.setBlockType(offhand, entry.representativeBlock());
        }
        // Just after binding, this check passes for the first source. A model already bound to a
        // different fluid returns here without progress.
        if (!DataModel.getBlockType(offhand).equals(entry.representativeBlock())) return;

        DataModel.ProgressResult result = DataModel.addProgress(offhand);
        notifyProgress(player, offhand, entry, result);
    }

    /**
     * Called after addProgress, so progress, tier and tier progress are read from the updated
     * stack. After TIER_UP, for example, currentTier is already the new tier.
     */
    private static void notifyProgress(ServerPlayer player, ItemStack model,
                                       ModelEntry entry, DataModel.ProgressResult result) {
        String name = model.getDisplayName().getString();
        int required = entry.requiredCount();
        int progress = DataModel.getProgress(model);
        int currentTier = DataModel.getTier(model);

        switch (result) {
            // For example, "Name: 10 / 64" while the base model is still being built.
            case PROGRESS -> player.sendSystemMessage(
                    Component.literal(name + ": " + progress + " / " + required)
                             .withStyle(ChatFormatting.YELLOW));
            case BECAME_TIER_1 -> player.sendSystemMessage(
                    Component.literal(name + " is ready! Place it in a generator.")
                             .withStyle(ChatFormatting.GREEN));
            case TIER_PROGRESS -> {
                int tierProg = DataModel.getTierProgress(model);
                // The threshold matches the one addProgress used for this tier: with required 64
                // at tier 2 it is 128.
                int threshold = DataModel.tierUpThreshold(required, currentTier);
                player.sendSystemMessage(
                        Component.literal(name + " [T" + currentTier + "] " + tierProg + " / " + threshold)
                                 .withStyle(ChatFormatting.AQUA));
            }
            case TIER_UP -> player.sendSystemMessage(
                    Component.literal(name + " reached Tier " + currentTier + "!")
                             .withStyle(ChatFormatting.GOLD));
        }
    }
}
