/*
 * Runs a server-side generator that turns a full data-model item, stored energy and up to four
 * upgrade items into item output in a nine-slot buffer. Each tick, tick reads the model's ore type
 * and tier and looks up its config entry. It folds the upgrades into an interval, an energy cost,
 * a yield multiplier and a fortune bonus, drains energy, and counts powered ticks. When the count
 * reaches the interval it calls generateOutputs, which rolls each configured output and hands the
 * survivors to addToOutputContainer. The counters and cached values are shown to the menu through
 * createContainerData and persisted by saveAdditional and loadAdditional.
 */
package ru.tordaria.predictedresources.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;

import org.jetbrains.annotations.Nullable;

import ru.tordaria.predictedresources.PredictedResources;
import ru.tordaria.predictedresources.config.ModelConfig;
import ru.tordaria.predictedresources.config.ModelEntry;
import ru.tordaria.predictedresources.config.OutputEntry;
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.UpgradeItem;

public class ResourceGeneratorBlockEntity extends BlockEntity {

    /**
     * The capacity needs more than 16 bits, which is why createContainerData splits energy values
     * into low and high halves.
     */
    public static final int ENERGY_CAPACITY = 100_000;
    public static final int MAX_RECEIVE = 2_000;
    public static final int UPGRADE_SLOTS = 4;
    /**
     * Floor for the effective interval, so stacked interval upgrades can never make generation run
     * more often than every 5 ticks.
     */
    public static final int MIN_INTERVAL = 5;

    /**
     * Custom energy handler that exposes {@link #consumeInternal} so the generator
     * can drain its own buffer regardless of external insertion rate limits.
     */
    static class GeneratorEnergyHandler extends SimpleEnergyHandler {

        GeneratorEnergyHandler() {
            super(ENERGY_CAPACITY, MAX_RECEIVE, 0);
        }

        /** Drain energy directly; bypasses per-operation rate limit. Returns true if sufficient energy was available. */
        boolean consumeInternal(int amount) {
            // All or nothing: if the buffer holds less than the amount, nothing is removed, so an
            // underpowered tick leaves the stored energy intact.
            if (this.energy < amount) return false;
            this.energy -= amount;
            return true;
        }
    }

    /**
     * The override makes every energy change mark the block entity dirty so the stored amount is
     * saved.
     */
    private final GeneratorEnergyHandler energyHandler = new GeneratorEnergyHandler() {
        @Override protected void onEnergyChanged(int previousAmount) {
            ResourceGeneratorBlockEntity.this.setChanged();
        }
    };

    /**
     * Each container forwards setChanged to the block entity so edits made through menus or
     * hoppers are saved with the block.
     */
    private final SimpleContainer modelContainer = new SimpleContainer(1) {
        @Override public void setChanged() {
            super.setChanged();
            ResourceGeneratorBlockEntity.this.setChanged();
        }
    };
    private final SimpleContainer upgradeContainer = new SimpleContainer(UPGRADE_SLOTS) {
        @Override public void setChanged() {
            super.setChanged();
            ResourceGeneratorBlockEntity.this.setChanged();
        }
    };
    /**
     * When all nine slots are full or lack room, addToOutputContainer discards new items.
     */
    private final SimpleContainer outputContainer = new SimpleContainer(9) {
        @Override public void setChanged() {
            super.setChanged();
            ResourceGeneratorBlockEntity.this.setChanged();
        }
    };

    /**
     * Counts only powered ticks, because it is incremented after energy has been drained
     * successfully.
     */
    private int tickCounter = 0;

    // Cached from last active tick, exposed through container data
    private int cachedInterval = 0;
    /**
     * These stay 0 until the first tick with a full, configured model and keep their last values
     * after the model is removed.
     */
    private int cachedEnergyPerTick = 0;

    // Data shard fires every 3rd output drop cycle
    private int shardCounter = 0;

    public ResourceGeneratorBlockEntity(BlockPos pos, BlockState blockState) {
        super(PredictedResources.RESOURCE_GENERATOR_BE.get(), pos, blockState);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ResourceGeneratorBlockEntity be) {
        // Generation, energy use and counters are handled on the server only.
        if (level.isClientSide()) return;

        ItemStack modelStack = be.modelContainer.getItem(0);
        if (modelStack.isEmpty() || !(modelStack.getItem() instanceof DataModel)) return;
        // A model that is not full draws no energy and freezes the tick counter.
        if (!DataModel.isFull(modelStack)) return;

        String oreType = DataModel.getOreType(modelStack);
        int modelTier = DataModel.getTier(modelStack);

        // An ore type with no config entry leaves the machine idle in the same way.
        Optional<ModelEntry> entryOpt = ModelConfig.findByRepresentative(oreType);
        if (entryOpt.isEmpty()) return;
        ModelEntry entry = entryOpt.get();

        // Accumulate upgrade effects from all 4 slots
        float intervalMult = 1.0f;
        float energyMult = 1.0f;
        float yieldBonus = 0.0f;
        float fortuneChance = 0.0f;
        // Multipliers compound while bonuses add: two upgrades with interval multiplier 0.75 give
        // 0.5625, and two with yield bonus 0.25 give 0.5.
        for (int i = 0; i < be.upgradeContainer.getContainerSize(); i++) {
            ItemStack upg = be.upgradeContainer.getItem(i);
            if (!upg.isEmpty() && upg.getItem() instanceof UpgradeItem u) {
                intervalMult *= u.getIntervalMultiplier();
                energyMult *= u.getEnergyMultiplier();
                yieldBonus += u.getYieldBonus();
                fortuneChance += u.getFortuneChance();
            }
        }

        // Example: an interval of 100 times 0.5625 is 56.25, truncated to 56; a multiplier of 0.01
        // gives 1, which is raised to 5. Energy is clamped to at least 1 the same way.
        int effectiveInterval = Math.max(MIN_INTERVAL, (int)(entry.generationInterval() * intervalMult));
        int effectiveEnergy = Math.max(1, (int)(entry.energyPerTick() * energyMult));
        float totalYieldMult = 1.0f + yieldBonus;

        // Cache for container data
        be.cachedInterval = effectiveInterval;
        be.cachedEnergyPerTick = effectiveEnergy;

        // Consume energy each tick
        if (!be.energyHandler.consumeInternal(effectiveEnergy)) return;

        be.tickCounter++;
        // Uses >= so a saved counter above a newly shortened interval fires on the next powered
        // tick.
        if (be.tickCounter >= effectiveInterval) {
            be.tickCounter = 0;
            be.generateOutputs(entry, totalYieldMult, fortuneChance, level.getRandom(), modelTier);

            // Data shard: every 3rd output cycle
            be.shardCounter++;
            if (be.shardCounter >= 3) {
                be.shardCounter = 0;
                be.addToOutputContainer(PredictedResources.DATA_SHARD.get(), 1);
            }
        }

        be.setChanged();
    }

    private void generateOutputs(ModelEntry entry, float yieldMult, float fortuneBonus, RandomSource random, int modelTier) {
        // Tier bonus: each tier above 1 gives +20% chance to add 1 extra item
        float tierBonus = modelTier > 1 ? (modelTier - 1) * 0.2f : 0.0f;

        for (OutputEntry out : entry.outputs()) {
            Optional<Item> itemOpt = BuiltInRegistries.ITEM.get(Identifier.parse(out.item()))
                .map(holder -> holder.value());
            // Outputs whose id is not in the item registry are skipped without affecting the
            // others.
            if (itemOpt.isEmpty()) continue;

            float baseChance = out.effectiveChance();
            // Guaranteed outputs are never affected by Fortune
            if (!out.isGuaranteed()) {
                // Fortune adds flat % to the drop chance of non-guaranteed items, capped at 1.0
                float finalChance = Math.min(1.0f, baseChance + fortuneBonus);
                // Example: base chance 0.25 plus fortune 0.1 gives 0.35; since nextFloat is below
                // 1, a chance of 1.0 always passes.
                if (random.nextFloat() >= finalChance) continue;
            }

            // Example: count 3 with yield 1.5 gives 4.5, rounded to 5; the result is never below 1
            // even if the multiplier shrinks it.
            int count = Math.max(1, Math.round(out.count() * yieldMult));

            // Tier bonus: chance to add 1 extra item
            if (tierBonus > 0.0f && random.nextFloat() < tierBonus) {
                count += 1;
            }
            addToOutputContainer(itemOpt.get(), count);
        }
    }

    /**
     * Scans slots in order and stops at the first empty slot or the first same-item stack that can
     * take the whole count. The count is never split: 60 plus 5 does not fit under 64, so the scan
     * moves on. A matching stack placed after an empty slot is never reached.
     */
    private void addToOutputContainer(Item item, int count) {
        ItemStack output = new ItemStack(item, count);
        for (int i = 0; i < outputContainer.getContainerSize(); i++) {
            ItemStack existing = outputContainer.getItem(i);
            if (existing.isEmpty()) {
                outputContainer.setItem(i, output.copy());
                return;
            }
            if (ItemStack.isSameItem(existing, output) && existing.getCount() + output.getCount() <= existing.getMaxStackSize()) {
                existing.grow(output.getCount());
                // grow changes the stack in place, so the container has to be marked changed
                // explicitly.
                outputContainer.setChanged();
                return;
            }
        }
        // Output full - drop is lost
    }

    public EnergyHandler getEnergyHandler() {
        return energyHandler;
    }

    /**
     * The getters return the live containers, so changes made through them affect this block
     * entity directly.
     */
    public SimpleContainer getModelContainer() {
        return modelContainer;
    }

    public SimpleContainer getUpgradeContainer() {
        return upgradeContainer;
    }

    public SimpleContainer getOutputContainer() {
        return outputContainer;
    }

    /**
     * Drops the contents of all three containers at the position; stored energy is not dropped,
     * and nothing happens without a level.
     */
    public void preRemoveSideEffects(BlockPos pos, @Nullable BlockState state) {
        if (level != null) {
            Containers.dropContents(level, pos, modelContainer);
            Containers.dropContents(level, pos, upgradeContainer);
            Containers.dropContents(level, pos, outputContainer);
        }
    }

    public ContainerData createContainerData() {
        return new ContainerData() {
            @Override
            public int get(int index) {
                // Values are read live on each get call, so an open menu always sees the current
                // state.
                int stored = energyHandler.getAmountAsInt();
                return switch (index) {
                    // Each slot carries only 16 bits when synced to the client. Example: 100000
                    // splits into low 34464 and high 1, and low | (high << 16) rebuilds it.
                    case 0 -> stored & 0xFFFF;
                    case 1 -> (stored >> 16) & 0xFFFF;
                    case 2 -> ENERGY_CAPACITY & 0xFFFF;
                    case 3 -> (ENERGY_CAPACITY >> 16) & 0xFFFF;
                    case 4 -> tickCounter;
                    case 5 -> cachedInterval;
                    case 6 -> cachedEnergyPerTick;
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) { /* server-authoritative; no-op */ }

            @Override
            public int getCount() {
                // Must match the indices 0 to 6 handled above.
                return 7;
            }
        };
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        energyHandler.serialize(output.child("Energy"));
        output.putInt("TickCounter", tickCounter);
        output.putInt("CachedInterval", cachedInterval);
        output.putInt("CachedEnergyPerTick", cachedEnergyPerTick);
        output.putInt("ShardCounter", shardCounter);

        // An empty model slot writes no key, and loading then leaves the slot untouched.
        ItemStack model = modelContainer.getItem(0);
        if (!model.isEmpty()) {
            output.store("ModelSlot", ItemStack.CODEC, model);
        }

        // Only non-empty stacks are written, each with its slot index, so gaps between stacks are
        // kept on reload.
        ValueOutput.ValueOutputList upgList = output.childrenList("Upgrades");
        for (int i = 0; i < upgradeContainer.getContainerSize(); i++) {
            ItemStack stack = upgradeContainer.getItem(i);
            if (!stack.isEmpty()) {
                ValueOutput child = upgList.addChild();
                child.putInt("slot", i);
                child.store("item", ItemStack.CODEC, stack);
            }
        }

        ValueOutput.ValueOutputList outList = output.childrenList("Outputs");
        for (int i = 0; i < outputContainer.getContainerSize(); i++) {
            ItemStack stack = outputContainer.getItem(i);
            if (!stack.isEmpty()) {
                ValueOutput child = outList.addChild();
                child.putInt("slot", i);
                child.store("item", ItemStack.CODEC, stack);
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys fall back to 0, and energy is restored only when its child exists.
        input.child("Energy").ifPresent(energyHandler::deserialize);
        tickCounter = input.getIntOr("TickCounter", 0);
        cachedInterval = input.getIntOr("CachedInterval", 0);
        cachedEnergyPerTick = input.getIntOr("CachedEnergyPerTick", 0);
        shardCounter = input.getIntOr("ShardCounter", 0);

        input.read("ModelSlot", ItemStack.CODEC)
            .ifPresent(s -> modelContainer.setItem(0, s));

        input.childrenListOrEmpty("Upgrades").forEach(child -> {
            // Entries with a missing or out-of-range slot are skipped instead of failing the load.
            int slot = child.getIntOr("slot", -1);
            if (slot >= 0 && slot < upgradeContainer.getContainerSize()) {
                child.read("item", ItemStack.CODEC)
                    .ifPresent(s -> upgradeContainer.setItem(slot, s));
            }
        });

        input.childrenListOrEmpty("Outputs").forEach(child -> {
            int slot = child.getIntOr("slot", -1);
            if (slot >= 0 && slot < outputContainer.getContainerSize()) {
                child.read("item", ItemStack.CODEC)
                    .ifPresent(s -> outputContainer.setItem(slot, s));
            }
        });
    }
}
