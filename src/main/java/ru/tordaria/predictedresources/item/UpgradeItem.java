/*
 * Holds four fixed values that describe a generator upgrade and turns them into coloured tooltip
 * lines. The getters expose the raw values. The item itself only formats them, adding one line for
 * each value that differs from neutral and no line for a neutral value.
 */
package ru.tordaria.predictedresources.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * An upgrade item that improves Resource Generator performance.
 *
 * <p>Constructor values:</p>
 * <ul>
 *   <li>intervalMultiplier: multiplier applied to the generation interval (lower = faster)</li>
 *   <li>energyMultiplier: multiplier applied to the FE/t power cost</li>
 *   <li>yieldBonus: bonus to output count (e.g. 0.25 = +25%)</li>
 *   <li>fortuneChance: bonus to rare drop chance</li>
 * </ul>
 */
public class UpgradeItem extends Item {

    /**
     * Values below 1 shorten the interval and are shown as a speed gain; a value of 1 or more adds
     * no tooltip line.
     */
    private final float intervalMultiplier;
    /**
     * Above 1 is shown as extra cost, below 1 as efficiency, and exactly 1 shows nothing.
     */
    private final float energyMultiplier;
    /**
     * Fractional bonus: 0.25 displays as +25%; zero or a negative value adds no line.
     */
    private final float yieldBonus;
    private final float fortuneChance;

    public UpgradeItem(Properties props, float intervalMultiplier,
                       float energyMultiplier, float yieldBonus, float fortuneChance) {
        super(props);
        this.intervalMultiplier = intervalMultiplier;
        this.energyMultiplier = energyMultiplier;
        this.yieldBonus = yieldBonus;
        this.fortuneChance = fortuneChance;
    }

    public float getIntervalMultiplier() { return intervalMultiplier; }
    public float getEnergyMultiplier() { return energyMultiplier; }
    public float getYieldBonus() { return yieldBonus; }
    public float getFortuneChance() { return fortuneChance; }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        if (intervalMultiplier < 1.0f) {
            // Converts the shortening to a whole percent. For 0.8, the float 1.0f − 0.8f is
            // 0.19999998, times 100 gives 19.999998, and rounding gives 20.
            int pct = Math.round((1.0f - intervalMultiplier) * 100f);
            tooltip.accept(Component.literal("Speed: +" + pct + "% faster")
                    .withStyle(ChatFormatting.AQUA));
        }
        // The two energy checks are mutually exclusive, so at most one energy line appears: 1.5
        // shows +50% in red, and 0.75 shows −25% in green.
        if (energyMultiplier > 1.0f) {
            int pct = Math.round((energyMultiplier - 1.0f) * 100f);
            tooltip.accept(Component.literal("Energy: +" + pct + "% FE/t cost")
                    .withStyle(ChatFormatting.RED));
        }
        if (energyMultiplier < 1.0f) {
            int pct = Math.round((1.0f - energyMultiplier) * 100f);
            tooltip.accept(Component.literal("Efficiency: -" + pct + "% FE/t cost")
                    .withStyle(ChatFormatting.GREEN));
        }
        if (yieldBonus > 0.0f) {
            int pct = Math.round(yieldBonus * 100f);
            tooltip.accept(Component.literal("Yield: +" + pct + "% output count")
                    .withStyle(ChatFormatting.GOLD));
        }
        if (fortuneChance > 0.0f) {
            int pct = Math.round(fortuneChance * 100f);
            tooltip.accept(Component.literal("Fortune: +" + pct + "% rare drop chance")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }
}
