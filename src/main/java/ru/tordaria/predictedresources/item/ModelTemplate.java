/*
 * An item that stores a snapshot of a DataModel's training state under its own tmpl_* keys in
 * CUSTOM_DATA. imprintFrom copies a model into the template and replaces all earlier template
 * data. applyTo writes the snapshot back into a model stack and keeps the model's other keys.
 * matchesModel tells whether the template already equals a given model. A template counts as
 * holding data only when its type key is non-empty. The tooltip shows these values, with capacity
 * taken from the stored max.
 */
package ru.tordaria.predictedresources.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;

import ru.tordaria.predictedresources.config.ModelConfig;

public class ModelTemplate extends Item {
    /**
     * A non-empty value marks the template as filled; hasData tests exactly this.
     */
    public static final String TAG_TYPE          = "tmpl_type";
    public static final String TAG_PROGRESS      = "tmpl_prog";
    public static final String TAG_TIER          = "tmpl_tier";
    public static final String TAG_TIER_PROGRESS = "tmpl_tier_prog";
    /**
     * The required count captured when the template was imprinted; getMax reads 64 when it is
     * missing.
     */
    public static final String TAG_MAX           = "tmpl_max";
    public static final String TAG_ENH_MATS      = "tmpl_enh_mats";

    public ModelTemplate(Properties props) {
        super(props);
    }

    /** Returns true if this template already holds a copy of {@code modelStack}'s data. */
    public static boolean matchesModel(ItemStack templateStack, ItemStack modelStack) {
        // A blank template never matches, even against an unbound model.
        if (!hasData(templateStack)) return false;
        if (!(modelStack.getItem() instanceof DataModel)) return false;
        // The type and all four counters must be equal. TAG_MAX is not compared because it is
        // derived from config, not copied from the model.
        return getModelType(templateStack).equals(DataModel.getOreType(modelStack))
            && getProgress(templateStack) == DataModel.getProgress(modelStack)
            && getTier(templateStack) == DataModel.getTier(modelStack)
            && getTierProgress(templateStack) == DataModel.getTierProgress(modelStack)
            && getEnhMats(templateStack) == DataModel.getEnhMats(modelStack);
    }

    public static boolean hasData(ItemStack s) {
        return !s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getString(TAG_TYPE).orElse("").isEmpty();
    }

    public static String getModelType(ItemStack s) {
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getString(TAG_TYPE).orElse("");
    }

    public static int getProgress(ItemStack s) {
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getInt(TAG_PROGRESS).orElse(0);
    }
    public static int getTier(ItemStack s) {
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getInt(TAG_TIER).orElse(0);
    }
    public static int getTierProgress(ItemStack s) {
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getInt(TAG_TIER_PROGRESS).orElse(0);
    }
    public static int getMax(ItemStack s) {
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getInt(TAG_MAX).orElse(64);
    }
    public static int getEnhMats(ItemStack s) {
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getInt(TAG_ENH_MATS).orElse(0);
    }

    /** Writes the type, capacity and all progress fields from modelStack into templateStack. */
    public static void imprintFrom(ItemStack templateStack, ItemStack modelStack) {
        String oreType = DataModel.getOreType(modelStack);
        // Capacity comes from the model type's config entry, falling back to 64 like DataModel
        // does.
        int max = ModelConfig.findByRepresentative(oreType)
                .map(e -> e.requiredCount()).orElse(64);
        // A fresh tag is used, so any earlier template data, including a different type, is
        // discarded.
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG_TYPE,          oreType);
        tag.putInt(TAG_PROGRESS,         DataModel.getProgress(modelStack));
        tag.putInt(TAG_TIER,             DataModel.getTier(modelStack));
        tag.putInt(TAG_TIER_PROGRESS,    DataModel.getTierProgress(modelStack));
        tag.putInt(TAG_MAX,              max);
        tag.putInt(TAG_ENH_MATS,         DataModel.getEnhMats(modelStack));
        templateStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Writes progress fields from templateStack into modelStack. */
    public static void applyTo(ItemStack modelStack, ItemStack templateStack) {
        String oreType = getModelType(templateStack);
        // Starts from the model's existing tag, so keys not written below, such as TAG_ENH_ENERGY,
        // keep their values.
        CompoundTag tag = modelStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Overwrites the binding, so the model takes the template's type even if it was bound to
        // another one.
        tag.putString(DataModel.TAG_BLOCK_TYPE,   oreType);
        tag.putInt(DataModel.TAG_PROGRESS,        getProgress(templateStack));
        tag.putInt(DataModel.TAG_TIER,            getTier(templateStack));
        tag.putInt(DataModel.TAG_TIER_PROGRESS,   getTierProgress(templateStack));
        tag.putInt(DataModel.TAG_ENH_MATS,        getEnhMats(templateStack));
        modelStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        if (hasData(stack)) {
            String type = getModelType(stack);
            lines.accept(Component.literal("Type: " + type).withStyle(ChatFormatting.AQUA));
            int prog = getProgress(stack);
            int max  = getMax(stack);
            lines.accept(Component.literal("Progress: " + prog + "/" + max)
                    .withStyle(ChatFormatting.YELLOW));
            int tier = getTier(stack);
            if (tier > 0) {
                lines.accept(Component.literal("Tier: " + tier)
                        .withStyle(ChatFormatting.GOLD));
            }
            int enhMats = getEnhMats(stack);
            if (enhMats > 0) {
                // Same formula as the DataModel tooltip but based on the stored max: max 64 at
                // tier 2 gives 64 << 3 = 512.
                int matRequired = (int) Math.min((long) max << (tier + 1), Integer.MAX_VALUE);
                lines.accept(Component.literal("Enhancing: " + enhMats + " / " + matRequired + " mats")
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        } else {
            lines.accept(Component.literal("Blank \u2014 place in Data Copier with a trained model")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
