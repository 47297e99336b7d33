/*
 * Merges two to five fully trained data models of one ore type into a single model. The
 * server-side tick works as a two-state machine. While idle, it validates the five inputs and the
 * output slot, records why it cannot start in a status code, and starts once one tick's energy is
 * buffered. While processing, it revalidates every tick, cancels if anything changed, and drains
 * energy per tick. At MAX_PROGRESS it calls finishCondensing, which builds the result from the
 * strongest model and clears all inputs. The containers and the energy handler report every change
 * back to the block entity, and createContainerData exposes seven values for a menu.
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

public class DataCondenserBlockEntity extends BlockEntity {

    public static final int ENERGY_CAPACITY = 3_000_000;
    public static final int MAX_RECEIVE = 50_000;
    /**
     * Spread over MAX_PROGRESS ticks, 1,000,000 / 300 gives 3333 per tick after integer division,
     * so a full run actually drains 999,900.
     */
    public static final int CONDENSE_ENERGY = 1_000_000;

    public static final int MAX_PROGRESS = 300;
    public static final int INPUT_SLOTS = 5;

    // statusCode values
    public static final int STATUS_WAITING = 0;
    /**
     * These codes are exposed at ContainerData index 6, and validateInputs returns them or -1.
     */
    public static final int STATUS_NEED_MORE = 1;
    public static final int STATUS_TYPE_MISMATCH = 2;
    public static final int STATUS_NOT_TRAINED = 3;
    public static final int STATUS_OUTPUT_FULL = 4;

    // External extraction is disabled; consumeInternal lets the machine drain its own buffer
    static class CondenserEnergyHandler extends SimpleEnergyHandler {
        CondenserEnergyHandler() { super(ENERGY_CAPACITY, MAX_RECEIVE, 0); }

        boolean consumeInternal(int amount) {
            // Takes the whole amount or nothing, so a buffer holding less never pays for part of a
            // tick. Writing the field directly does not fire onEnergyChanged, so tick calls
            // setChanged itself after consuming.
            if (energy < amount) return false;
            energy -= amount;
            return true;
        }
    }

    /**
     * The anonymous subclass makes every insert from outside mark the block entity as changed, so
     * the energy is saved.
     */
    private final CondenserEnergyHandler energyHandler = new CondenserEnergyHandler() {
        @Override protected void onEnergyChanged(int previousAmount) {
            DataCondenserBlockEntity.this.setChanged();
        }
    };

    /**
     * Relays slot edits to the block entity so input changes are saved. The output container below
     * does the same.
     */
    private final SimpleContainer inputContainer = new SimpleContainer(INPUT_SLOTS) {
        @Override public void setChanged() {
            super.setChanged();
            DataCondenserBlockEntity.this.setChanged();
        }
    };

    private final SimpleContainer outputContainer = new SimpleContainer(1) {
        @Override public void setChanged() {
            super.setChanged();
            DataCondenserBlockEntity.this.setChanged();
        }
    };

    /**
     * isProcessing and progress are saved, but statusCode is not; statusCode is recomputed by the
     * idle branch of tick.
     */
    private boolean isProcessing = false;
    private int progress = 0;
    private int statusCode = STATUS_WAITING;

    public DataCondenserBlockEntity(BlockPos pos, BlockState state) {
        super(PredictedResources.DATA_CONDENSER_BE.get(), pos, state);
    }

    public SimpleContainer getInputContainer() { return inputContainer; }
    public SimpleContainer getOutputContainer() { return outputContainer; }
    public EnergyHandler getEnergyHandler() { return energyHandler; }

    // Returns STATUS_* code. -1 means all inputs are valid and matching.
    private int validateInputs() {
        int count = 0;
        String commonType = null;
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack s = inputContainer.getItem(i);
            if (s.isEmpty()) continue;
            // Slots are checked in order and the first offending stack decides the code. For
            // example, a non-model item in slot 0 reports TYPE_MISMATCH even when slot 1 holds an
            // untrained model.
            if (!(s.getItem() instanceof DataModel)) return STATUS_TYPE_MISMATCH;
            if (!DataModel.isFull(s)) return STATUS_NOT_TRAINED;
            String type = DataModel.getOreType(s);
            if (commonType == null) commonType = type;
            else if (!commonType.equals(type)) return STATUS_TYPE_MISMATCH;
            count++;
        }
        // Empty slots are skipped, so gaps between models are allowed, and zero or one valid model
        // reports NEED_MORE.
        if (count < 2) return STATUS_NEED_MORE;
        return -1; // all valid
    }

    public static void tick(Level level, BlockPos pos, BlockState state, DataCondenserBlockEntity be) {
        // All state changes happen on the server; the client only sees them through ContainerData.
        if (level.isClientSide()) return;

        if (be.isProcessing) {
            int valid = be.validateInputs();
            if (valid != -1 || !be.outputContainer.getItem(0).isEmpty()) {
                // Cancel: inputs became invalid or output is occupied
                be.isProcessing = false;
                be.progress = 0;
                be.setChanged();
                return;
            }

            int fePerTick = Math.max(1, CONDENSE_ENERGY / MAX_PROGRESS);
            // If the buffer lacks one tick's worth, the tick is skipped: progress is held, not
            // reset, and resumes once energy arrives.
            if (!be.energyHandler.consumeInternal(fePerTick)) return;

            be.progress++;
            // finishCondensing runs before the flags reset. Because it empties every input, the
            // next idle tick reports NEED_MORE.
            if (be.progress >= MAX_PROGRESS) {
                be.finishCondensing();
                be.isProcessing = false;
                be.progress = 0;
                be.statusCode = STATUS_WAITING;
            }
            be.setChanged();
        } else {
            // Check if we can start
            int valid = be.validateInputs();
            // The input check comes before the output check, so a full output combined with bad
            // inputs reports the input problem.
            if (valid != -1) {
                be.statusCode = valid;
                return;
            }
            if (!be.outputContainer.getItem(0).isEmpty()) {
                be.statusCode = STATUS_OUTPUT_FULL;
                return;
            }
            int fePerTick = Math.max(1, CONDENSE_ENERGY / MAX_PROGRESS);
            // Starting needs only one tick's energy, not the full million; the run then pays tick
            // by tick as energy flows in.
            if (be.energyHandler.getAmountAsInt() >= fePerTick) {
                be.isProcessing = true;
                be.progress = 0;
                be.statusCode = STATUS_WAITING;
                be.setChanged();
            }
        }
    }

    /**
     * Called only from tick in the same tick as a passing validation, so every non-empty input is
     * a full DataModel of one ore type.
     */
    private void finishCondensing() {
        // Find slot with highest tier (then highest tierProgress as tiebreak)
        int bestSlot = -1;
        int bestTier = -1;
        int bestTP = -1;
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack s = inputContainer.getItem(i);
            if (s.isEmpty()) continue;
            int tier = DataModel.getTier(s);
            int tp = DataModel.getTierProgress(s);
            // A higher tier wins; a tie goes to higher tierProgress, and an exact tie keeps the
            // lowest slot because the comparison is strict. For example, (tier 2, 50), (3, 10),
            // (3, 40) picks the third slot.
            if (tier > bestTier || (tier == bestTier && tp > bestTP)) {
                bestTier = tier;
                bestTP = tp;
                bestSlot = i;
            }
        }
        // Reached only when every slot is empty, which validation rules out.
        if (bestSlot < 0) return;

        // Sum all tier progress
        long totalTP = bestTP;
        for (int i = 0; i < INPUT_SLOTS; i++) {
            if (i == bestSlot) continue;
            ItemStack s = inputContainer.getItem(i);
            if (!s.isEmpty()) totalTP += DataModel.getTierProgress(s);
        }

        // Create result from the best model
        ItemStack result = inputContainer.getItem(bestSlot).copy();
        // copy carries over the best model's data components; the count is forced to 1 whatever
        // the stack size was.
        result.setCount(1);

        // Cap TP to just below next tier threshold
        String oreType = DataModel.getOreType(result);
        // Ore types without a config entry fall back to a required count of 64.
        int required = ModelConfig.findByRepresentative(oreType)
                .map(e -> e.requiredCount()).orElse(64);
        int threshold = DataModel.tierUpThreshold(required, bestTier);
        // Progress is clamped to one below the threshold, so summing progress alone never raises
        // the tier. For example, threshold 1000 with a total of 600 + 700 = 1300 yields 999.
        int newTP = (int) Math.min(totalTP, threshold - 1);
        DataModel.setTierProgress(result, newTP);

        // Sum enhancement materials; trigger tier-up if enough accumulated
        long totalEnhMats = 0;
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack s = inputContainer.getItem(i);
            if (!s.isEmpty()) totalEnhMats += DataModel.getEnhMats(s);
        }
        // If no input carries materials, the total is 0, which means the best model's own value is
        // also 0 and the copy already holds it.
        if (totalEnhMats > 0) {
            // The material requirement doubles with each tier and is capped at Integer.MAX_VALUE.
            // With required 64 and bestTier 2, it is 64 << 3 = 512.
            int matRequired = (int) Math.min((long) required << (bestTier + 1), Integer.MAX_VALUE);
            // Reaching the requirement promotes one tier and zeroes both progress and materials,
            // discarding the clamped progress and any surplus.
            if (totalEnhMats >= matRequired) {
                DataModel.setTier(result, bestTier + 1);
                DataModel.setTierProgress(result, 0);
                DataModel.setEnhMats(result, 0);
            } else {
                // The cast is in range because this branch only runs when the total is below
                // matRequired, which is at most Integer.MAX_VALUE.
                DataModel.setEnhMats(result, (int) totalEnhMats);
            }
        }

        // Every input is consumed, including the stack the result was copied from, before the
        // output is placed.
        for (int i = 0; i < INPUT_SLOTS; i++) {
            inputContainer.setItem(i, ItemStack.EMPTY);
        }
        outputContainer.setItem(0, result);
    }

    /**
     * Container data is synced as 16-bit values, so stored energy and capacity are split into low
     * and high halves at indices 0 to 3, and the receiver must recombine them as low | high << 16.
     * For example, 3,000,000 = 0x2DC6C0 splits into 0xC6C0 and 0x2D.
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
            // Writes are ignored; only the block entity changes these values.
            @Override public void set(int i, int v) {}
            @Override public int getCount() { return 7; }
        };
    }

    /**
     * Drops both the inputs and the output at the block position, and any run in progress is lost
     * with them.
     */
    public void preRemoveSideEffects(BlockPos pos, @Nullable BlockState state) {
        if (level != null) {
            Containers.dropContents(level, pos, inputContainer);
            Containers.dropContents(level, pos, outputContainer);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        energyHandler.serialize(output.child("Energy"));
        output.putBoolean("IsProcessing", isProcessing);
        output.putInt("Progress", progress);

        // Each non-empty input gets its own child, In0 to In4. Empty slots write nothing, and on
        // load those slots keep their current contents.
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack s = inputContainer.getItem(i);
            if (!s.isEmpty()) {
                output.child("In" + i).store("item", ItemStack.CODEC, s);
            }
        }

        ItemStack out = outputContainer.getItem(0);
        if (!out.isEmpty()) {
            output.child("Out").store("item", ItemStack.CODEC, out);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // statusCode is not read back. It stays at WAITING until the next idle tick recomputes it.
        input.child("Energy").ifPresent(energyHandler::deserialize);
        isProcessing = input.getBooleanOr("IsProcessing", false);
        progress = input.getIntOr("Progress", 0);

        for (int i = 0; i < INPUT_SLOTS; i++) {
            final int slot = i;
            input.child("In" + slot).ifPresent(c ->
                    c.read("item", ItemStack.CODEC).ifPresent(s -> inputContainer.setItem(slot, s)));
        }

        input.child("Out").ifPresent(c ->
                c.read("item", ItemStack.CODEC).ifPresent(s -> outputContainer.setItem(0, s)));
    }
}
