/*
 * Runs a server-side machine that raises a full data model's tier by one. Each tick it spends
 * energy and, at set intervals, one unit of the model's primary material taken from two material
 * slots. The static tick switches between an idle state, which checks readiness and then starts or
 * resumes a run, and a processing state, which consumes inputs and writes its counts back onto the
 * model stack through DataModel setters. Because of that write-back, a model taken out mid-run
 * keeps its progress and resumes when reinserted. Upgrade items scale duration and energy, and the
 * fields are exposed to a menu through an 11-value ContainerData and are persisted with the slots.
 */
package ru.tordaria.predictedresources.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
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

public class ModelEnhancerBlockEntity extends BlockEntity {

    /**
     * Exceeds 16 bits, so the synced values split it into two halves.
     */
    public static final int ENERGY_CAPACITY = 4_000_000;
    public static final int MAX_RECEIVE     = 10_000;
    /**
     * Scaled by the interval multiplier of the upgrades: an interval product of 0.5 gives 100
     * ticks.
     */
    public static final int MAX_PROGRESS    = 200; // base ticks to complete one tier upgrade
    /**
     * Also scaled by the interval multiplier and rounded, with a floor of 1 tick.
     */
    public static final int MAT_INTERVAL    = 4;   // base ticks between material consumptions

    /**
     * Adds an all-or-nothing internal drain that lowers the stored energy only when the full
     * amount is available and otherwise leaves it untouched.
     */
    static class EnhancerEnergyHandler extends SimpleEnergyHandler {
        EnhancerEnergyHandler() { super(ENERGY_CAPACITY, MAX_RECEIVE, 0); }
        /**
         * Edits the energy field directly without calling onEnergyChanged, so callers mark the
         * block entity changed themselves, as tick does.
         */
        boolean consumeInternal(int amount) {
            if (energy < amount) return false;
            energy -= amount;
            return true;
        }
    }

    /**
     * Any change reported by the handler marks the block entity dirty so that the energy gets
     * saved.
     */
    private final EnhancerEnergyHandler energyHandler = new EnhancerEnergyHandler() {
        @Override protected void onEnergyChanged(int previousAmount) {
            ModelEnhancerBlockEntity.this.setChanged();
        }
    };
    /**
     * Holds the single model slot. Each container forwards setChanged so that any slot edit also
     * marks the block entity dirty.
     */
    private final SimpleContainer modelContainer    = new SimpleContainer(1) {
        @Override public void setChanged() {
            super.setChanged();
            ModelEnhancerBlockEntity.this.setChanged();
        }
    };
    /**
     * Two material slots that countMaterial and consumeMaterial treat as one pool.
     */
    private final SimpleContainer materialContainer = new SimpleContainer(2) {
        @Override public void setChanged() {
            super.setChanged();
            ModelEnhancerBlockEntity.this.setChanged();
        }
    };
    /**
     * Upgrade slots that computeUpgradeMults reads again on every tick, so swapping upgrades
     * mid-run changes the rates straight away.
     */
    private final SimpleContainer upgradeContainer  = new SimpleContainer(2) {
        @Override public void setChanged() {
            super.setChanged();
            ModelEnhancerBlockEntity.this.setChanged();
        }
    };

    private boolean isProcessing      = false;
    private int     processingProgress = 0; // energy ticks done
    private int     materialsConsumed  = 0; // materials consumed so far
    /**
     * Compared against the slot's tier on every processing tick, which lets a model swap cancel
     * the run.
     */
    private int     processingTier     = 0; // model's tier before upgrade
    /**
     * Clamped to Integer.MAX_VALUE when it is computed.
     */
    private int     requiredMaterials  = 0; // materials needed = requiredCount << (tier+1)

    public ModelEnhancerBlockEntity(BlockPos pos, BlockState state) {
        super(PredictedResources.MODEL_ENHANCER_BE.get(), pos, state);
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    public static void tick(Level level, BlockPos pos, BlockState state, ModelEnhancerBlockEntity be) {
        // Only the server advances the machine; clients see the state through the ContainerData.
        if (level.isClientSide()) return;

        ItemStack modelStack = be.modelContainer.getItem(0);

        // If processing but model was removed or swapped for another — cancel. The run's model
        // carries the run's tier and, mirrored below, its counts; another model does not.
        if (be.isProcessing && (modelStack.isEmpty() || !(modelStack.getItem() instanceof DataModel)
                || DataModel.getTier(modelStack) != be.processingTier
                || DataModel.getEnhMats(modelStack) != be.materialsConsumed
                || DataModel.getEnhEnergy(modelStack) != be.processingProgress)) {
            // The run state is cleared but the model stack is left alone. A removed model
            // therefore keeps its last written counts, and putting it back resumes the run from
            // the idle branch. matTickCounter is reset only when a run starts.
            be.isProcessing = false;
            be.processingProgress = 0;
            be.materialsConsumed  = 0;
            be.requiredMaterials  = 0;
            be.setChanged();
            return;
        }

        if (be.isProcessing) {
            float[] mults = be.computeUpgradeMults();
            // For example, two upgrades with interval multipliers of 0.5 give 200 × 0.25 = 50
            // ticks.
            int   effectiveTicks = Math.max(1, (int)(MAX_PROGRESS * mults[0]));
            // Doubles with each tier: tier 1 needs 500,000 FE and tier 3 needs 2,000,000 FE. The
            // shift is capped at 30.
            long  totalEnergy    = 500_000L << Math.min(be.processingTier - 1, 30);
            // Per-tick cost is totalEnergy / 200 × energyMult / intervalMult. At tier 1 with no
            // upgrades that is 2,500 FE per tick over 200 ticks. An interval multiplier of 0.5
            // gives 5,000 FE per tick over 100 ticks, so the total changes only with energyMult.
            int   energyPerTick  = Math.max(1, (int)((totalEnergy / MAX_PROGRESS) * mults[1] / mults[0]));

            // Completion check
            if (be.materialsConsumed >= be.requiredMaterials && be.processingProgress >= effectiveTicks) {
                DataModel.setEnhMats(modelStack, 0);
                DataModel.setEnhEnergy(modelStack, 0);
                DataModel.setTier(modelStack, be.processingTier + 1);
                DataModel.setTierProgress(modelStack, 0);
                be.isProcessing = false;
                be.processingProgress = 0;
                be.materialsConsumed  = 0;
                be.requiredMaterials  = 0;
                be.setChanged();
                return;
            }

            // Materials and energy are tracked separately. Once one is complete, only the other
            // keeps being consumed.
            boolean needMat    = be.materialsConsumed < be.requiredMaterials;
            boolean needEnergy = be.processingProgress < effectiveTicks;

            // The material is looked up again each tick from the model's block type through the
            // config. An empty type or a missing entry gives an empty Optional, which stalls the
            // run whenever a material is due.
            String oreTypeNow = DataModel.getBlockType(modelStack);
            Optional<Item> matOptNow = oreTypeNow.isEmpty()
                    ? Optional.empty()
                    : ModelConfig.findByRepresentative(oreTypeNow).flatMap(ModelEnhancerBlockEntity::primaryOutput);
            // For example, 4 × 0.5 rounds to 2 ticks and 4 × 0.1 rounds to 0, which is then raised
            // to 1.
            int effectiveMatInterval = Math.max(1, Math.round(MAT_INTERVAL * mults[0]));
            // Incremented before the stall checks below, so while the machine waits for material
            // the counter keeps climbing and the material is taken on the first tick it is
            // available.
            be.matTickCounter++;
            boolean matDue = needMat && be.matTickCounter >= effectiveMatInterval;

            // The material is checked before energy is drained, so a tick that cannot supply its
            // due material spends no energy.
            if (matDue && (matOptNow.isEmpty() || countMaterial(be.materialContainer, matOptNow.get()) < 1)) return;
            // If energy is short, nothing is committed this tick, not even a due material.
            if (needEnergy && !be.energyHandler.consumeInternal(energyPerTick)) return;

            if (matDue) {
                // Safe to take without checking the count again, because the check above already
                // found at least one.
                consumeMaterial(be.materialContainer, matOptNow.get(), 1);
                be.materialsConsumed++;
                be.matTickCounter = 0;
            }
            if (needEnergy) be.processingProgress++;

            // These writes keep the stack equal to the fields, so the cancel check at the top of
            // tick passes on the next tick and the stack carries the progress if it is removed.
            DataModel.setEnhMats(modelStack, be.materialsConsumed);
            DataModel.setEnhEnergy(modelStack, be.processingProgress);
            be.setChanged();
        } else {
            // Check if we can start
            if (modelStack.isEmpty() || !(modelStack.getItem() instanceof DataModel)) return;
            // Only models for which DataModel.isFull is true can be enhanced.
            if (!DataModel.isFull(modelStack)) return;

            String oreType = DataModel.getBlockType(modelStack);
            if (oreType.isEmpty()) return;

            Optional<ModelEntry> entryOpt = ModelConfig.findByRepresentative(oreType);
            if (entryOpt.isEmpty()) return;

            ModelEntry entry = entryOpt.get();
            int currentTier = DataModel.getTier(modelStack);
            // Tier 0 or lower is rejected. This also keeps the energy shift below non-negative.
            if (currentTier < 1) return;

            Optional<Item> matOpt = primaryOutput(entry);
            if (matOpt.isEmpty()) return;

            // The shift is done in long and then clamped. For example, requiredCount 16 at tier 2
            // gives 16 << 3 = 128 materials.
            int matRequired = (int) Math.min((long) entry.requiredCount() << (currentTier + 1), Integer.MAX_VALUE);
            int savedMats   = DataModel.getEnhMats(modelStack);
            int savedEnergy = DataModel.getEnhEnergy(modelStack);
            // Counts saved on the stack mean an earlier run was interrupted. A resume skips the
            // readiness gate and waits inside the processing branch instead.
            boolean isResume = savedMats > 0 || savedEnergy > 0;

            // Readiness gate for fresh start: need first tick's worth of material + energy
            float[] mults = be.computeUpgradeMults();
            // Uses the same formula as the processing branch; the two must stay in step or the
            // readiness gate will disagree with the real per-tick cost.
            long  totalFE     = 500_000L << Math.min(currentTier - 1, 30);
            int   fePerTick   = Math.max(1, (int)((totalFE / MAX_PROGRESS) * mults[1] / mults[0]));
            if (!isResume) {
                if (countMaterial(be.materialContainer, matOpt.get()) < 1) return;
                if (be.energyHandler.getAmountAsInt() < fePerTick) return;
            }

            int effectiveTicks = Math.max(1, (int)(MAX_PROGRESS * mults[0]));
            // Handles a model whose saved counts already meet the requirement under the current
            // upgrades, for example one removed after its last consumption but before the
            // completion tick. Such a model is upgraded without starting a run.
            if (savedMats >= matRequired && savedEnergy >= effectiveTicks) {
                // Materials + energy already collected, just upgrade tier instantly
                DataModel.setEnhMats(modelStack, 0);
                DataModel.setEnhEnergy(modelStack, 0);
                DataModel.setTier(modelStack, currentTier + 1);
                DataModel.setTierProgress(modelStack, 0);
                be.setChanged();
                return;
            }

            // The run fields are loaded from the stack so that the first processing tick's
            // comparison with the stack passes.
            be.isProcessing       = true;
            be.processingProgress = savedEnergy;
            be.materialsConsumed  = savedMats;
            be.processingTier     = currentTier;
            be.requiredMaterials  = matRequired;
            be.matTickCounter     = 0;
            be.setChanged();
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    float[] computeUpgradeMults() {
        // Multiplies the multipliers of every UpgradeItem in the upgrade slots, and slots holding
        // anything else contribute 1. Index 0 is the interval product and index 1 is the energy
        // product; two interval upgrades of 0.5 give 0.25.
        float intervalMult = 1f;
        float energyMult   = 1f;
        for (int i = 0; i < upgradeContainer.getContainerSize(); i++) {
            ItemStack s = upgradeContainer.getItem(i);
            if (s.getItem() instanceof UpgradeItem u) {
                intervalMult *= u.getIntervalMultiplier();
                energyMult   *= u.getEnergyMultiplier();
            }
        }
        return new float[]{intervalMult, energyMult};
    }

    /**
     * Takes the first guaranteed output, or the first output if none is guaranteed, and resolves
     * its id in the item registry. The result is empty when there are no outputs or the id is not
     * registered.
     */
    public static Optional<Item> primaryOutput(ModelEntry entry) {
        for (OutputEntry out : entry.outputs()) {
            if (out.isGuaranteed())
                return BuiltInRegistries.ITEM.get(Identifier.parse(out.item())).map(ref -> ref.value());
        }
        if (!entry.outputs().isEmpty())
            return BuiltInRegistries.ITEM.get(Identifier.parse(entry.outputs().get(0).item())).map(ref -> ref.value());
        return Optional.empty();
    }

    /**
     * Uses the same choice as primaryOutput but returns the raw id without a registry lookup; the
     * two selections must stay identical.
     */
    public static Optional<String> primaryOutputItemId(ModelEntry entry) {
        for (OutputEntry out : entry.outputs()) {
            if (out.isGuaranteed()) return Optional.of(out.item());
        }
        return entry.outputs().isEmpty() ? Optional.empty() : Optional.of(entry.outputs().get(0).item());
    }

    /**
     * Adds up matching items across both material slots.
     */
    private static int countMaterial(SimpleContainer container, Item expected) {
        int total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.getItem(i);
            if (!s.isEmpty() && s.is(expected)) total += s.getCount();
        }
        return total;
    }

    /**
     * Shrinks the stored stacks in place, starting from slot 0. If fewer items exist than
     * requested, it removes what is there, so callers check countMaterial first.
     */
    private static void consumeMaterial(SimpleContainer container, Item expected, int amount) {
        int remaining = amount;
        for (int i = 0; i < container.getContainerSize() && remaining > 0; i++) {
            ItemStack s = container.getItem(i);
            if (!s.isEmpty() && s.is(expected)) {
                int take = Math.min(s.getCount(), remaining);
                s.shrink(take);
                remaining -= take;
            }
        }
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public EnergyHandler          getEnergyHandler()     { return energyHandler; }
    public SimpleContainer        getModelContainer()    { return modelContainer; }
    public SimpleContainer        getMaterialContainer() { return materialContainer; }
    public SimpleContainer        getUpgradeContainer()  { return upgradeContainer; }
    public boolean                isProcessing()         { return isProcessing; }

    // ── Drops ─────────────────────────────────────────────────────────────────

    public void preRemoveSideEffects(BlockPos pos, @Nullable BlockState state) {
        // Drops the items of all three containers at the block position. Stored energy and run
        // progress in the fields are not dropped.
        if (level != null) {
            Containers.dropContents(level, pos, modelContainer);
            Containers.dropContents(level, pos, materialContainer);
            Containers.dropContents(level, pos, upgradeContainer);
        }
    }

    // ── Sync data ─────────────────────────────────────────────────────────────

    private int matTickCounter = 0;

    //  [0-1]  Integer energy
    //  [2]    Capacity & 0xFFFF = 4000000 & 0xFFFF = 2304
    //  [3]    Capacity >> 16    = 4000000 >> 16    = 61
    //  [4]    processingProgress (energy ticks done)
    //  [5]    isProcessing (0/1)
    //  [6]    requiredMaterials & 0xFFFF
    //  [7]    requiredMaterials >> 16
    //  [8]    tier of the model in the slot
    //  [9]    materialsConsumed & 0xFFFF
    //  [10]   materialsConsumed >> 16

    public ContainerData createContainerData() {
        // Values are computed from the live fields on every call. Numbers that can exceed 16 bits
        // are sent as a low and a high half, for example 100,000 FE becomes 34,464 and 1.
        return new ContainerData() {
            public int get(int i) {
                int stored     = energyHandler.getAmountAsInt();
                ItemStack ms   = modelContainer.getItem(0);
                // Reads the tier from the slot rather than from processingTier, so the tier is
                // shown even while idle. An empty or non-model slot shows 0.
                int tier       = !ms.isEmpty() && ms.getItem() instanceof DataModel
                               ? DataModel.getTier(ms) : 0;
                return switch (i) {
                    case 0  -> stored & 0xFFFF;
                    case 1  -> (stored >> 16) & 0xFFFF;
                    case 2  -> ENERGY_CAPACITY & 0xFFFF;
                    case 3  -> (ENERGY_CAPACITY >> 16) & 0xFFFF;
                    case 4  -> processingProgress;
                    case 5  -> isProcessing ? 1 : 0;
                    case 6  -> requiredMaterials & 0xFFFF;
                    case 7  -> (requiredMaterials >> 16) & 0xFFFF;
                    case 8  -> tier;
                    case 9  -> materialsConsumed & 0xFFFF;
                    case 10 -> (materialsConsumed >> 16) & 0xFFFF;
                    default -> 0;
                };
            }
            // Writes from the client side are ignored because the values are a read-only view of
            // the server's state.
            public void set(int i, int v)   {}
            // Must match the highest index above plus one, which is 11 for indices 0 to 10.
            public int getCount()           { return 11; }
        };
    }

    // ── Persistence ───────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        energyHandler.serialize(output.child("Energy"));
        // The run fields and matTickCounter are saved so a reloaded machine continues mid-run.
        // Upgrade and material slots are saved as lists of slot and item entries that skip empty
        // stacks.
        output.putBoolean("IsProcessing",      isProcessing);
        output.putInt("ProcessingProgress",    processingProgress);
        output.putInt("MaterialsConsumed",     materialsConsumed);
        output.putInt("ProcessingTier",        processingTier);
        output.putInt("RequiredMaterials",     requiredMaterials);
        output.putInt("MatTickCounter",        matTickCounter);
        var upgList = output.childrenList("Upgrades");
        for (int i = 0; i < upgradeContainer.getContainerSize(); i++) {
            ItemStack s = upgradeContainer.getItem(i);
            if (!s.isEmpty()) {
                ValueOutput c = upgList.addChild();
                c.putInt("slot", i);
                c.store("item", ItemStack.CODEC, s);
            }
        }
        // Model slot
        ItemStack model = modelContainer.getItem(0);
        if (!model.isEmpty()) output.store("ModelSlot", ItemStack.CODEC, model);
        // Material slots
        var matList = output.childrenList("Materials");
        for (int i = 0; i < materialContainer.getContainerSize(); i++) {
            ItemStack s = materialContainer.getItem(i);
            if (!s.isEmpty()) {
                ValueOutput c = matList.addChild();
                c.putInt("slot", i);
                c.store("item", ItemStack.CODEC, s);
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        // Missing keys fall back to an idle, zeroed state. A list entry with no slot gets -1 and
        // is skipped, like any index outside the container.
        super.loadAdditional(input);
        input.child("Energy").ifPresent(energyHandler::deserialize);
        isProcessing       = input.getBooleanOr("IsProcessing", false);
        processingProgress = input.getIntOr("ProcessingProgress", 0);
        materialsConsumed  = input.getIntOr("MaterialsConsumed", 0);
        processingTier     = input.getIntOr("ProcessingTier", 0);
        requiredMaterials  = input.getIntOr("RequiredMaterials", 0);
        matTickCounter     = input.getIntOr("MatTickCounter", 0);
        input.childrenListOrEmpty("Upgrades").forEach(child -> {
            int slot = child.getIntOr("slot", -1);
            if (slot >= 0 && slot < upgradeContainer.getContainerSize())
                child.read("item", ItemStack.CODEC).ifPresent(s -> upgradeContainer.setItem(slot, s));
        });
        input.read("ModelSlot", ItemStack.CODEC)
             .ifPresent(s -> modelContainer.setItem(0, s));
        input.childrenListOrEmpty("Materials").forEach(child -> {
            int slot = child.getIntOr("slot", -1);
            if (slot >= 0 && slot < materialContainer.getContainerSize())
                child.read("item", ItemStack.CODEC).ifPresent(s -> materialContainer.setItem(slot, s));
        });
    }
}
