/*
 * Registers every block, item, block entity type, menu type and the creative tab of the mod
 * through NeoForge deferred registers, and wires them to the game at startup. The static fields
 * only create holders; the constructor attaches each register to the mod event bus, and a holder's
 * get() is usable only once its registry event has fired. The constructor also hooks common setup,
 * which loads ModelConfig, and capability registration, which gives each machine's block entity an
 * energy handler and lets quantum conduits pass on the energy of a nearby formed Quantum
 * Generator. getModelItem maps each ModelType to its data model item.
 */
package ru.tordaria.predictedresources;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

import ru.tordaria.predictedresources.block.DataCondenserBlock;
import ru.tordaria.predictedresources.block.DataCondenserBlockEntity;
import ru.tordaria.predictedresources.block.DataCopierBlock;
import ru.tordaria.predictedresources.block.DataCopierBlockEntity;
import ru.tordaria.predictedresources.block.InfiniteEnergyBlock;
import ru.tordaria.predictedresources.block.InfiniteEnergyBlockEntity;
import ru.tordaria.predictedresources.block.ModelEnhancerBlock;
import ru.tordaria.predictedresources.block.ModelEnhancerBlockEntity;
import ru.tordaria.predictedresources.block.ModelImprinterBlock;
import ru.tordaria.predictedresources.block.ModelImprinterBlockEntity;
import ru.tordaria.predictedresources.block.QuantumGeneratorBlock;
import ru.tordaria.predictedresources.block.QuantumGeneratorBlockEntity;
import ru.tordaria.predictedresources.block.QuantumStructureBlock;
import ru.tordaria.predictedresources.block.ResourceGeneratorBlock;
import ru.tordaria.predictedresources.block.ResourceGeneratorBlockEntity;
import ru.tordaria.predictedresources.config.ModelConfig;
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.GuideBook;
import ru.tordaria.predictedresources.item.ModelTemplate;
import ru.tordaria.predictedresources.item.ModelType;
import ru.tordaria.predictedresources.item.UpgradeItem;
import ru.tordaria.predictedresources.menu.DataCondenserMenu;
import ru.tordaria.predictedresources.menu.DataCopierMenu;
import ru.tordaria.predictedresources.menu.ModelEnhancerMenu;
import ru.tordaria.predictedresources.menu.ModelImprinterMenu;
import ru.tordaria.predictedresources.menu.OreDataModelMenu;
import ru.tordaria.predictedresources.menu.QuantumGeneratorMenu;
import ru.tordaria.predictedresources.menu.ResourceGeneratorMenu;

/**
 * The loader builds this class as the mod's entry point and passes in the mod event bus and
 * container; the annotation value must equal MODID.
 */
@Mod(PredictedResources.MODID)
public class PredictedResources {
    /**
     * Namespace for every registry name below, so "resource_generator" becomes
     * predictedresources:resource_generator.
     */
    public static final String MODID = "predictedresources";
    /**
     * Shared SLF4J logger from LogUtils, public so other classes of the mod can log through it.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    // Registries
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * Blocks go in through registerBlock, whose second lambda adjusts the default block properties
     * before the block is built.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    /**
     * Plain DeferredRegister keyed by the vanilla block entity type registry; its entries are
     * suppliers run only when that registry event fires.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    /**
     * Holds the single creative tab MOD_TAB defined at the end of the fields.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    /**
     * Menu types for the machine screens; each is built with IMenuTypeExtension so the client
     * factory also gets extra buffer data from the server.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, MODID);

    // ==================== Data Models ====================
    public static final DeferredItem<DataModel> OVERWORLD_DATA_MODEL =
            ITEMS.registerItem("overworld_data_model",
                    props -> new DataModel(props.stacksTo(1), ModelType.OVERWORLD));
    /**
     * Every data model follows the same pattern: a stack size of one and a fixed ModelType passed
     * to DataModel; getModelItem must list the same pairs, so a new model needs a field here, a
     * switch case and a creative tab entry.
     */
    public static final DeferredItem<DataModel> ORE_DATA_MODEL =
            ITEMS.registerItem("ore_data_model",
                    props -> new DataModel(props.stacksTo(1), ModelType.ORE));
    public static final DeferredItem<DataModel> CROP_DATA_MODEL =
            ITEMS.registerItem("crop_data_model",
                    props -> new DataModel(props.stacksTo(1), ModelType.CROP));
    public static final DeferredItem<DataModel> TREE_DATA_MODEL =
            ITEMS.registerItem("tree_data_model",
                    props -> new DataModel(props.stacksTo(1), ModelType.TREE));
    public static final DeferredItem<DataModel> FLUID_DATA_MODEL =
            ITEMS.registerItem("fluid_data_model",
                    props -> new DataModel(props.stacksTo(1), ModelType.FLUID));
    /**
     * The Nether models repeat the overworld set (base, ore, crop, tree) with their own ModelType
     * constants; there is no Nether fluid model.
     */
    public static final DeferredItem<DataModel> NETHER_DATA_MODEL =
            ITEMS.registerItem("nether_data_model",
                    props -> new DataModel(props.stacksTo(1), ModelType.NETHER));
    public static final DeferredItem<DataModel> NETHER_ORE_DATA_MODEL =
            ITEMS.registerItem("nether_ore_data_model",
                    props -> new DataModel(props.stacksTo(1), ModelType.NETHER_ORE));
    public static final DeferredItem<DataModel> NETHER_CROP_DATA_MODEL =
            ITEMS.registerItem("nether_crop_data_model",
                    props -> new DataModel(props.stacksTo(1), ModelType.NETHER_CROP));
    public static final DeferredItem<DataModel> NETHER_TREE_DATA_MODEL =
            ITEMS.registerItem("nether_tree_data_model",
                    props -> new DataModel(props.stacksTo(1), ModelType.NETHER_TREE));
    public static final DeferredItem<DataModel> END_DATA_MODEL =
            ITEMS.registerItem("end_data_model",
                    props -> new DataModel(props.stacksTo(1), ModelType.END));

    // ==================== Upgrades ====================
    public static final DeferredItem<UpgradeItem> SPEED_UPGRADE_1 =
            ITEMS.registerItem("speed_upgrade_1",
                    props -> new UpgradeItem(props.stacksTo(1), 0.8f, 1.25f, 0f, 0f));
    /**
     * Speed tiers lower the first UpgradeItem argument (0.8, 0.65, 0.5) while raising the second
     * (1.25, 1.6, 2); across all twelve upgrades the first two arguments stay at 1f and the last
     * two at 0f unless the tier sets them.
     */
    public static final DeferredItem<UpgradeItem> SPEED_UPGRADE_2 =
            ITEMS.registerItem("speed_upgrade_2",
                    props -> new UpgradeItem(props.stacksTo(1), 0.65f, 1.6f, 0f, 0f));
    public static final DeferredItem<UpgradeItem> SPEED_UPGRADE_3 =
            ITEMS.registerItem("speed_upgrade_3",
                    props -> new UpgradeItem(props.stacksTo(1), 0.5f, 2f, 0f, 0f));
    /**
     * Efficiency tiers change only the second argument, taking it below 1f (0.8, 0.65, 0.5), the
     * reverse of the speed tiers, which push it above 1f.
     */
    public static final DeferredItem<UpgradeItem> EFFICIENCY_UPGRADE_1 =
            ITEMS.registerItem("efficiency_upgrade_1",
                    props -> new UpgradeItem(props.stacksTo(1), 1f, 0.8f, 0f, 0f));
    public static final DeferredItem<UpgradeItem> EFFICIENCY_UPGRADE_2 =
            ITEMS.registerItem("efficiency_upgrade_2",
                    props -> new UpgradeItem(props.stacksTo(1), 1f, 0.65f, 0f, 0f));
    public static final DeferredItem<UpgradeItem> EFFICIENCY_UPGRADE_3 =
            ITEMS.registerItem("efficiency_upgrade_3",
                    props -> new UpgradeItem(props.stacksTo(1), 1f, 0.5f, 0f, 0f));
    /**
     * Yield tiers set only the third argument, doubling per step after the first: 0.5, 1.0 and
     * 2.0.
     */
    public static final DeferredItem<UpgradeItem> YIELD_UPGRADE_1 =
            ITEMS.registerItem("yield_upgrade_1",
                    props -> new UpgradeItem(props.stacksTo(1), 1f, 1f, 0.5f, 0f));
    public static final DeferredItem<UpgradeItem> YIELD_UPGRADE_2 =
            ITEMS.registerItem("yield_upgrade_2",
                    props -> new UpgradeItem(props.stacksTo(1), 1f, 1f, 1.0f, 0f));
    public static final DeferredItem<UpgradeItem> YIELD_UPGRADE_3 =
            ITEMS.registerItem("yield_upgrade_3",
                    props -> new UpgradeItem(props.stacksTo(1), 1f, 1f, 2.0f, 0f));
    /**
     * Fortune tiers set only the fourth argument in even thirds: 0.33, 0.66 and 1.
     */
    public static final DeferredItem<UpgradeItem> FORTUNE_UPGRADE_1 =
            ITEMS.registerItem("fortune_upgrade_1",
                    props -> new UpgradeItem(props.stacksTo(1), 1f, 1f, 0f, 0.33f));
    public static final DeferredItem<UpgradeItem> FORTUNE_UPGRADE_2 =
            ITEMS.registerItem("fortune_upgrade_2",
                    props -> new UpgradeItem(props.stacksTo(1), 1f, 1f, 0f, 0.66f));
    public static final DeferredItem<UpgradeItem> FORTUNE_UPGRADE_3 =
            ITEMS.registerItem("fortune_upgrade_3",
                    props -> new UpgradeItem(props.stacksTo(1), 1f, 1f, 0f, 1f));

    // ==================== Blocks ====================
    public static final DeferredBlock<ResourceGeneratorBlock> RESOURCE_GENERATOR =
            BLOCKS.registerBlock("resource_generator",
                    ResourceGeneratorBlock::new,
                    props -> props.strength(3.5f).requiresCorrectToolForDrops());
    /**
     * Most machine blocks use strength 3.5 or 3 and requiresCorrectToolForDrops, so breaking them
     * without the right tool drops nothing.
     */
    public static final DeferredBlock<ModelEnhancerBlock> MODEL_ENHANCER =
            BLOCKS.registerBlock("model_enhancer",
                    ModelEnhancerBlock::new,
                    props -> props.strength(3.5f).requiresCorrectToolForDrops());
    /**
     * Breaks faster than the machines at strength 2, drops whatever tool is used since it lacks
     * requiresCorrectToolForDrops, and the lambda gives every block state light level 7.
     */
    public static final DeferredBlock<InfiniteEnergyBlock> INFINITE_ENERGY_SOURCE =
            BLOCKS.registerBlock("infinite_energy_source",
                    InfiniteEnergyBlock::new,
                    props -> props.strength(2f).lightLevel(s -> 7));
    /**
     * Same properties as the imprinter and condenser further down: strength 3 with the correct
     * tool required.
     */
    public static final DeferredBlock<DataCopierBlock> DATA_COPIER =
            BLOCKS.registerBlock("data_copier",
                    DataCopierBlock::new,
                    props -> props.strength(3f).requiresCorrectToolForDrops());
    /**
     * Frame and conduit share the QuantumStructureBlock class but are separate registry entries;
     * only the conduit gets the energy capability in registerCapabilities, so the two behave
     * differently despite the shared class.
     */
    public static final DeferredBlock<QuantumStructureBlock> QUANTUM_FRAME =
            BLOCKS.registerBlock("quantum_frame",
                    QuantumStructureBlock::new,
                    props -> props.strength(5f).requiresCorrectToolForDrops());
    /**
     * The block the capability lookup in registerCapabilities is attached to; changing this holder
     * changes which block forwards generator energy.
     */
    public static final DeferredBlock<QuantumStructureBlock> QUANTUM_CONDUIT =
            BLOCKS.registerBlock("quantum_conduit",
                    QuantumStructureBlock::new,
                    props -> props.strength(5f).requiresCorrectToolForDrops());
    /**
     * Controller block of the quantum structure; its block entity reports isFormed and owns the
     * energy handler that conduits expose.
     */
    public static final DeferredBlock<QuantumGeneratorBlock> QUANTUM_GENERATOR =
            BLOCKS.registerBlock("quantum_generator",
                    QuantumGeneratorBlock::new,
                    props -> props.strength(5f).requiresCorrectToolForDrops());

    // ==================== Block Items ====================
    public static final DeferredItem<BlockItem> RESOURCE_GENERATOR_ITEM =
            ITEMS.registerSimpleBlockItem("resource_generator", RESOURCE_GENERATOR);
    /**
     * Each block item reuses the block's registry name and holder, so item and block share one id;
     * registerSimpleBlockItem builds a plain BlockItem with default properties.
     */
    public static final DeferredItem<BlockItem> MODEL_ENHANCER_ITEM =
            ITEMS.registerSimpleBlockItem("model_enhancer", MODEL_ENHANCER);
    public static final DeferredItem<BlockItem> INFINITE_ENERGY_SOURCE_ITEM =
            ITEMS.registerSimpleBlockItem("infinite_energy_source", INFINITE_ENERGY_SOURCE);
    /**
     * Model imprinter, data condenser and quantum block items are registered further down with the
     * same pattern, next to their blocks.
     */
    public static final DeferredItem<BlockItem> DATA_COPIER_ITEM =
            ITEMS.registerSimpleBlockItem("data_copier", DATA_COPIER);

    // ==================== Crafting Items ====================
    public static final DeferredItem<Item> DATA_SHARD =
            ITEMS.registerSimpleItem("data_shard");
    /**
     * The crafting items are plain Items with default properties and no behaviour of their own in
     * this class.
     */
    public static final DeferredItem<Item> COMPRESSED_DATA_SHARD =
            ITEMS.registerSimpleItem("compressed_data_shard");
    public static final DeferredItem<Item> QUANTUM_CRYSTAL =
            ITEMS.registerSimpleItem("quantum_crystal");
    public static final DeferredItem<Item> NEURAL_LINK =
            ITEMS.registerSimpleItem("neural_link");
    public static final DeferredItem<Item> DATA_WAFER =
            ITEMS.registerSimpleItem("data_wafer");

    // ==================== Model Template ====================
    public static final DeferredItem<ModelTemplate> MODEL_TEMPLATE =
            ITEMS.registerItem("model_template",
                    props -> new ModelTemplate(props.stacksTo(16)));

    // ==================== Guide Book ====================
    public static final DeferredItem<GuideBook> GUIDE_BOOK =
            ITEMS.registerItem("guide_book",
                    props -> new GuideBook(props.stacksTo(1)));

    // ==================== Model Imprinter ====================
    public static final DeferredBlock<ModelImprinterBlock> MODEL_IMPRINTER =
            BLOCKS.registerBlock("model_imprinter",
                    ModelImprinterBlock::new,
                    props -> props.strength(3f).requiresCorrectToolForDrops());
    /**
     * Imprinter block and item are declared together; the item field must come after the block
     * field because static initializers run top to bottom and the item needs the block holder.
     */
    public static final DeferredItem<BlockItem> MODEL_IMPRINTER_ITEM =
            ITEMS.registerSimpleBlockItem("model_imprinter", MODEL_IMPRINTER);

    // ==================== Data Condenser ====================
    public static final DeferredBlock<DataCondenserBlock> DATA_CONDENSER =
            BLOCKS.registerBlock("data_condenser",
                    DataCondenserBlock::new,
                    props -> props.strength(3f).requiresCorrectToolForDrops());
    /**
     * Like the other block items, it takes the block holder declared just above it, which must
     * already be initialized.
     */
    public static final DeferredItem<BlockItem> DATA_CONDENSER_ITEM =
            ITEMS.registerSimpleBlockItem("data_condenser", DATA_CONDENSER);

    // ==================== Quantum Structure Items ====================
    public static final DeferredItem<BlockItem> QUANTUM_FRAME_ITEM =
            ITEMS.registerSimpleBlockItem("quantum_frame", QUANTUM_FRAME);
    /**
     * The quantum block items sit after the crafting items, so their static initializers run after
     * those of the blocks they wrap.
     */
    public static final DeferredItem<BlockItem> QUANTUM_CONDUIT_ITEM =
            ITEMS.registerSimpleBlockItem("quantum_conduit", QUANTUM_CONDUIT);
    /**
     * The controller's block item; all three quantum structure blocks get block items and appear
     * in the creative tab.
     */
    public static final DeferredItem<BlockItem> QUANTUM_GENERATOR_ITEM =
            ITEMS.registerSimpleBlockItem("quantum_generator", QUANTUM_GENERATOR);

    // ==================== Block Entity Types ====================
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ResourceGeneratorBlockEntity>>
            RESOURCE_GENERATOR_BE = BLOCK_ENTITY_TYPES.register("resource_generator",
            () -> new BlockEntityType<>(ResourceGeneratorBlockEntity::new, RESOURCE_GENERATOR.get()));

    /**
     * Each block entity type is built inside a supplier so that the block holder's get() runs only
     * during the block entity registry event, after blocks are registered; calling get() while the
     * static fields are set up would fail. Each type accepts only its one block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ModelEnhancerBlockEntity>>
            MODEL_ENHANCER_BE = BLOCK_ENTITY_TYPES.register("model_enhancer",
            () -> new BlockEntityType<>(ModelEnhancerBlockEntity::new, MODEL_ENHANCER.get()));

    /**
     * Backs INFINITE_ENERGY_SOURCE; its energy handler is exposed in registerCapabilities like
     * those of the other machines.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InfiniteEnergyBlockEntity>>
            INFINITE_ENERGY_BE = BLOCK_ENTITY_TYPES.register("infinite_energy_source",
            () -> new BlockEntityType<>(InfiniteEnergyBlockEntity::new, INFINITE_ENERGY_SOURCE.get()));

    /**
     * Links the data copier block to its entity factory; the registry name matches the block's so
     * both share one id.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DataCopierBlockEntity>>
            DATA_COPIER_BE = BLOCK_ENTITY_TYPES.register("data_copier",
            () -> new BlockEntityType<>(DataCopierBlockEntity::new, DATA_COPIER.get()));

    /**
     * The quantum generator entity is what the conduit lookup finds with getBlockEntity and checks
     * with isFormed.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<QuantumGeneratorBlockEntity>>
            QUANTUM_GENERATOR_BE = BLOCK_ENTITY_TYPES.register("quantum_generator",
            () -> new BlockEntityType<>(QuantumGeneratorBlockEntity::new, QUANTUM_GENERATOR.get()));

    /**
     * Built the same way as the others, with the imprinter block holder resolved lazily inside the
     * supplier.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ModelImprinterBlockEntity>>
            MODEL_IMPRINTER_BE = BLOCK_ENTITY_TYPES.register("model_imprinter",
            () -> new BlockEntityType<>(ModelImprinterBlockEntity::new, MODEL_IMPRINTER.get()));

    /**
     * Last of the seven block entity types; each one also appears in registerCapabilities with an
     * energy handler.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DataCondenserBlockEntity>>
            DATA_CONDENSER_BE = BLOCK_ENTITY_TYPES.register("data_condenser",
            () -> new BlockEntityType<>(DataCondenserBlockEntity::new, DATA_CONDENSER.get()));

    // ==================== Menu Types ====================
    public static final DeferredHolder<MenuType<?>, MenuType<OreDataModelMenu>>
            ORE_DATA_MODEL_MENU = MENU_TYPES.register("ore_data_model",
            () -> IMenuTypeExtension.create(OreDataModelMenu::new));

    /**
     * Menu types share names with their blocks; IMenuTypeExtension.create wraps a factory that
     * takes the window id, player inventory and a buffer, so the server must send any needed data
     * when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ResourceGeneratorMenu>>
            RESOURCE_GENERATOR_MENU = MENU_TYPES.register("resource_generator",
            () -> IMenuTypeExtension.create(ResourceGeneratorMenu::new));

    /**
     * Same lazy supplier pattern: the menu type is built only when the menu registry event fires.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ModelEnhancerMenu>>
            MODEL_ENHANCER_MENU = MENU_TYPES.register("model_enhancer",
            () -> IMenuTypeExtension.create(ModelEnhancerMenu::new));

    /**
     * Client and server build DataCopierMenu through this one registered type, so both sides must
     * agree on the buffer contents it reads.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DataCopierMenu>>
            DATA_COPIER_MENU = MENU_TYPES.register("data_copier",
            () -> IMenuTypeExtension.create(DataCopierMenu::new));

    /**
     * Menu for the quantum generator controller, registered like the other machine menus.
     */
    public static final DeferredHolder<MenuType<?>,
            MenuType<QuantumGeneratorMenu>> QUANTUM_GENERATOR_MENU =
            MENU_TYPES.register("quantum_generator",
                    () -> IMenuTypeExtension.create(QuantumGeneratorMenu::new));

    /**
     * Menu type for the imprinter screen, built the same way as the other machine menus.
     */
    public static final DeferredHolder<MenuType<?>,
            MenuType<ModelImprinterMenu>> MODEL_IMPRINTER_MENU =
            MENU_TYPES.register("model_imprinter",
                    () -> IMenuTypeExtension.create(ModelImprinterMenu::new));

    /**
     * Last menu type; seven in all, one for each machine block entity type plus OreDataModelMenu.
     */
    public static final DeferredHolder<MenuType<?>,
            MenuType<DataCondenserMenu>> DATA_CONDENSER_MENU =
            MENU_TYPES.register("data_condenser",
                    () -> IMenuTypeExtension.create(DataCondenserMenu::new));

    // ==================== Creative Tab ====================
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MOD_TAB =
            CREATIVE_MODE_TABS.register("mod_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.predictedresources"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> ORE_DATA_MODEL.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Models
                        output.accept(OVERWORLD_DATA_MODEL.get());
                        // Entries appear in the tab in the order they are accepted; all items
                        // registered in this class are listed, so a new item must also be added
                        // here or it stays out of this tab.
                        output.accept(ORE_DATA_MODEL.get());
                        output.accept(CROP_DATA_MODEL.get());
                        output.accept(TREE_DATA_MODEL.get());
                        output.accept(FLUID_DATA_MODEL.get());
                        output.accept(NETHER_DATA_MODEL.get());
                        output.accept(NETHER_ORE_DATA_MODEL.get());
                        output.accept(NETHER_CROP_DATA_MODEL.get());
                        output.accept(NETHER_TREE_DATA_MODEL.get());
                        output.accept(END_DATA_MODEL.get());
                        // Blocks
                        output.accept(RESOURCE_GENERATOR_ITEM.get());
                        // Block entries use the block item holders, not the blocks, because the
                        // tab takes items.
                        output.accept(MODEL_ENHANCER_ITEM.get());
                        output.accept(INFINITE_ENERGY_SOURCE_ITEM.get());
                        output.accept(DATA_COPIER_ITEM.get());
                        output.accept(MODEL_IMPRINTER_ITEM.get());
                        output.accept(DATA_CONDENSER_ITEM.get());
                        // Crafting items
                        output.accept(DATA_SHARD.get());
                        // The crafting items are grouped in the same order as their field
                        // declarations.
                        output.accept(COMPRESSED_DATA_SHARD.get());
                        output.accept(QUANTUM_CRYSTAL.get());
                        output.accept(NEURAL_LINK.get());
                        output.accept(DATA_WAFER.get());
                        // Model Template
                        output.accept(MODEL_TEMPLATE.get());
                        // Quantum structure
                        output.accept(QUANTUM_FRAME_ITEM.get());
                        // The quantum structure items come after the model template; the tab order
                        // does not follow the order of the fields.
                        output.accept(QUANTUM_CONDUIT_ITEM.get());
                        output.accept(QUANTUM_GENERATOR_ITEM.get());
                        // Upgrades
                        output.accept(SPEED_UPGRADE_1.get());
                        // Upgrades are grouped by kind, each kind from tier 1 to tier 3.
                        output.accept(SPEED_UPGRADE_2.get());
                        output.accept(SPEED_UPGRADE_3.get());
                        output.accept(EFFICIENCY_UPGRADE_1.get());
                        output.accept(EFFICIENCY_UPGRADE_2.get());
                        output.accept(EFFICIENCY_UPGRADE_3.get());
                        output.accept(YIELD_UPGRADE_1.get());
                        output.accept(YIELD_UPGRADE_2.get());
                        output.accept(YIELD_UPGRADE_3.get());
                        output.accept(FORTUNE_UPGRADE_1.get());
                        output.accept(FORTUNE_UPGRADE_2.get());
                        output.accept(FORTUNE_UPGRADE_3.get());
                        // Guide Book
                        output.accept(GUIDE_BOOK.get());
                    })
                    .build());

    /**
     * Each deferred register must be attached to the mod bus here, before registry events fire; a
     * register left out never fills its holders, and their get() calls then fail.
     */
    public PredictedResources(IEventBus modEventBus, ModContainer modContainer) {
        ITEMS.register(modEventBus);
        BLOCKS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        // addListener infers the event type from each method's parameter, so commonSetup gets
        // FMLCommonSetupEvent and registerCapabilities gets RegisterCapabilitiesEvent.
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::registerCapabilities);
    }

    /**
     * Runs after registration, so ModelConfig.load can already resolve the registered objects.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Whatever ModelConfig.load reads is loaded once per start-up at this point and nowhere
        // else in this class.
        ModelConfig.load();
    }

    /**
     * Switch expression over the enum with no default branch: adding a ModelType constant breaks
     * the build until a case is added, and a null type throws NullPointerException. Only valid
     * after item registration, since each branch calls get().
     */
    public static Item getModelItem(ModelType type) {
        return switch (type) {
            case OVERWORLD -> OVERWORLD_DATA_MODEL.get();
            case ORE -> ORE_DATA_MODEL.get();
            case CROP -> CROP_DATA_MODEL.get();
            case TREE -> TREE_DATA_MODEL.get();
            case FLUID -> FLUID_DATA_MODEL.get();
            case NETHER -> NETHER_DATA_MODEL.get();
            case NETHER_ORE -> NETHER_ORE_DATA_MODEL.get();
            case NETHER_CROP -> NETHER_CROP_DATA_MODEL.get();
            case NETHER_TREE -> NETHER_TREE_DATA_MODEL.get();
            case END -> END_DATA_MODEL.get();
        };
    }

    /**
     * The seven machine block entity types hand out their own energy handler on every side, as
     * each lambda ignores the side argument.
     */
    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                RESOURCE_GENERATOR_BE.get(),
                (be, side) -> be.getEnergyHandler());
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                MODEL_ENHANCER_BE.get(),
                (be, side) -> be.getEnergyHandler());
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                INFINITE_ENERGY_BE.get(),
                (be, side) -> be.getEnergyHandler());
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                DATA_COPIER_BE.get(),
                (be, side) -> be.getEnergyHandler());
        // Registers the controller's own handler; conduits reach this same handler through the
        // block lookup below.
        event.registerBlockEntity(
            Capabilities.Energy.BLOCK,
            QUANTUM_GENERATOR_BE.get(),
            (be, side) -> be.getEnergyHandler());
        event.registerBlockEntity(
            Capabilities.Energy.BLOCK,
            MODEL_IMPRINTER_BE.get(),
            (be, side) -> be.getEnergyHandler());
        event.registerBlockEntity(
            Capabilities.Energy.BLOCK,
            DATA_CONDENSER_BE.get(),
            (be, side) -> be.getEnergyHandler());

        // Expose a formed Quantum Generator's energy through nearby conduit blocks
        event.registerBlock(
                Capabilities.Energy.BLOCK,
                (level, pos, state, be, side) -> {
                    // Look for a formed controller within two blocks on every axis
                    for (int dx = -2; dx <= 2; dx++) {
                        // Scans a 5x5x5 cube of 125 positions, dx then dy then dz from -2 upward,
                        // so when two formed controllers qualify the one with the smallest dx,
                        // then dy, then dz wins.
                        for (int dy = -2; dy <= 2; dy++) {
                            for (int dz = -2; dz <= 2; dz++) {
                                // Candidate controller position; for a conduit at (10,64,10) and
                                // dx=1, dy=0, dz=0 this is (11,64,10).
                                BlockPos ctrl = pos.offset(dx, dy, dz);
                                // getBlockEntity returns whatever entity is at that spot, or none;
                                // only a QuantumGeneratorBlockEntity passes the next check.
                                BlockEntity ctrlEntity = level.getBlockEntity(ctrl);
                                // An unformed controller is skipped, so conduits expose nothing
                                // until the structure is complete.
                                if (ctrlEntity instanceof QuantumGeneratorBlockEntity qbe && qbe.isFormed()) {
                                    // This block must lie within one block of the controller on every axis
                                    int rdx = pos.getX() - ctrl.getX();
                                    // The offset is just the loop offset negated; for the
                                    // controller at (11,64,10) it is rdx=-1, rdy=0, rdz=0.
                                    int rdy = pos.getY() - ctrl.getY();
                                    int rdz = pos.getZ() - ctrl.getZ();
                                    // The scan reaches two blocks out, but this test keeps only
                                    // controllers at most one block away on every axis; a
                                    // controller at (12,64,10) is found at dx=2, rejected because
                                    // rdx=-2, and the scan goes on.
                                    if (Math.abs(rdx) <= 1 && Math.abs(rdy) <= 1 && Math.abs(rdz) <= 1) {
                                        // Returns the controller's handler itself, so energy moved
                                        // through a conduit changes the controller's store
                                        // directly.
                                        return qbe.getEnergyHandler();
                                    }
                                }
                            }
                        }
                    }
                    // No formed controller within one block on every axis means the conduit offers
                    // no energy capability on any side.
                    return null;
                },
                QUANTUM_CONDUIT.get());
    }
}
