// Stand-in for the host API (NeoForge): collects entries and registers them when its registry's
// RegisterEvent is posted on the mod bus it was attached to.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    protected final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;

    protected DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public static Items createItems(String namespace) { return new Items(namespace); }

    public static Blocks createBlocks(String namespace) { return new Blocks(namespace); }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return add(new DeferredHolder<>(Identifier.fromNamespaceAndPath(namespace, name)), supplier);
    }

    protected <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> supplier) {
        // Adding is refused as soon as the register is attached to a bus; NeoForge refuses only
        // once the registry's RegisterEvent has been seen, so adding between attaching and
        // registration works there.
        if (attached) throw new IllegalStateException("Cannot add entries after the register is attached");
        // Entries are keyed by holder object, so a repeated name is accepted here and left for the
        // registry to deal with, while NeoForge's DeferredRegister throws on a duplicate name.
        entries.put(holder, supplier);
        return holder;
    }

    public void register(IEventBus modBus) {
        if (attached) throw new IllegalStateException("Cannot register a DeferredRegister to more than one bus");
        attached = true;
        modBus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistry() == registry) entries.forEach(this::registerEntry);
        });
    }

    @SuppressWarnings("unchecked")
    private <I extends T> void registerEntry(DeferredHolder<T, ? extends T> holder, Supplier<? extends T> supplier) {
        DeferredHolder<T, I> h = (DeferredHolder<T, I>) holder;
        h.bind(registry.register(h.getId(), (I) supplier.get()));
    }

    public static class Items extends DeferredRegister<Item> {
        Items(String namespace) { super(BuiltInRegistries.ITEM, namespace); }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
            return add(new DeferredItem<>(id), () -> factory.apply(new Item.Properties().setId(id)));
        }

        public DeferredItem<Item> registerSimpleItem(String name) { return registerItem(name, Item::new); }

        public DeferredItem<BlockItem> registerSimpleBlockItem(String name, DeferredBlock<?> block) {
            return registerItem(name, props -> new BlockItem(block.get(), props));
        }
    }

    public static class Blocks extends DeferredRegister<Block> {
        Blocks(String namespace) { super(BuiltInRegistries.BLOCK, namespace); }

        public <B extends Block> DeferredBlock<B> registerBlock(String name,
                Function<BlockBehaviour.Properties, ? extends B> factory, UnaryOperator<BlockBehaviour.Properties> props) {
            Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
            return add(new DeferredBlock<>(id), () -> factory.apply(props.apply(BlockBehaviour.Properties.of().setId(id))));
        }
    }
}
