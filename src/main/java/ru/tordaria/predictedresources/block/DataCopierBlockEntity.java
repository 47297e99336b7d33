/*
 * Copies a full DataModel's data into a blank ModelTemplate, consuming the source model and one
 * wafer. The server-side tick checks the three working slots every tick. While idle, it reports
 * the first missing input as a status code and starts once one tick's energy is buffered. While
 * running, it cancels if any input stops qualifying, drains energy each tick, and imprints when
 * progress reaches the duration. Upgrade items in two extra slots multiply both the duration and
 * the energy cost through computeUpgradeMults. Changes to either container or to the energy buffer
 * mark the block entity as changed for saving.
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
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.ModelTemplate;
import ru.tordaria.predictedresources.item.UpgradeItem;

public class DataCopierBlockEntity extends BlockEntity {

    public static final int ENERGY_CAPACITY = 2_000_000;
    public static final int MAX_RECEIVE = 50_000;
    /**
     * Base cost per copy without upgrades: 500,000 / 200 = 2500 per tick.
     */
    public static final int COPY_ENERGY = 500_000;

    public static final int MAX_PROGRESS = 200;
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_NO_MODEL = 1;
    public static final int STATUS_NO_TEMPLATE = 2;
    public static final int STATUS_NO_WAFER = 3;
    public static final int STATUS_TEMPLATE_FULL = 4;

    // External extraction is disabled; consumeInternal lets the machine drain its own buffer
    static class CopierEnergyHandler extends SimpleEnergyHandler {
        CopierEnergyHandler() { super(ENERGY_CAPACITY, MAX_RECEIVE, 0); }

        boolean consumeInternal(int amount) {
            if (energy < amount) return false;
            energy -= amount;
            return true;
        }
    }

    private final CopierEnergyHandler energyHandler = new CopierEnergyHandler() {
        @Override protected void onEnergyChanged(int previousAmount) {
            DataCopierBlockEntity.this.setChanged();
        }
    };

    private final SimpleContainer container = new SimpleContainer(3) { // 0=src, 1=template, 2=wafer
        @Override public void setChanged() {
            super.setChanged();
            DataCopierBlockEntity.this.setChanged();
        }
    };

    /**
     * Two upgrade slots. Any UpgradeItem placed here feeds computeUpgradeMults, and other items
     * are ignored.
     */
    private final SimpleContainer upgradeContainer = new SimpleContainer(2) {
        @Override public void setChanged() {
            super.setChanged();
            DataCopierBlockEntity.this.setChanged();
        }
    };

    private boolean isProcessing = false;
    private int progress = 0;
    private int statusCode = STATUS_WAITING;

    public DataCopierBlockEntity(BlockPos pos, BlockState state) {
        super(PredictedResources.DATA_COPIER_BE.get(), pos, state);
    }

    public SimpleContainer getContainer() { return container; }
    public SimpleContainer getUpgradeContainer() { return upgradeContainer; }
    public EnergyHandler getEnergyHandler() { return energyHandler; }

    // Returns [intervalMult, energyMult] product of all upgrade chip multipliers
    float[] computeUpgradeMults() {
        float intervalMult = 1.0f, energyMult = 1.0f;
        for (int i = 0; i < upgradeContainer.getContainerSize(); i++) {
            ItemStack s = upgradeContainer.getItem(i);
            // Multipliers compound: two chips with interval 0.5 give 0.25, and empty or
            // non-upgrade slots leave the product at 1.
            if (s.getItem() instanceof UpgradeItem u) {
                intervalMult *= u.getIntervalMultiplier();
                energyMult  *= u.getEnergyMultiplier();
            }
        }
        return new float[]{intervalMult, energyMult};
    }

    public static void tick(Level level, BlockPos pos, BlockState state, DataCopierBlockEntity be) {
        if (level.isClientSide()) return;

        ItemStack src = be.container.getItem(0);
        ItemStack template = be.container.getItem(1);
        ItemStack wafer = be.container.getItem(2);

        // Readiness is recomputed from slot contents every tick and drives both branches.
        boolean srcOk = !src.isEmpty() && src.getItem() instanceof DataModel && DataModel.isFull(src);
        // The template must be blank. Once it holds data it no longer qualifies, and the idle
        // branch reports TEMPLATE_FULL.
        boolean templateOk = !template.isEmpty() && template.getItem() instanceof ModelTemplate
                && !ModelTemplate.hasData(template);
        boolean waferOk = !wafer.isEmpty() && wafer.is(PredictedResources.DATA_WAFER.get());

        if (be.isProcessing) {
            if (!srcOk || !templateOk || !waferOk) {
                be.isProcessing = false;
                be.progress = 0;
                be.setChanged();
                return;
            }

            float[] mults = be.computeUpgradeMults();
            // The interval multiplier sets the run length; for example, 0.5 gives 100 ticks. It is
            // recomputed every tick, so changing upgrades mid-run moves the finish point.
            int effectiveTicks = Math.max(1, (int)(MAX_PROGRESS * mults[0]));
            // Per-tick energy scales inversely with the interval multiplier squared: a faster machine costs more per tick
            int fePerTick = Math.max(1, (int)(COPY_ENERGY * mults[1] / MAX_PROGRESS / (mults[0] * mults[0])));
            // Worked example of the formula above with mults {0.5, 1}: 500,000 / 200 / 0.25 =
            // 10,000 per tick, over 100 ticks, for 1,000,000 in total. On a shortfall the tick is
            // skipped and progress is held.
            if (!be.energyHandler.consumeInternal(fePerTick)) return;

            be.progress++;
            if (be.progress >= effectiveTicks) {
                // imprintFrom edits the template stack in place, so it stays in slot 1 now
                // carrying data. The explicit setChanged covers that edit and the wafer shrink,
                // neither of which goes through setItem.
                ModelTemplate.imprintFrom(template, src);
                be.container.setItem(0, ItemStack.EMPTY);
                wafer.shrink(1);
                be.container.setChanged();
                be.isProcessing = false;
                be.progress = 0;
                be.statusCode = STATUS_WAITING;
            }
            be.setChanged();
        } else {
            if (!srcOk) { be.statusCode = STATUS_NO_MODEL; return; }
            // Source, template and wafer are checked in that order, so only the first missing
            // input is reported.
            if (!templateOk) { be.statusCode = template.isEmpty() ? STATUS_NO_TEMPLATE : STATUS_TEMPLATE_FULL; return; }
            if (!waferOk) { be.statusCode = STATUS_NO_WAFER; return; }

            float[] mults = be.computeUpgradeMults();
            // Same formula as the running branch; starting requires only one tick's worth.
            int fePerTick = Math.max(1, (int)(COPY_ENERGY * mults[1] / MAX_PROGRESS / (mults[0] * mults[0])));
            if (be.energyHandler.getAmountAsInt() >= fePerTick) {
                be.isProcessing = true;
                be.progress = 0;
                be.statusCode = STATUS_WAITING;
                be.setChanged();
            }
        }
    }

    /**
     * Same seven-value layout as the condenser, with energy and capacity split into 16-bit halves;
     * for example, 2,000,000 = 0x1E8480 splits into 0x8480 and 0x1E. Progress counts toward the
     * upgrade-adjusted tick count, which is not itself exposed.
     */
    public ContainerData createContainerData() {
        return new ContainerData() {
            @Override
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
            @Override public void set(int i, int v) {}
            @Override public int getCount() { return 7; }
        };
    }

    public void preRemoveSideEffects(BlockPos pos, @Nullable BlockState state) {
        if (level != null) {
            Containers.dropContents(level, pos, container);
            Containers.dropContents(level, pos, upgradeContainer);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        energyHandler.serialize(output.child("Energy"));
        output.putBoolean("IsProcessing", isProcessing);
        output.putInt("Progress", progress);
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.getItem(i);
            if (!s.isEmpty()) {
                output.child("Slot" + i).store("item", ItemStack.CODEC, s);
            }
        }
        // Upgrades are saved as a list of entries tagged with their slot index, unlike the fixed
        // Slot0 to Slot2 children above.
        ValueOutput.ValueOutputList upgList = output.childrenList("Upgrades");
        for (int i = 0; i < upgradeContainer.getContainerSize(); i++) {
            ItemStack s = upgradeContainer.getItem(i);
            if (!s.isEmpty()) {
                ValueOutput c = upgList.addChild();
                c.putInt("slot", i);
                c.store("item", ItemStack.CODEC, s);
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Energy").ifPresent(energyHandler::deserialize);
        isProcessing = input.getBooleanOr("IsProcessing", false);
        progress = input.getIntOr("Progress", 0);
        for (int i = 0; i < container.getContainerSize(); i++) {
            final int slot = i;
            input.child("Slot" + slot).ifPresent(c ->
                    c.read("item", ItemStack.CODEC).ifPresent(s -> container.setItem(slot, s)));
        }
        input.childrenListOrEmpty("Upgrades").forEach(child -> {
            // Entries with a missing or out-of-range slot are skipped, so only in-range entries
            // are restored.
            int slot = child.getIntOr("slot", -1);
            if (slot >= 0 && slot < upgradeContainer.getContainerSize()) {
                child.read("item", ItemStack.CODEC)
                        .ifPresent(s -> upgradeContainer.setItem(slot, s));
            }
        });
    }
}
