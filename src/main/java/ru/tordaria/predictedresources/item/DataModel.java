/*
 * An item whose training state lives in the stack's CUSTOM_DATA compound: the bound block type,
 * base progress, tier, tier progress and enhancement fields. Each getter copies the tag and reads
 * one key with a default. Each setter copies the tag, writes one key and stores a new CustomData,
 * so every other key is kept. addProgress is the single step run for each gathered block. It
 * builds base progress up to the entry's required count (64 when unbound or unknown), then climbs
 * tiers whose thresholds double. Using the item opens OreDataModelMenu on the server, and the
 * tooltip shows the same values.
 */
package ru.tordaria.predictedresources.item;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import ru.tordaria.predictedresources.config.ModelConfig;
import ru.tordaria.predictedresources.config.ModelEntry;
import ru.tordaria.predictedresources.menu.OreDataModelMenu;

/**
 * All state is kept per stack, so one item instance serves every stack of its kind; subclasses
 * only fix the ModelType.
 */
public class DataModel extends Item {
    // progress tags
    public static final String TAG_PROGRESS      = "ore_progress";
    /**
     * Holds the representative block id of the bound config entry; an empty or missing value means
     * the model is unbound.
     */
    public static final String TAG_BLOCK_TYPE    = "ore_type";
    // tier tags
    public static final String TAG_TIER          = "model_tier";
    public static final String TAG_TIER_PROGRESS = "tier_progress";
    public static final String TAG_ENH_MATS      = "enh_mats";
    public static final String TAG_ENH_ENERGY    = "enh_energy";

    /**
     * Chooses which event trains the model: FLUID is trained by right-clicking, every other type
     * by breaking blocks.
     */
    private final ModelType modelType;

    /**
     * Returned by addProgress and switched on by ModEvents.notifyProgress to choose the chat
     * message.
     */
    public enum ProgressResult {
        PROGRESS,       // still gathering base model
        BECAME_TIER_1,  // reached requiredCount for the first time
        TIER_PROGRESS,  // gathering blocks toward next tier
        TIER_UP         // just advanced to next tier
    }

    public DataModel(Properties properties, ModelType modelType) {
        super(properties);
        this.modelType = modelType;
    }

    public ModelType getModelType() {
        return modelType;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The menu opens only on the server. The hand is written into the open-menu data so the
        // client-side menu is built for the same hand.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ItemStack stack = player.getItemInHand(hand);
            MenuProvider provider = new SimpleMenuProvider(
                    (id, inv, p) -> new OreDataModelMenu(id, inv, hand),
                    stack.getHoverName()
            );
            serverPlayer.openMenu(provider, buf -> buf.writeEnum(hand));
        }
        return InteractionResult.SUCCESS;
    }

    // ── Base progress ─────────────────────────────────────────────────────────

    public static int getProgress(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // A missing key reads as 0, which is the state of a fresh, untrained stack.
        return data.copyTag().getInt(TAG_PROGRESS).orElse(0);
    }

    // ── Tier ──────────────────────────────────────────────────────────────────

    public static int getTier(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // 0 means the base model is not complete yet; addProgress writes 1 when it completes.
        return data.copyTag().getInt(TAG_TIER).orElse(0);
    }

    public static void setTier(ItemStack stack, int tier) {
        CustomData existing = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = existing.copyTag();
        tag.putInt(TAG_TIER, tier);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static int getTierProgress(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.copyTag().getInt(TAG_TIER_PROGRESS).orElse(0);
    }

    public static void setTierProgress(ItemStack stack, int tierProgress) {
        CustomData existing = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = existing.copyTag();
        tag.putInt(TAG_TIER_PROGRESS, tierProgress);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Blocks needed to advance FROM currentTier TO currentTier+1.
     * T1→T2: requiredCount, T2→T3: 2×, T3→T4: 4× …
     */
    public static int tierUpThreshold(int requiredCount, int currentTier) {
        // The tier minus one is the doubling count, capped at 30. With requiredCount 64: tier 1
        // gives 64, tier 3 gives 64 << 2 = 256.
        int shift = Math.min(currentTier - 1, 30);
        // The shift is done in long and clamped, so a large result such as 64 << 30 becomes
        // Integer.MAX_VALUE instead of wrapping.
        return (int) Math.min((long) requiredCount << shift, Integer.MAX_VALUE);
    }

    // ── Base progress mutation ────────────────────────────────────────────────

    /**
     * Called when a block of this model's type is collected.
     * Handles both base progress and tiered progress in a single pass.
     */
    public static ProgressResult addProgress(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // One copy is edited and stored once on each return path, so the counters always change
        // together.
        CompoundTag tag = data.copyTag();

        int progress = tag.getInt(TAG_PROGRESS).orElse(0);
        String type = tag.getString(TAG_BLOCK_TYPE).orElse("");
        // The same 64 fallback as isFull and the tooltip is used when the model is unbound or its
        // type has no config entry.
        int required = type.isEmpty() ? 64 :
                ModelConfig.findByRepresentative(type)
                           .map(e -> e.requiredCount()).orElse(64);

        if (progress < required) {
            // Still building base model
            int newProgress = progress + 1;
            tag.putInt(TAG_PROGRESS, newProgress);
            // Example with required 64: progress 63 becomes 64, so tier 1 is set with tier
            // progress 0 and BECAME_TIER_1 is returned.
            if (newProgress >= required) {
                tag.putInt(TAG_TIER, 1);
                tag.putInt(TAG_TIER_PROGRESS, 0);
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                return ProgressResult.BECAME_TIER_1;
            }
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            return ProgressResult.PROGRESS;
        } else {
            // Base model complete — gather toward next tier
            int currentTier   = tag.getInt(TAG_TIER).orElse(1);
            int tierProgress  = tag.getInt(TAG_TIER_PROGRESS).orElse(0);
            int threshold     = tierUpThreshold(required, currentTier);
            int newTierProg   = tierProgress + 1;

            // Example at tier 1 with required 64: tier progress 63 becomes 64 ≥ 64, so the tier
            // becomes 2. The counter restarts at 0, and no remainder is carried.
            if (newTierProg >= threshold) {
                tag.putInt(TAG_TIER, currentTier + 1);
                tag.putInt(TAG_TIER_PROGRESS, 0);
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                return ProgressResult.TIER_UP;
            }
            tag.putInt(TAG_TIER_PROGRESS, newTierProg);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            return ProgressResult.TIER_PROGRESS;
        }
    }

    /**
     * Uses the same requirement lookup as addProgress, so it turns true on the same block that
     * returns BECAME_TIER_1.
     */
    public static boolean isFull(ItemStack stack) {
        String type = getBlockType(stack);
        int required = type.isEmpty() ? 64 :
                ModelConfig.findByRepresentative(type)
                           .map(e -> e.requiredCount()).orElse(64);
        return getProgress(stack) >= required;
    }

    public static String getBlockType(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.copyTag().getString(TAG_BLOCK_TYPE).orElse("");
    }

    public static void setBlockType(ItemStack stack, String blockId) {
        CustomData existing = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = existing.copyTag();
        tag.putString(TAG_BLOCK_TYPE, blockId);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Alias that reads and writes the same TAG_BLOCK_TYPE key as getBlockType and setBlockType.
     */
    public static String getOreType(ItemStack stack) {
        return getBlockType(stack);
    }

    public static void setOreType(ItemStack stack, String id) {
        setBlockType(stack, id);
    }

    public static int getEnhMats(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.copyTag().getInt(TAG_ENH_MATS).orElse(0);
    }

    public static void setEnhMats(ItemStack stack, int value) {
        CustomData existing = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = existing.copyTag();
        tag.putInt(TAG_ENH_MATS, value);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static int getEnhEnergy(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.copyTag().getInt(TAG_ENH_ENERGY).orElse(0);
    }

    public static void setEnhEnergy(ItemStack stack, int value) {
        CustomData existing = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = existing.copyTag();
        tag.putInt(TAG_ENH_ENERGY, value);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        String blockType = getBlockType(stack);

        if (!blockType.isEmpty()) {
            // The stored "namespace:path" id is split to build the standard block translation key
            // "block.namespace.path".
            Identifier id = Identifier.parse(blockType);
            // Block name line
            lines.accept(Component.translatable("gui.predictedresources.ore_type")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(": "))
                    .append(Component.translatable("block." + id.getNamespace() + "." + id.getPath())
                            .withStyle(ChatFormatting.WHITE)));

            // Progress line
            Optional<ModelEntry> entry = ModelConfig.findByRepresentative(blockType);
            // The same 64 fallback as addProgress, so the shown target matches the real one.
            int required = entry.map(e -> e.requiredCount()).orElse(64);
            int progress = getProgress(stack);
            int tier = getTier(stack);
            boolean full = progress >= required;
            lines.accept(Component.translatable("gui.predictedresources.progress")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(": " + progress + " / " + required)
                            .withStyle(full ? ChatFormatting.GREEN : ChatFormatting.YELLOW)));

            // Tier line (only when model is complete)
            if (tier >= 1) {
                // Display only: 20 percent per tier above 1, so tier 3 shows +40%.
                int bonusPct = (tier - 1) * 20;
                String tierLine = "Tier " + tier
                        + (bonusPct > 0 ? "  (+" + bonusPct + "% bonus/output)" : "  (base)");
                lines.accept(Component.literal(tierLine).withStyle(ChatFormatting.GOLD));

                // Progress toward next tier
                int threshold = DataModel.tierUpThreshold(required, tier);
                int tierProg = getTierProgress(stack);
                lines.accept(Component.literal(
                        "Next tier: " + tierProg + " / " + threshold + " blocks")
                        .withStyle(ChatFormatting.AQUA));

                // Enhancement progress
                int enhMats = getEnhMats(stack);
                if (enhMats > 0) {
                    // The material target is required shifted by tier + 1, clamped to int:
                    // required 64 at tier 1 gives 256.
                    int matRequired = (int) Math.min((long) required << (tier + 1), Integer.MAX_VALUE);
                    lines.accept(Component.literal(
                            "Enhancing: " + enhMats + " / " + matRequired + " mats")
                            .withStyle(ChatFormatting.LIGHT_PURPLE));
                }
            }
        } else {
            // Unbound models show only a hint line, since there is no type to look up.
            lines.accept(Component.translatable("gui.predictedresources.place_block")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
