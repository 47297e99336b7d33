/*
 * Runs a server-side machine that copies a template's data onto a data model and uses up one data
 * wafer per copy. Slot 0 holds the model, slot 1 the template and slot 2 the wafer, with upgrades
 * in a separate two-slot container. While idle, tick records a status code for the first unmet
 * condition and starts once all inputs are valid and the first tick's energy is stored. While
 * processing, it drains energy each tick and cancels with progress lost if any input becomes
 * invalid. On completion it applies the template and shrinks the wafer.
 */
package ru.tordaria.predictedresources.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ContainerData;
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
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.ModelTemplate;
import ru.tordaria.predictedresources.item.ModelType;
import ru.tordaria.predictedresources.item.UpgradeItem;

public class ModelImprinterBlockEntity extends BlockEntity {

    public static final int ENERGY_CAPACITY = 1_000_000;
    public static final int MAX_RECEIVE     = 50_000;
    /**
     * No upgrades gives 200,000 / 100 = 2,000 FE per tick over 100 ticks. An interval multiplier
     * of 0.5 gives 50 ticks at 200,000 / 100 / 0.25 = 8,000 FE, which is 400,000 FE in total.
     */
    public static final int IMPRINT_ENERGY  = 200_000; // base FE to imprint, drained per tick
    public static final int MAX_PROGRESS    = 100;

    // Status codes (stored in statusCode, sent via ContainerData[6])
    public static final int STATUS_WAITING         = 0;
    /**
     * Set only in the idle branch, and it reports the first failing check in the order tick tests
     * them.
     */
    public static final int STATUS_NO_MODEL        = 1;
    public static final int STATUS_NO_TEMPLATE     = 2;
    public static final int STATUS_NO_WAFER        = 3;
    public static final int STATUS_TYPE_MISMATCH   = 4;
    public static final int STATUS_ALREADY_MATCHES = 5;

    /**
     * Adds an all-or-nothing drain that lowers the stored energy only when the full amount is
     * present and does not call onEnergyChanged.
     */
    static class ImprinterEnergyHandler extends SimpleEnergyHandler {
        ImprinterEnergyHandler() { super(ENERGY_CAPACITY, MAX_RECEIVE, 0); }
        boolean consumeInternal(int amount) {
            if (energy < amount) return false;
            energy -= amount;
            return true;
        }
    }

    private final ImprinterEnergyHandler energyHandler = new ImprinterEnergyHandler() {
        @Override protected void onEnergyChanged(int previousAmount) {
            ModelImprinterBlockEntity.this.setChanged();
        }
    };
    /**
     * Slot 0 holds the model, slot 1 the template and slot 2 the wafer. Edits here mark the block
     * entity dirty.
     */
    private final SimpleContainer container = new SimpleContainer(3) {
        @Override public void setChanged() {
            super.setChanged();
            ModelImprinterBlockEntity.this.setChanged();
        }
    };
    private final SimpleContainer upgradeContainer = new SimpleContainer(2) {
        @Override public void setChanged() {
            super.setChanged();
            ModelImprinterBlockEntity.this.setChanged();
        }
    };

    private boolean isProcessing  = false;
    private int     progress      = 0;
    private int     statusCode    = STATUS_WAITING;

    public ModelImprinterBlockEntity(BlockPos pos, BlockState state) {
        super(PredictedResources.MODEL_IMPRINTER_BE.get(), pos, state);
    }

    public SimpleContainer getContainer()        { return container; }
    public SimpleContainer getUpgradeContainer() { return upgradeContainer; }
    public EnergyHandler   getEnergyHandler()    { return energyHandler; }

    float[] computeUpgradeMults() {
        float intervalMult = 1f, energyMult = 1f;
        for (int i = 0; i < upgradeContainer.getContainerSize(); i++) {
            if (upgradeContainer.getItem(i).getItem() instanceof UpgradeItem u) {
                intervalMult *= u.getIntervalMultiplier();
                energyMult   *= u.getEnergyMultiplier();
            }
        }
        return new float[]{intervalMult, energyMult};
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ModelImprinterBlockEntity be) {
        if (level.isClientSide()) return;

        ItemStack model    = be.container.getItem(0);
        ItemStack template = be.container.getItem(1);
        ItemStack wafer    = be.container.getItem(2);

        // A template only counts when ModelTemplate.hasData accepts it. modelOk also depends on
        // templateOk, so a missing template makes the model invalid too.
        boolean templateOk = !template.isEmpty() && template.getItem() instanceof ModelTemplate
                && ModelTemplate.hasData(template);
        boolean modelOk = !model.isEmpty() && model.getItem() instanceof DataModel && templateOk
                && modelMatchesTemplate(model, template);
        boolean waferOk = !wafer.isEmpty() && wafer.is(PredictedResources.DATA_WAFER.get());

        // Unlike the enhancer, nothing is stored on the items, so a cancelled imprint starts again
        // from 0. statusCode is left as it is until the next idle tick.
        if (be.isProcessing && (!modelOk || !templateOk || !waferOk)) {
            be.isProcessing = false;
            be.progress     = 0;
            be.setChanged();
            return;
        }

        if (be.isProcessing) {
            float[] mults        = be.computeUpgradeMults();
            int     effectiveTicks = Math.max(1, (int)(MAX_PROGRESS * mults[0]));
            int     fePerTick    = Math.max(1, (int)(IMPRINT_ENERGY * mults[1] / MAX_PROGRESS / (mults[0] * mults[0])));

            // With too little energy the tick stalls; the run stays active and progress is kept.
            if (!be.energyHandler.consumeInternal(fePerTick)) return;

            be.progress++;
            // The template is applied to the model stack in place, so the container is marked
            // changed explicitly before exactly one wafer is removed.
            if (be.progress >= effectiveTicks) {
                ModelTemplate.applyTo(model, template);
                be.container.setChanged();
                wafer.shrink(1);
                be.isProcessing = false;
                be.progress     = 0;
                be.statusCode   = STATUS_WAITING;
            }
            be.setChanged();
        } else {
            // The checks run in a fixed order: template, then model, then already matching, then
            // wafer. A model that already matches the template is never imprinted again.
            if (!templateOk)      be.statusCode = STATUS_NO_TEMPLATE;
            else if (!modelOk)    be.statusCode = model.isEmpty() ? STATUS_NO_MODEL : STATUS_TYPE_MISMATCH;
            else if (ModelTemplate.matchesModel(template, model)) be.statusCode = STATUS_ALREADY_MATCHES;
            else if (!waferOk)    be.statusCode = STATUS_NO_WAFER;
            else {
                float[] mults    = be.computeUpgradeMults();
                // Uses the same formula as the processing branch. If energy is short, the function
                // returns and statusCode keeps its previous value.
                int fePerTick    = Math.max(1, (int)(IMPRINT_ENERGY * mults[1] / MAX_PROGRESS / (mults[0] * mults[0])));
                if (be.energyHandler.getAmountAsInt() < fePerTick) return;
                be.isProcessing = true;
                be.progress     = 0;
                be.statusCode   = STATUS_WAITING;
                be.setChanged();
            }
        }
    }

    /**
     * A model with an ore type matches only a template of exactly that type. A model without one
     * matches when the template's type is a representative in the config whose modelType maps to
     * this model item's ModelType. A type that is not in the config never matches.
     */
    private static boolean modelMatchesTemplate(ItemStack model, ItemStack template) {
        if (!(model.getItem() instanceof DataModel dm)) return false;
        String tmplType = ModelTemplate.getModelType(template);
        String modelOreType = DataModel.getOreType(model);
        if (modelOreType.isEmpty()) {
            return ModelConfig.findByRepresentative(tmplType)
                    .map(e -> ModelType.fromId(e.modelType()) == dm.getModelType()).orElse(false);
        }
        return modelOreType.equals(tmplType);
    }

    // ── Sync data ─────────────────────────────────────────────────────────────
    // [0-1]  Integer energy
    // [2]    Capacity & 0xFFFF
    // [3]    Capacity >> 16
    // [4]    progress
    // [5]    isProcessing (0/1)
    // [6]    statusCode

    public ContainerData createContainerData() {
        // Energy values are sent as a low and a high 16-bit half; for example, the capacity of
        // 1,000,000 becomes 16,960 and 15.
        return new ContainerData() {
            public int get(int i) {
                int stored = energyHandler.getAmountAsInt();
                return switch (i) {
                    case 0 -> stored & 0xFFFF;
                    case 1 -> (stored >> 16) & 0xFFFF;
                    case 2 -> ENERGY_CAPACITY & 0xFFFF;
                    case 3 -> (ENERGY_CAPACITY >> 16) & 0xFFFF;
                    case 4 -> progress;
                    case 5 -> isProcessing ? 1 : 0;
                    case 6 -> statusCode;
                    default -> 0;
                };
            }
            // Writes from the client side are ignored.
            public void set(int i, int v) {}
            // Must equal the number of indices above, which is 7.
            public int getCount() { return 7; }
        };
    }

    // ── Drops ──────────────────────────────────────────────────────────────────

    public void preRemoveSideEffects(BlockPos pos, @Nullable BlockState state) {
        // Drops the main slots and the upgrades. Energy and progress are lost.
        if (level != null) {
            Containers.dropContents(level, pos, container);
            Containers.dropContents(level, pos, upgradeContainer);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // The three main slots are stored under separate Slot0 to Slot2 children and the upgrades
        // as a list. statusCode is not saved, so after a load it reads STATUS_WAITING until the
        // next idle tick sets it.
        super.saveAdditional(output);
        energyHandler.serialize(output.child("Energy"));
        output.putBoolean("IsProcessing", isProcessing);
        output.putInt("Progress", progress);
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.getItem(i);
            if (!s.isEmpty()) output.child("Slot" + i).store("item", ItemStack.CODEC, s);
        }
        var upgList = output.childrenList("Upgrades");
        for (int i = 0; i < upgradeContainer.getContainerSize(); i++) {
            ItemStack s = upgradeContainer.getItem(i);
            if (!s.isEmpty()) { ValueOutput c = upgList.addChild(); c.putInt("slot", i); c.store("item", ItemStack.CODEC, s); }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Energy").ifPresent(energyHandler::deserialize);
        // Missing keys fall back to idle with zero progress.
        isProcessing = input.getBooleanOr("IsProcessing", false);
        progress     = input.getIntOr("Progress", 0);
        for (int i = 0; i < container.getContainerSize(); i++) {
            // Copies the index into an effectively final local so the lambda can capture it.
            int slot = i;
            input.child("Slot" + slot).ifPresent(c ->
                c.read("item", ItemStack.CODEC).ifPresent(s -> container.setItem(slot, s)));
        }
        input.childrenListOrEmpty("Upgrades").forEach(child -> {
            // An entry with no slot gets -1 and is skipped, like any index outside the upgrade
            // container.
            int slot = child.getIntOr("slot", -1);
            if (slot >= 0 && slot < upgradeContainer.getContainerSize())
                child.read("item", ItemStack.CODEC).ifPresent(s -> upgradeContainer.setItem(slot, s));
        });
    }
}
