// Stand-in for the host API (Minecraft): registers the vanilla blocks and items that the game's lang file names.
package net.minecraft.server;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Bootstrap {
    /** Blocks whose item has another id, as in the game. */
    private static final Map<String, String> ITEM_OF_BLOCK = Map.of(
            "wheat", "wheat_seeds", "carrots", "carrot", "potatoes", "potato",
            "beetroots", "beetroot_seeds", "sweet_berry_bush", "sweet_berries");
    private static final Set<String> FLUIDS = Set.of("water", "lava");
    private static boolean done;

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        JsonObject lang;
        try (Reader r = new InputStreamReader(Bootstrap.class.getClassLoader()
                .getResourceAsStream("assets/minecraft/lang/en_us.json"), StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(r).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        // Every block here is a plain Block (water and lava a LiquidBlock), so none has the game's
        // own behaviour.
        for (String key : lang.keySet()) {
            if (!key.startsWith("block.minecraft.")) continue;
            String id = key.substring("block.minecraft.".length());
            BlockBehaviour.Properties props = BlockBehaviour.Properties.of().setId(Identifier.parse(id));
            BuiltInRegistries.BLOCK.register(Identifier.parse(id),
                    FLUIDS.contains(id) ? new LiquidBlock(props) : new Block(props));
        }
        for (String key : lang.keySet()) {
            if (!key.startsWith("item.minecraft.")) continue;
            String id = key.substring("item.minecraft.".length());
            String blockId = ITEM_OF_BLOCK.entrySet().stream().filter(e -> e.getValue().equals(id))
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            Item.Properties props = new Item.Properties().setId(Identifier.parse(id));
            BuiltInRegistries.ITEM.register(Identifier.parse(id), blockId == null ? new Item(props)
                    : new BlockItem(BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId)), props));
        }
        // Every other block gets a BlockItem of its id, so blocks the game gives no item, such as
        // wall_torch, get one here.
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            String path = id.getPath();
            if (FLUIDS.contains(path) || ITEM_OF_BLOCK.containsKey(path) || lang.has("item.minecraft." + path)) continue;
            Item.Properties props = new Item.Properties().setId(id);
            BuiltInRegistries.ITEM.register(id, path.equals("air") ? new Item(props)
                    : new BlockItem(BuiltInRegistries.BLOCK.getValue(id), props));
        }
    }
}
