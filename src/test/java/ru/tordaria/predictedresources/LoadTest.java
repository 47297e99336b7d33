/*
 * The test checks mod loading in two ways. In-process, it uses the shared loaded world to assert
 * the creative tab's item count and namespace, the seven block entity types, the menu registry
 * size and the 59 config entries. Out of process, it starts fresh JVMs on a temporary game dir to
 * follow the models config file through three starts: default write, hand edit and syntax error.
 * The start helper runs the launcher on the test's class path, requires exit code 0, and returns
 * the combined output for log checks.
 */
package ru.tordaria.predictedresources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import ru.tordaria.predictedresources.config.ModelConfig;

class LoadTest {

    @Test
    void loadRegistersContentAndConfigIsWrittenThenHandEditsAreUsed(@TempDir Path gameDir) throws Exception {
        assertEquals(PredictedResources.MODID, World.LOADED.modId);
        List<ItemStack> tab = PredictedResources.MOD_TAB.get().getDisplayItems();
        assertEquals(38, tab.size());
        // Every item shown in the tab must be registered under the mod's own namespace.
        tab.forEach(s -> assertEquals(PredictedResources.MODID,
                BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace()));
        for (String id : List.of("resource_generator", "model_enhancer", "infinite_energy_source", "data_copier",
                "quantum_generator", "model_imprinter", "data_condenser")) {
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(Identifier.fromNamespaceAndPath("predictedresources", id)).isPresent(), id);
        }
        // The whole menu registry is expected to hold exactly 7 entries.
        assertEquals(7, BuiltInRegistries.MENU.keySet().size());
        assertEquals(59, ModelConfig.getEntries().size());

        // A fresh game dir gets the defaults written and read back; a hand-edited file is used next start.
        assertTrue(start(gameDir).contains("Loaded 59 model entries"));
        Path config = gameDir.resolve("config/predictedresources_models.json");
        JsonObject edited = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        JsonArray models = edited.getAsJsonArray("models");
        assertEquals(59, models.size());
        while (models.size() > 1) models.remove(1);
        Files.writeString(config, edited.toString());
        String second = start(gameDir);
        assertTrue(second.contains("Loaded 1 model entries"), second);
        // The log must name the config file by its resolved real path.
        assertTrue(second.contains("Config: " + config.toRealPath()), second);

        // A syntax error left in the file is logged and the start goes on.
        Files.writeString(config, "{ \"models\": [");
        // The start helper still requires exit code 0, so a broken file is logged without stopping
        // the start.
        assertTrue(start(gameDir).contains("Failed to load config"));
    }

    private static String start(Path gameDir) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-DgameDir=" + gameDir, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "net.neoforged.fml.loading.StandInLauncher").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // The output is read to the end before waitFor, so the child cannot stall on a full pipe.
        // A nonzero exit fails the test with the whole output as the message.
        assertEquals(0, p.waitFor(), out);
        return out;
    }
}
