// Stand-in for the host API (FML): does the loader's part and no more. It finds the mod by its
// neoforge.mods.toml, builds the mod bus, constructs the @Mod classes, registers @EventBusSubscriber
// classes on the game bus, fills the registries, posts the setup events, runs each @JeiPlugin through
// the stand-in JEI runtime, and prints what was loaded.
package net.neoforged.fml.loading;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.StandInJei;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

public class StandInLauncher {
    private static StandInLauncher loaded;

    public final String modId;
    public final String toml;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final StandInJei jei = new StandInJei();

    private StandInLauncher(String toml) {
        this.toml = toml;
        this.modId = field("modId");
    }

    public static void main(String[] args) {
        load().print();
    }

    /** Loads the mod once per process, as the game does at start, and returns the loaded state. */
    public static synchronized StandInLauncher load() {
        if (loaded != null) return loaded;
        try {
            URI uri = StandInLauncher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                }
            }
            Path toml = Path.of(uri);
            StandInLauncher launcher = new StandInLauncher(Files.readString(toml));
            launcher.start(toml.getParent().getParent());
            loaded = launcher;
            return launcher;
        } catch (Exception e) {
            throw new IllegalStateException("Loading the mod failed", e);
        }
    }

    private void start(Path root) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
                // Class names containing $ are never loaded or scanned, so a nested class carrying
                // @Mod, @EventBusSubscriber or @JeiPlugin is ignored here, while FML's annotation
                // scan covers nested classes as well.
                if (!name.contains("$")) classes.add(Class.forName(name, false, getClass().getClassLoader()));
            }
        }
        ModContainer container = new ModContainer(modId);
        List<IModPlugin> jeiPlugins = new ArrayList<>();
        for (Class<?> cls : classes) {
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) construct(cls.getConstructors()[0], container);
            EventBusSubscriber subscriber = cls.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)) NeoForge.EVENT_BUS.register(cls);
            if (cls.isAnnotationPresent(JeiPlugin.class)) jeiPlugins.add((IModPlugin) cls.getConstructor().newInstance());
        }
        // Only these five registries get a RegisterEvent, posted one after another in this order,
        // whereas NeoForge posts one for every registry; a DeferredRegister for any other registry
        // is never filled here.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterMenuScreensEvent());
        jeiPlugins.forEach(jei::load);
    }

    /** Calls a @Mod constructor with what it asks for, as FML injects it. */
    private void construct(Constructor<?> ctor, ModContainer container) throws Exception {
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = ctor.getParameterTypes()[i];
            // Any parameter that is neither IEventBus nor ModContainer receives Dist.CLIENT
            // whatever its declared type, so the mod is always constructed as if on the client
            // side.
            args[i] = type == IEventBus.class ? modBus : type == ModContainer.class ? container : Dist.CLIENT;
        }
        ctor.newInstance(args);
    }

    private String field(String name) {
        Matcher m = Pattern.compile(name + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        return m.find() ? m.group(1) : "?";
    }

    private void print() {
        System.out.println(field("displayName") + " " + field("version") + " (" + modId + ") loaded in the stand-in host");
        System.out.println("Game dir: " + FMLPaths.GAMEDIR.get());
        try (Stream<Path> configs = Files.list(FMLPaths.CONFIGDIR.get())) {
            configs.sorted().forEach(p -> System.out.println("Config: " + p));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        printIds("Blocks", BuiltInRegistries.BLOCK);
        printIds("Items", BuiltInRegistries.ITEM);
        printIds("Block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        printIds("Menu types", BuiltInRegistries.MENU);
        for (Identifier id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id);
            List<String> names = tab.getDisplayItems().stream().map(s -> s.getHoverName().getString()).toList();
            System.out.println("Creative tab " + id + " \"" + tab.getDisplayName().getString() + "\" (" + names.size() + "): "
                    + String.join(", ", names));
        }
        for (var category : jei.categories()) {
            System.out.println("JEI category \"" + category.getTitle().getString() + "\": "
                    + jei.recipes(category.getRecipeType()).size() + " recipes, stations "
                    + jei.craftingStations(category.getRecipeType()).stream()
                            .map(s -> s.getHoverName().getString()).toList());
        }
        jei.info().forEach((item, lines) -> System.out.println("JEI info for " + new ItemStack(item).getHoverName().getString()
                + ": " + lines.stream().map(c -> c.getString()).toList()));
    }

    private void printIds(String what, Registry<?> registry) {
        List<String> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId))
                .map(Identifier::getPath).toList();
        System.out.println(what + " (" + ids.size() + "): " + String.join(", ", ids));
    }
}
