package ru.tordaria.predictedresources.menu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import ru.tordaria.predictedresources.PredictedResources;
import ru.tordaria.predictedresources.config.ModelConfig;
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.ModelType;

/**
 * Single-slot menu for a held Data Model.
 *
 * The item placed in the slot selects the model's resource type: a block for most
 * model types, or a water/lava bucket for fluid models. The selection can only be
 * changed while the model has no progress.
 */
public class OreDataModelMenu extends AbstractContainerMenu {

    /**
     * The assignment itself is stored on the model item. This slot mirrors it, and
     * onBlockSlotChanged writes slot changes back into the model.
     */
    private final SimpleContainer blockSlotContainer; // 1 slot: representative block for ore type
    private final Player player;
    private final InteractionHand hand;

    public OreDataModelMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        super(PredictedResources.ORE_DATA_MODEL_MENU.get(), containerId);
        this.blockSlotContainer = new SimpleContainer(1);
        this.player = playerInventory.player;
        this.hand = hand;

        // The model stack is captured once here. The slot checks and the server write below all
        // act on this same stack.
        ItemStack model  = player.getItemInHand(hand);
        ModelType type   = modelType(model);

        // Pre-populate the slot from the model's existing BlockType NBT so the menu
        // displays the current ore assignment when the player opens it.
        String stored = DataModel.getBlockType(model);
        // An empty string means no assignment yet, so the slot starts empty.
        if (!stored.isEmpty()) {
            ItemStack display = displayItemFor(stored, type);
            // A stored id with no matching item, such as a fluid other than water or lava, leaves
            // the slot empty.
            if (!display.isEmpty()) blockSlotContainer.setItem(0, display);
        }

        addSlot(new Slot(blockSlotContainer, 0, 8, 22) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // No changes while the model has progress
                if (DataModel.getProgress(model) > 0) return false;
                // null covers non-block items and unsupported buckets. Only ids that ModelConfig
                // lists for this model type are accepted.
                String id = representativeIdFor(stack, type);
                if (id == null) return false;
                return ModelConfig.findByRepresentativeAndType(id, type).isPresent();
            }
            // The model keeps one item for its assignment, which the pre-filled slot hands back;
            // more would be lost when the menu closes.
            @Override
            public int getMaxStackSize() { return 1; }
            @Override
            public boolean mayPickup(Player player) {
                // Removal only allowed while the model has no progress
                return DataModel.getProgress(model) == 0;
            }
            @Override
            public void setChanged() {
                super.setChanged();
                // This runs after every slot change, shift-click moves included, so the model's
                // stored type follows the slot.
                onBlockSlotChanged(model);
            }
        });

        // Player inventory
        addStandardInventorySlots(playerInventory, 8, 104);
    }

    // ── Network constructor ──

    public OreDataModelMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // Reads the hand that was written when the menu was opened. The read order must match the
        // writer.
        this(containerId, playerInventory, buf.readEnum(InteractionHand.class));
    }

    // ── Slot listener — server side only ──

    private void onBlockSlotChanged(ItemStack model) {
        // Only the server writes to the model; the client menu just mirrors slot contents.
        if (player.level().isClientSide()) return;
        ModelType type = modelType(model);
        ItemStack placed = blockSlotContainer.getItem(0);
        if (placed.isEmpty()) {
            // Only clear the assignment when the model has no progress
            if (DataModel.getProgress(model) == 0) {
                // If the model has progress, emptying the slot keeps the old assignment.
                DataModel.setBlockType(model, "");
            }
            return;
        }
        String id = representativeIdFor(placed, type);
        // An unlisted item leaves the previous assignment in place.
        if (id == null) return;
        if (ModelConfig.findByRepresentativeAndType(id, type).isPresent()) {
            DataModel.setBlockType(model, id);
        }
    }

    // ── Helpers ──

    private static ModelType modelType(ItemStack stack) {
        // Falls back to ORE when the stack is not a DataModel.
        return stack.getItem() instanceof DataModel dm ? dm.getModelType() : ModelType.ORE;
    }

    /** Returns the registry id (block or fluid, depending on modelType) for a placed item, or null. */
    private static String representativeIdFor(ItemStack stack, ModelType type) {
        if (type == ModelType.FLUID) {
            // Fluid models accept only these two buckets; any other item yields null.
            if (stack.is(Items.WATER_BUCKET)) return "minecraft:water";
            if (stack.is(Items.LAVA_BUCKET))  return "minecraft:lava";
            return null;
        }
        // Items with no block form map to air, which the check below rejects.
        Block block = Block.byItem(stack.getItem());
        Identifier key = BuiltInRegistries.BLOCK.getKey(block);
        if (key == null) return null;
        String id = key.toString();
        return id.equals("minecraft:air") ? null : id;
    }

    private static ItemStack displayItemFor(String storedId, ModelType type) {
        if (type == ModelType.FLUID) {
            if ("minecraft:water".equals(storedId)) return new ItemStack(Items.WATER_BUCKET);
            if ("minecraft:lava".equals(storedId))  return new ItemStack(Items.LAVA_BUCKET);
            return ItemStack.EMPTY;
        }
        // The filter drops blocks that have no item form, whose stack would be empty.
        return BuiltInRegistries.BLOCK
                .get(Identifier.parse(storedId))
                .map(ref -> new ItemStack(ref.value()))
                .filter(s -> !s.isEmpty())
                .orElse(ItemStack.EMPTY);
    }

    // ── Public accessors ──

    /** The Data Model item the player is actually holding in their hand. */
    public ItemStack getModelItem() { return player.getItemInHand(hand); }
    public InteractionHand getHand() { return hand; }

    // ── Shift-click ──

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return result;
        ItemStack stack = slot.getItem();
        result = stack.copy();

        // Slots 1–36 are the player inventory (the end index 37 is exclusive). The reverse flag
        // fills from the hotbar end first.
        if (index == 0) {
            // Block slot → player inventory
            if (!moveItemStackTo(stack, 1, 37, true)) return ItemStack.EMPTY;
        } else {
            // Player inventory → block slot
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        }
        // Setting EMPTY also fires setChanged, which clears the assignment when the model has no
        // progress.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid as long as the player still holds a Data Model in that hand
        return player.getItemInHand(hand).getItem() instanceof DataModel;
    }
}
