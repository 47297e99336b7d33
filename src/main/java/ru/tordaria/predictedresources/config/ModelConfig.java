/*
 * Keeps the block-to-output model table in a static list, filled from
 * predictedresources_models.json in the game config directory. If that file is missing, a built-in
 * default table is written there first and then read back. Until load succeeds, the list is empty,
 * so every lookup returns an empty Optional. Each lookup scans the list in file order and returns
 * the first hit, so the order of entries in the file decides which entry wins when several match.
 */
package ru.tordaria.predictedresources.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.neoforged.fml.loading.FMLPaths;

import ru.tordaria.predictedresources.PredictedResources;
import ru.tordaria.predictedresources.item.ModelType;

public class ModelConfig {

    /**
     * Pretty printing keeps the written default file readable and hand-editable; the same instance
     * parses it back in load.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The list is replaced as a whole by a successful load, never merged. It stays as it was when
     * loading fails or the file has no usable "models" array.
     */
    private static List<ModelEntry> entries = new ArrayList<>();

    /**
     * Mirrors the JSON root object. Gson fills the field by its name, so the "models" key in the
     * file must match this field name.
     */
    private static class ConfigFile {
        List<ModelEntry> models;
    }

    /**
     * Reads the file and swaps in its entries, logging the count. Calling it again after editing
     * the file replaces the table with the new contents.
     */
    public static void load() {
        Path configPath = FMLPaths.CONFIGDIR.get().resolve("predictedresources_models.json");
        // Defaults are written only when the file is absent, so an existing, edited file is never
        // overwritten. If writing fails, the read below throws and is caught, leaving the entries
        // unchanged.
        if (!Files.exists(configPath)) {
            writeDefaults(configPath);
        }
        try (Reader reader = Files.newBufferedReader(configPath)) {
            // Gson returns null for an empty file, which the check below treats the same as a
            // missing "models" key.
            ConfigFile cfg = GSON.fromJson(reader, ConfigFile.class);
            if (cfg != null && cfg.models != null) {
                entries = cfg.models;
            }
            // The count is logged even when the old list was kept, so it can show a previous or
            // empty table.
            PredictedResources.LOGGER.info("[ModelConfig] Loaded {} model entries", entries.size());
        } catch (IOException | JsonParseException e) {
            PredictedResources.LOGGER.error("[ModelConfig] Failed to load config", e);
        }
    }

    /**
     * Matches only on the exact representative id, ignoring the matching list and the model type.
     * With the defaults, "minecraft:cobblestone" finds the cobblestone entry but
     * "minecraft:stripped_oak_log" finds nothing.
     */
    public static Optional<ModelEntry> findByRepresentative(String blockId) {
        return entries.stream().filter(e -> e.representativeBlock().equals(blockId)).findFirst();
    }

    /**
     * Requires the block to be in the entry's matching list and the entry's type to match. With
     * the defaults, "minecraft:cobblestone" under a type whose id is "overworld" returns the stone
     * entry, not the cobblestone entry, because stone comes first and also lists cobblestone.
     */
    public static Optional<ModelEntry> findByBlockAndType(String blockId, ModelType type) {
        return entries.stream()
                .filter(e -> e.matches(blockId) && e.matchesType(type))
                .findFirst();
    }

    /**
     * Like findByRepresentative, but also filtered by type. This lets two entries share a
     * representative block under different model types.
     */
    public static Optional<ModelEntry> findByRepresentativeAndType(String blockId, ModelType type) {
        return entries.stream()
                .filter(e -> e.representativeBlock().equals(blockId) && e.matchesType(type))
                .findFirst();
    }

    /**
     * Returns the held list itself, not a copy. A caller keeping the reference still holds the old
     * list after a later load swaps the field.
     */
    public static List<ModelEntry> getEntries() {
        return entries;
    }

    /**
     * A write failure is only logged. load then fails to open the file and keeps the empty table.
     */
    private static void writeDefaults(Path path) {
        ConfigFile cfg = new ConfigFile();
        cfg.models = defaultModels();
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(cfg, writer);
        } catch (IOException e) {
            PredictedResources.LOGGER.error("[ModelConfig] Failed to write default config", e);
        }
    }

    /**
     * Builds the default table in the order it is written to the file. That order is the lookup
     * priority described above, and the local strings become each entry's modelType. Entries are
     * grouped by type, and each group is introduced by the local string holding that type.
     */
    private static List<ModelEntry> defaultModels() {
        List<ModelEntry> models = new ArrayList<>();
        String overworld = "overworld";

        // Arguments are representative, matching blocks, required count, outputs, energyPerTick,
        // generationInterval and type. For stone: 128 required, 4 stone always plus 2 cobblestone
        // at chance 0.2, energyPerTick 10, interval 80.
        models.add(entry("minecraft:stone",
                listOf("minecraft:stone", "minecraft:cobblestone"), 128,
                listOf(guaranteed("minecraft:stone", 4), withChance("minecraft:cobblestone", 2, 0.2f)), 10, 80, overworld));
        // Cobblestone is also in the stone entry's matching list above. findByBlockAndType for
        // cobblestone therefore returns the stone entry, and this entry is reached only through
        // the representative lookups.
        models.add(entry("minecraft:cobblestone",
                listOf("minecraft:cobblestone"), 128,
                listOf(guaranteed("minecraft:cobblestone", 4)), 10, 80, overworld));
        models.add(entry("minecraft:deepslate",
                listOf("minecraft:deepslate", "minecraft:cobbled_deepslate"), 128,
                listOf(guaranteed("minecraft:cobbled_deepslate", 4)), 12, 80, overworld));
        models.add(entry("minecraft:tuff",
                listOf("minecraft:tuff"), 128,
                listOf(guaranteed("minecraft:tuff", 4)), 10, 80, overworld));
        models.add(entry("minecraft:granite",
                listOf("minecraft:granite", "minecraft:polished_granite"), 128,
                listOf(guaranteed("minecraft:granite", 4), withChance("minecraft:gold_nugget", 1, 0.15f)), 10, 80, overworld));
        models.add(entry("minecraft:diorite",
                listOf("minecraft:diorite", "minecraft:polished_diorite"), 128,
                listOf(guaranteed("minecraft:diorite", 4)), 10, 80, overworld));
        models.add(entry("minecraft:andesite",
                listOf("minecraft:andesite", "minecraft:polished_andesite"), 128,
                listOf(guaranteed("minecraft:andesite", 4), withChance("minecraft:iron_nugget", 1, 0.2f)), 10, 80, overworld));
        // Several surface blocks map to one entry, and all of them yield dirt.
        models.add(entry("minecraft:dirt",
                listOf("minecraft:dirt", "minecraft:grass_block", "minecraft:rooted_dirt"), 128,
                listOf(guaranteed("minecraft:dirt", 4)), 8, 60, overworld));
        models.add(entry("minecraft:gravel",
                listOf("minecraft:gravel"), 128,
                listOf(guaranteed("minecraft:gravel", 4), withChance("minecraft:flint", 1, 0.1f)), 10, 80, overworld));
        models.add(entry("minecraft:sand",
                listOf("minecraft:sand", "minecraft:red_sand"), 128,
                listOf(guaranteed("minecraft:sand", 4)), 8, 60, overworld));
        // Smaller required count, a single guaranteed output, and the highest energyPerTick and
        // interval of the overworld group.
        models.add(entry("minecraft:obsidian",
                listOf("minecraft:obsidian", "minecraft:crying_obsidian"), 48,
                listOf(guaranteed("minecraft:obsidian", 1)), 40, 200, overworld));
        models.add(entry("minecraft:clay",
                listOf("minecraft:clay"), 64,
                listOf(guaranteed("minecraft:clay_ball", 4)), 12, 100, overworld));
        models.add(entry("minecraft:calcite",
                listOf("minecraft:calcite"), 128,
                listOf(guaranteed("minecraft:calcite", 4)), 10, 80, overworld));

        // "ore" is also the type that ModelEntry.matchesType falls back to for entries without a
        // type. Entries written with no type in the file are therefore matched together with
        // these.
        String ore = "ore";
        models.add(entry("minecraft:coal_ore",
                listOf("minecraft:coal_ore", "minecraft:deepslate_coal_ore"), 64,
                listOf(guaranteed("minecraft:coal", 1)), 30, 200, ore));
        models.add(entry("minecraft:iron_ore",
                listOf("minecraft:iron_ore", "minecraft:deepslate_iron_ore"), 64,
                listOf(guaranteed("minecraft:iron_ingot", 1), withChance("minecraft:iron_nugget", 3, 0.25f)), 50, 200, ore));
        models.add(entry("minecraft:copper_ore",
                listOf("minecraft:copper_ore", "minecraft:deepslate_copper_ore"), 64,
                listOf(guaranteed("minecraft:copper_ingot", 1)), 40, 200, ore));
        models.add(entry("minecraft:gold_ore",
                listOf("minecraft:gold_ore", "minecraft:deepslate_gold_ore"), 64,
                listOf(guaranteed("minecraft:gold_ingot", 1), withChance("minecraft:gold_nugget", 4, 0.3f)), 60, 300, ore));
        models.add(entry("minecraft:redstone_ore",
                listOf("minecraft:redstone_ore", "minecraft:deepslate_redstone_ore"), 64,
                listOf(guaranteed("minecraft:redstone", 4)), 50, 200, ore));
        models.add(entry("minecraft:lapis_ore",
                listOf("minecraft:lapis_ore", "minecraft:deepslate_lapis_ore"), 64,
                listOf(guaranteed("minecraft:lapis_lazuli", 4)), 50, 300, ore));
        // The item appears in two separate outputs: 1 diamond always, plus a second OutputEntry of
        // 1 diamond at chance 0.1.
        models.add(entry("minecraft:diamond_ore",
                listOf("minecraft:diamond_ore", "minecraft:deepslate_diamond_ore"), 64,
                listOf(guaranteed("minecraft:diamond", 1), withChance("minecraft:diamond", 1, 0.1f)), 100, 400, ore));
        models.add(entry("minecraft:emerald_ore",
                listOf("minecraft:emerald_ore", "minecraft:deepslate_emerald_ore"), 64,
                listOf(guaranteed("minecraft:emerald", 1), withChance("minecraft:emerald", 1, 0.1f)), 100, 400, ore));

        // Crop entries list only the plant block itself as their match. Their outputs are
        // harvested items, such as carrot for "minecraft:carrots".
        String crop = "crop";
        models.add(entry("minecraft:wheat",
                listOf("minecraft:wheat"), 64,
                listOf(guaranteed("minecraft:wheat", 1), withChance("minecraft:wheat_seeds", 2, 0.5f)), 15, 120, crop));
        models.add(entry("minecraft:carrots",
                listOf("minecraft:carrots"), 64,
                listOf(guaranteed("minecraft:carrot", 2)), 15, 120, crop));
        // A chance of 0.02 is the smallest in the table. It stays above zero, so it is not
        // promoted to guaranteed by OutputEntry.effectiveChance.
        models.add(entry("minecraft:potatoes",
                listOf("minecraft:potatoes"), 64,
                listOf(guaranteed("minecraft:potato", 2), withChance("minecraft:poisonous_potato", 1, 0.02f)), 15, 120, crop));
        models.add(entry("minecraft:beetroots",
                listOf("minecraft:beetroots"), 64,
                listOf(guaranteed("minecraft:beetroot", 1), withChance("minecraft:beetroot_seeds", 2, 0.4f)), 15, 120, crop));
        models.add(entry("minecraft:melon",
                listOf("minecraft:melon"), 48,
                listOf(guaranteed("minecraft:melon_slice", 3)), 18, 120, crop));
        models.add(entry("minecraft:pumpkin",
                listOf("minecraft:pumpkin"), 48,
                listOf(guaranteed("minecraft:pumpkin", 1)), 18, 150, crop));
        models.add(entry("minecraft:sugar_cane",
                listOf("minecraft:sugar_cane"), 64,
                listOf(guaranteed("minecraft:sugar_cane", 2)), 12, 100, crop));
        models.add(entry("minecraft:cactus",
                listOf("minecraft:cactus"), 64,
                listOf(guaranteed("minecraft:cactus", 2)), 12, 100, crop));
        models.add(entry("minecraft:bamboo",
                listOf("minecraft:bamboo"), 64,
                listOf(guaranteed("minecraft:bamboo", 4)), 12, 80, crop));
        models.add(entry("minecraft:sweet_berry_bush",
                listOf("minecraft:sweet_berry_bush"), 64,
                listOf(guaranteed("minecraft:sweet_berries", 2)), 15, 120, crop));

        // Each tree entry matches the log and its stripped form. Each yields 2 logs plus a
        // sapling, or a propagule for mangrove, at a chance.
        String tree = "tree";
        models.add(entry("minecraft:oak_log",
                listOf("minecraft:oak_log", "minecraft:stripped_oak_log"), 48,
                listOf(guaranteed("minecraft:oak_log", 2), withChance("minecraft:oak_sapling", 1, 0.1f)), 20, 150, tree));
        models.add(entry("minecraft:spruce_log",
                listOf("minecraft:spruce_log", "minecraft:stripped_spruce_log"), 48,
                listOf(guaranteed("minecraft:spruce_log", 2), withChance("minecraft:spruce_sapling", 1, 0.1f)), 20, 150, tree));
        models.add(entry("minecraft:birch_log",
                listOf("minecraft:birch_log", "minecraft:stripped_birch_log"), 48,
                listOf(guaranteed("minecraft:birch_log", 2), withChance("minecraft:birch_sapling", 1, 0.1f)), 20, 150, tree));
        models.add(entry("minecraft:jungle_log",
                listOf("minecraft:jungle_log", "minecraft:stripped_jungle_log"), 48,
                listOf(guaranteed("minecraft:jungle_log", 2), withChance("minecraft:jungle_sapling", 1, 0.05f)), 20, 150, tree));
        models.add(entry("minecraft:acacia_log",
                listOf("minecraft:acacia_log", "minecraft:stripped_acacia_log"), 48,
                listOf(guaranteed("minecraft:acacia_log", 2), withChance("minecraft:acacia_sapling", 1, 0.1f)), 20, 150, tree));
        models.add(entry("minecraft:dark_oak_log",
                listOf("minecraft:dark_oak_log", "minecraft:stripped_dark_oak_log"), 48,
                listOf(guaranteed("minecraft:dark_oak_log", 2), withChance("minecraft:dark_oak_sapling", 1, 0.1f)), 20, 150, tree));
        models.add(entry("minecraft:mangrove_log",
                listOf("minecraft:mangrove_log", "minecraft:stripped_mangrove_log"), 48,
                listOf(guaranteed("minecraft:mangrove_log", 2), withChance("minecraft:mangrove_propagule", 1, 0.15f)), 20, 150, tree));
        models.add(entry("minecraft:cherry_log",
                listOf("minecraft:cherry_log", "minecraft:stripped_cherry_log"), 48,
                listOf(guaranteed("minecraft:cherry_log", 2), withChance("minecraft:cherry_sapling", 1, 0.1f)), 20, 150, tree));

        // Fluid entries output filled buckets and have the smallest required count in the table,
        // 32.
        String fluid = "fluid";
        models.add(entry("minecraft:water",
                listOf("minecraft:water"), 32,
                listOf(guaranteed("minecraft:water_bucket", 1)), 40, 200, fluid));
        models.add(entry("minecraft:lava",
                listOf("minecraft:lava"), 32,
                listOf(guaranteed("minecraft:lava_bucket", 1)), 40, 250, fluid));

        String nether = "nether";
        models.add(entry("minecraft:netherrack",
                listOf("minecraft:netherrack"), 128,
                listOf(guaranteed("minecraft:netherrack", 4)), 12, 80, nether));
        models.add(entry("minecraft:soul_sand",
                listOf("minecraft:soul_sand", "minecraft:soul_soil"), 128,
                listOf(guaranteed("minecraft:soul_sand", 2)), 12, 80, nether));
        models.add(entry("minecraft:blackstone",
                listOf("minecraft:blackstone", "minecraft:basalt"), 128,
                listOf(guaranteed("minecraft:blackstone", 4)), 12, 80, nether));
        models.add(entry("minecraft:magma_block",
                listOf("minecraft:magma_block"), 64,
                listOf(guaranteed("minecraft:magma_cream", 1), withChance("minecraft:blaze_powder", 1, 0.2f)), 20, 150, nether));
        models.add(entry("minecraft:crimson_nylium",
                listOf("minecraft:crimson_nylium", "minecraft:warped_nylium"), 128,
                listOf(guaranteed("minecraft:crimson_nylium", 2)), 15, 100, nether));

        // Nether ore entries use the "nether_ore" type, so a lookup for the plain "ore" type never
        // returns them.
        String netherOre = "nether_ore";
        models.add(entry("minecraft:nether_quartz_ore",
                listOf("minecraft:nether_quartz_ore"), 64,
                listOf(guaranteed("minecraft:quartz", 2)), 40, 200, netherOre));
        models.add(entry("minecraft:nether_gold_ore",
                listOf("minecraft:nether_gold_ore"), 64,
                listOf(guaranteed("minecraft:gold_nugget", 4), withChance("minecraft:gold_ingot", 1, 0.2f)), 50, 200, netherOre));
        models.add(entry("minecraft:glowstone",
                listOf("minecraft:glowstone"), 64,
                listOf(guaranteed("minecraft:glowstone_dust", 4), withChance("minecraft:glowstone", 1, 0.15f)), 50, 200, netherOre));
        // The highest values in the table: energyPerTick 150 and interval 600. Netherite scrap
        // comes at chance 0.05.
        models.add(entry("minecraft:ancient_debris",
                listOf("minecraft:ancient_debris"), 32,
                listOf(guaranteed("minecraft:ancient_debris", 1), withChance("minecraft:netherite_scrap", 1, 0.05f)), 150, 600, netherOre));

        String netherCrop = "nether_crop";
        models.add(entry("minecraft:nether_wart",
                listOf("minecraft:nether_wart"), 64,
                listOf(guaranteed("minecraft:nether_wart", 3)), 20, 150, netherCrop));
        models.add(entry("minecraft:crimson_fungus",
                listOf("minecraft:crimson_fungus", "minecraft:crimson_roots"), 64,
                listOf(guaranteed("minecraft:crimson_fungus", 2)), 18, 150, netherCrop));
        models.add(entry("minecraft:warped_fungus",
                listOf("minecraft:warped_fungus", "minecraft:warped_roots"), 64,
                listOf(guaranteed("minecraft:warped_fungus", 2)), 18, 150, netherCrop));
        models.add(entry("minecraft:shroomlight",
                listOf("minecraft:shroomlight"), 48,
                listOf(guaranteed("minecraft:shroomlight", 1)), 25, 200, netherCrop));

        String netherTree = "nether_tree";
        // Stem entries match four ids each: the stem and hyphae, both plain and stripped.
        models.add(entry("minecraft:crimson_stem",
                listOf("minecraft:crimson_stem", "minecraft:stripped_crimson_stem",
                       "minecraft:crimson_hyphae", "minecraft:stripped_crimson_hyphae"), 48,
                listOf(guaranteed("minecraft:crimson_stem", 2), withChance("minecraft:crimson_planks", 2, 0.25f)), 20, 150, netherTree));
        models.add(entry("minecraft:warped_stem",
                listOf("minecraft:warped_stem", "minecraft:stripped_warped_stem",
                       "minecraft:warped_hyphae", "minecraft:stripped_warped_hyphae"), 48,
                listOf(guaranteed("minecraft:warped_stem", 2), withChance("minecraft:warped_planks", 2, 0.25f)), 20, 150, netherTree));

        // The end group is the last in the table, so it is checked last by every first-match
        // lookup.
        String end = "end";
        models.add(entry("minecraft:end_stone",
                listOf("minecraft:end_stone", "minecraft:end_stone_bricks"), 48,
                listOf(guaranteed("minecraft:end_stone", 3)), 25, 150, end));
        models.add(entry("minecraft:purpur_block",
                listOf("minecraft:purpur_block", "minecraft:purpur_pillar"), 48,
                listOf(guaranteed("minecraft:purpur_block", 2)), 30, 200, end));
        models.add(entry("minecraft:chorus_plant",
                listOf("minecraft:chorus_plant", "minecraft:chorus_flower"), 48,
                listOf(guaranteed("minecraft:chorus_fruit", 2), withChance("minecraft:popped_chorus_fruit", 1, 0.3f)), 30, 200, end));

        return models;
    }

    /**
     * Positional wrapper whose argument order follows ModelEntry's component order, so swapping
     * energy and interval here would silently swap them in the file.
     */
    private static ModelEntry entry(String representative, List<String> matching, int required,
            List<OutputEntry> outputs, int energy, int interval, String type) {
        return new ModelEntry(representative, matching, required, outputs, energy, interval, type);
    }

    /**
     * List.of makes the default lists immutable and rejects null elements. Lists read back from
     * the file come from Gson instead.
     */
    @SafeVarargs
    private static <T> List<T> listOf(T... items) {
        return List.of(items);
    }

    /**
     * A chance of exactly 1 makes OutputEntry.isGuaranteed true.
     */
    private static OutputEntry guaranteed(String item, int count) {
        return new OutputEntry(item, count, 1f);
    }

    /**
     * The chance is stored as given. OutputEntry.effectiveChance later treats values of 0 or below
     * as 1 and clamps values above 1. For example, withChance(item, 1, 0f) would act as
     * guaranteed, and 1.5f acts as 1.
     */
    private static OutputEntry withChance(String item, int count, float chance) {
        return new OutputEntry(item, count, chance);
    }
}
