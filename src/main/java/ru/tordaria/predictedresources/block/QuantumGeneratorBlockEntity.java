/*
 * Runs a 3×3×3 multiblock generator on the server: every 40 ticks it checks the frame around the
 * controller, and while the frame is formed and at least one full data model is installed it
 * spends energy each tick. Each time its tick counter reaches the effective period, it rolls
 * outputs from every full model's config entry into a nine-slot output container. Upgrade items
 * scale the period and energy cost, and they also add yield and fortune bonuses. The energy
 * handler and all three containers forward change notifications to the block entity so it is
 * saved, and its state is persisted through saveAdditional/loadAdditional and exposed to menus as
 * eight read-only ContainerData values.
 */
package ru.tordaria.predictedresources.block;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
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

public class QuantumGeneratorBlockEntity extends BlockEntity {

    public static final int ENERGY_CAPACITY = 10_000_000;
    /**
     * Per-insertion intake limit; the handler is built with an extraction limit of 0, so energy
     * leaves only through consumeInternal.
     */
    public static final int MAX_RECEIVE      = 100_000;
    public static final int BASE_FE_PER_TICK = 10_000;
    public static final int GEN_PERIOD       = 100;   // base ticks between outputs
    /**
     * Floor for the effective period however strong the speed upgrades are.
     */
    public static final int MIN_PERIOD       = 10;

    public static final int MODEL_SLOTS   = 5;
    public static final int UPGRADE_SLOTS = 6;
    public static final int OUTPUT_SLOTS  = 9;

    /**
     * Maps resource items to their storage-block form. Outputs with a known block form
     * are produced as one block instead of nine items.
     */
    private static final Map<String, String> BLOCK_FORMS = Map.ofEntries(
        Map.entry("minecraft:iron_ingot",     "minecraft:iron_block"),
        Map.entry("minecraft:gold_ingot",     "minecraft:gold_block"),
        Map.entry("minecraft:copper_ingot",   "minecraft:copper_block"),
        Map.entry("minecraft:diamond",        "minecraft:diamond_block"),
        Map.entry("minecraft:emerald",        "minecraft:emerald_block"),
        Map.entry("minecraft:coal",           "minecraft:coal_block"),
        Map.entry("minecraft:redstone",       "minecraft:redstone_block"),
        Map.entry("minecraft:lapis_lazuli",   "minecraft:lapis_block"),
        Map.entry("minecraft:netherite_ingot","minecraft:netherite_block"),
        Map.entry("minecraft:raw_iron",       "minecraft:raw_iron_block"),
        Map.entry("minecraft:raw_gold",       "minecraft:raw_gold_block"),
        Map.entry("minecraft:raw_copper",     "minecraft:raw_copper_block")
    );

    /**
     * consumeInternal is all-or-nothing: with 500 stored and 1000 requested it returns false and
     * leaves the 500 untouched.
     */
    static class QuantumEnergyHandler extends SimpleEnergyHandler {
        QuantumEnergyHandler() { super(ENERGY_CAPACITY, MAX_RECEIVE, 0); }
        boolean consumeInternal(int amount) {
            if (energy < amount) return false;
            energy -= amount;
            return true;
        }
    }

    /**
     * Each anonymous subclass here forwards change events to the block entity, so energy or
     * inventory edits mark it dirty for saving.
     */
    private final QuantumEnergyHandler energyHandler       = new QuantumEnergyHandler() {
        @Override protected void onEnergyChanged(int previousAmount) {
            QuantumGeneratorBlockEntity.this.setChanged();
        }
    };
    private final SimpleContainer      modelContainer      = new SimpleContainer(MODEL_SLOTS) {
        @Override public void setChanged() {
            super.setChanged();
            QuantumGeneratorBlockEntity.this.setChanged();
        }
    };
    private final SimpleContainer      upgradeContainer    = new SimpleContainer(UPGRADE_SLOTS) {
        @Override public void setChanged() {
            super.setChanged();
            QuantumGeneratorBlockEntity.this.setChanged();
        }
    };
    private final SimpleContainer      outputContainer     = new SimpleContainer(OUTPUT_SLOTS) {
        @Override public void setChanged() {
            super.setChanged();
            QuantumGeneratorBlockEntity.this.setChanged();
        }
    };

    /**
     * isActive and checkTicker are never saved, and cachedPeriod exists only for the menu; all
     * three are rebuilt by the next tick.
     */
    private boolean isFormed   = false;
    private boolean isActive   = false;
    private int     genTicker  = 0;
    private int     checkTicker = 0;
    private int     cachedPeriod = GEN_PERIOD;

    public QuantumGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(PredictedResources.QUANTUM_GENERATOR_BE.get(), pos, state);
    }

    // ── Structure validation ──────────────────────────────────────────────────

    /**
     * 3×3×3 structure around the controller:
     *  - Layers y=-1 and y=+1: full 3×3 of QUANTUM_FRAME
     *  - Layer y=0 corners (diagonal): QUANTUM_FRAME
     *  - Layer y=0 edges (orthogonal): QUANTUM_CONDUIT
     */
    private static boolean validateStructure(Level level, BlockPos ctrl) {
        // Top and bottom caps: full 3×3
        for (int dy : new int[]{-1, 1}) {
            // The caps cover all nine positions of each layer, including the blocks directly above
            // and below the controller.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (!level.getBlockState(ctrl.offset(dx, dy, dz))
                            .is(PredictedResources.QUANTUM_FRAME.get())) return false;
                }
            }
        }
        // Middle ring corners (diagonal)
        for (int[] d : new int[][]{{-1,-1},{1,-1},{-1,1},{1,1}}) {
            if (!level.getBlockState(ctrl.offset(d[0], 0, d[1]))
                    .is(PredictedResources.QUANTUM_FRAME.get())) return false;
        }
        // Middle ring edges (orthogonal) — exactly QUANTUM_CONDUIT on all 4 sides
        for (int[] d : new int[][]{{0,-1},{0,1},{-1,0},{1,0}}) {
            if (!level.getBlockState(ctrl.offset(d[0], 0, d[1]))
                    .is(PredictedResources.QUANTUM_CONDUIT.get())) return false;
        }
        // 9 + 9 + 4 + 4 = 26 neighbours matched; the controller's own position is never inspected.
        return true;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, QuantumGeneratorBlockEntity be) {
        if (level.isClientSide()) return;

        // Validate structure periodically
        if (++be.checkTicker >= 40) {
            be.checkTicker = 0;
            // The result holds until the next check, so a frame broken just after a check keeps
            // the generator running for up to 40 ticks.
            be.isFormed = validateStructure(level, pos);
        }

        if (!be.isFormed) {
            be.isActive = false;
            return;
        }

        // Index 0 is the interval multiplier and index 1 the energy multiplier.
        float[] upgrades = be.computeUpgradeMults();
        // Example: interval 0.25 gives 25 ticks; interval 0.05 gives 5, which is clamped to 10.
        int effectivePeriod = Math.max(MIN_PERIOD, (int)(GEN_PERIOD * upgrades[0]));
        // speed upgrade reduces period but energy cost scales with throughput
        int fePerTick = Math.max(1, (int)(BASE_FE_PER_TICK * upgrades[1] / upgrades[0]));
        // Stored only so the menu can show the period; generation uses the local value.
        be.cachedPeriod = effectivePeriod;

        // Check for at least one full model
        boolean hasModel = false;
        // This loop only gates the tick on finding one full model; the generation loop below
        // rechecks every slot.
        for (int i = 0; i < MODEL_SLOTS; i++) {
            ItemStack s = be.modelContainer.getItem(i);
            if (!s.isEmpty() && s.getItem() instanceof DataModel && DataModel.isFull(s)) {
                hasModel = true;
                break;
            }
        }
        if (!hasModel) {
            be.isActive = false;
            return;
        }

        // The cost is charged on every active tick, not per output. On a shortfall, genTicker is
        // neither advanced nor reset, so progress is kept.
        if (!be.energyHandler.consumeInternal(fePerTick)) {
            be.isActive = false;
            return;
        }

        be.isActive = true;
        be.genTicker++;

        if (be.genTicker >= effectivePeriod) {
            // Reset before producing, so one cycle yields exactly one batch per full model.
            be.genTicker = 0;

            // Accumulate field upgrade bonuses
            float yieldBonus   = 0f;
            float fortuneChance = 0f;
            // Field bonuses add up while the multipliers multiply, and each slot counts once
            // whatever its stack size.
            for (int i = 0; i < be.upgradeContainer.getContainerSize(); i++) {
                ItemStack s = be.upgradeContainer.getItem(i);
                if (s.getItem() instanceof UpgradeItem u) {
                    yieldBonus   += u.getYieldBonus();
                    fortuneChance += u.getFortuneChance();
                }
            }

            // Each full model produces on its own, so two models of the same ore type give two
            // batches; ore types without a config entry are skipped.
            for (int i = 0; i < MODEL_SLOTS; i++) {
                ItemStack modelStack = be.modelContainer.getItem(i);
                if (modelStack.isEmpty() || !(modelStack.getItem() instanceof DataModel)
                        || !DataModel.isFull(modelStack)) continue;
                String oreType = DataModel.getOreType(modelStack);
                Optional<ModelEntry> entryOpt = ModelConfig.findByRepresentative(oreType);
                if (entryOpt.isEmpty()) continue;
                int tier = DataModel.getTier(modelStack);
                // yieldMult is 1 + yieldBonus, for example 1.5 with a bonus of 0.5.
                be.generateOutputs(entryOpt.get(), 1.0f + yieldBonus, fortuneChance, level.getRandom(), tier);
            }
        }

        // Reached only on active ticks, where genTicker, a saved field, has just changed.
        be.setChanged();
    }

    /**
     * Tier 3 gives a tierBonus of 0.40; tier 1 or lower gives 0 and skips the extra roll.
     */
    private void generateOutputs(ModelEntry entry, float yieldMult, float fortuneBonus, RandomSource random, int modelTier) {
        // Each tier above 1 adds a 20% chance per output of one extra base count
        float tierBonus = modelTier > 1 ? (modelTier - 1) * 0.20f : 0f;

        for (OutputEntry out : entry.outputs()) {
            String itemId = out.item();
            Optional<Item> itemOpt = BuiltInRegistries.ITEM.get(Identifier.parse(itemId))
                    .map(Holder.Reference::value);
            // Output ids not found in the item registry are skipped without producing anything.
            if (itemOpt.isEmpty()) continue;

            // Fortune bonus raises the chance of non-guaranteed outputs, capped at 100%
            float baseChance = out.effectiveChance();
            // Guaranteed outputs skip the roll. Otherwise base 0.3 plus fortune 0.25 gives 0.55,
            // and since nextFloat is below 1, a capped chance of 1.0 always passes.
            if (!out.isGuaranteed()) {
                float finalChance = Math.min(1.0f, baseChance + fortuneBonus);
                if (random.nextFloat() >= finalChance) continue;
            }

            // Try to map resource → storage block
            String blockId = BLOCK_FORMS.get(itemId);
            Item outItem;
            int  baseCount;
            // Both branches produce nine items' worth per unit of count: one storage block or nine
            // loose items.
            if (blockId != null) {
                Optional<Item> blockOpt = BuiltInRegistries.ITEM.get(Identifier.parse(blockId))
                        .map(Holder.Reference::value);
                if (blockOpt.isPresent()) {
                    outItem   = blockOpt.get();
                    baseCount = 1; // one storage block
                } else {
                    outItem   = itemOpt.get();
                    baseCount = 9; // fallback: nine of the item
                }
            } else {
                outItem   = itemOpt.get();
                baseCount = 9;
            }

            // Example: count 2 with yieldMult 1.5 gives round(1·2·1.5) = 3 blocks, or
            // round(9·2·1.5) = 27 items. The max keeps at least one even when the product rounds
            // to 0.
            int count = Math.max(1, Math.round(baseCount * out.count() * yieldMult));
            // A tier hit adds one base unit, meaning one more block or nine more items.
            if (tierBonus > 0f && random.nextFloat() < tierBonus) count += baseCount;
            addToOutput(outItem, count);
        }
    }

    /**
     * Slots are scanned in order, and the first one that is empty, or holds the same item with
     * room for the whole count, takes it. The stack is never split, and if no slot qualifies the
     * method returns without storing it.
     */
    private void addToOutput(Item item, int count) {
        ItemStack output = new ItemStack(item, count);
        for (int i = 0; i < outputContainer.getContainerSize(); i++) {
            ItemStack existing = outputContainer.getItem(i);
            if (existing.isEmpty()) {
                outputContainer.setItem(i, output.copy());
                return;
            }
            if (ItemStack.isSameItem(existing, output) &&
                    existing.getCount() + output.getCount() <= existing.getMaxStackSize()) {
                existing.grow(output.getCount());
                // grow changes the stack in place, which the container cannot see, so it has to be
                // notified explicitly.
                outputContainer.setChanged();
                return;
            }
        }
    }

    /** Returns [intervalMult, energyMult]. */
    float[] computeUpgradeMults() {
        // The multipliers compound: two upgrades with interval 0.8 give 0.64, and with no upgrades
        // both values stay 1.
        float interval = 1.0f;
        float energy   = 1.0f;
        for (int i = 0; i < upgradeContainer.getContainerSize(); i++) {
            ItemStack s = upgradeContainer.getItem(i);
            if (s.getItem() instanceof UpgradeItem u) {
                interval *= u.getIntervalMultiplier();
                energy   *= u.getEnergyMultiplier();
            }
        }
        return new float[]{interval, energy};
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public EnergyHandler     getEnergyHandler()      { return energyHandler; }
    public SimpleContainer   getModelContainer()     { return modelContainer; }
    public SimpleContainer   getUpgradeContainer()   { return upgradeContainer; }
    public SimpleContainer   getOutputContainer()    { return outputContainer; }
    public boolean           isFormed()              { return isFormed; }

    // ── BlockEntity impl ──────────────────────────────────────────────────────

    @Override
    public void preRemoveSideEffects(BlockPos pos, @Nullable BlockState state) {
        // The level is null before the entity is placed in a world, and then there is nowhere to
        // drop the three containers.
        if (level != null) {
            Containers.dropContents(level, pos, modelContainer);
            Containers.dropContents(level, pos, upgradeContainer);
            Containers.dropContents(level, pos, outputContainer);
        }
    }

    /**
     * Menu data is synced in 16-bit pieces, so the 32-bit energy values are split into low and
     * high halves. Capacity 10,000,000 is 0x989680: low 38528, high 152, and 152·65536 + 38528
     * gives back the total.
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
                    case 4 -> genTicker;
                    case 5 -> cachedPeriod;
                    case 6 -> isFormed ? 1 : 0;
                    case 7 -> isActive ? 1 : 0;
                    default -> 0;
                };
            }
            // Writes from the menu are ignored, so these values are display-only.
            @Override public void set(int i, int v) {}
            // Must match the indices 0–7 handled in get.
            @Override public int getCount() { return 8; }
        };
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        energyHandler.serialize(out.child("Energy"));
        out.putBoolean("IsFormed",   isFormed);
        out.putInt("GenTicker",      genTicker);
        // Models are saved under per-slot keys and the other two containers as slot-tagged lists;
        // either way, empty slots are not written.
        for (int i = 0; i < MODEL_SLOTS; i++) {
            ItemStack s = modelContainer.getItem(i);
            if (!s.isEmpty()) out.child("Model" + i).store("item", ItemStack.CODEC, s);
        }
        saveList(out, "Upgrades", upgradeContainer);
        saveList(out, "Outputs",  outputContainer);
    }

    /**
     * Storing the slot index keeps gaps between items in place when the list is reloaded.
     */
    private static void saveList(ValueOutput out, String key, SimpleContainer cont) {
        ValueOutput.ValueOutputList list = out.childrenList(key);
        for (int i = 0; i < cont.getContainerSize(); i++) {
            ItemStack s = cont.getItem(i);
            if (!s.isEmpty()) {
                ValueOutput c = list.addChild();
                c.putInt("slot", i);
                c.store("item", ItemStack.CODEC, s);
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Without an "Energy" entry, the handler keeps its current amount.
        in.child("Energy").ifPresent(energyHandler::deserialize);
        isFormed  = in.getBooleanOr("IsFormed", false);
        genTicker = in.getIntOr("GenTicker", 0);
        // An absent key leaves that slot as it was, because empty slots were never written.
        for (int i = 0; i < MODEL_SLOTS; i++) {
            int slot = i; // effectively final for lambda
            in.child("Model" + slot).ifPresent(c ->
                    c.read("item", ItemStack.CODEC).ifPresent(s -> modelContainer.setItem(slot, s)));
        }
        loadList(in, "Upgrades", upgradeContainer);
        loadList(in, "Outputs",  outputContainer);
    }

    private static void loadList(ValueInput in, String key, SimpleContainer cont) {
        in.childrenListOrEmpty(key).forEach(child -> {
            // A missing slot defaults to -1, and entries outside the container's range or with
            // unreadable items are dropped.
            int slot = child.getIntOr("slot", -1);
            if (slot >= 0 && slot < cont.getContainerSize()) {
                child.read("item", ItemStack.CODEC).ifPresent(s -> cont.setItem(slot, s));
            }
        });
    }
}
