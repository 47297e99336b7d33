/*
 * Wires up the client side of the predictedresources mod. The constructor subscribes two listeners
 * to the mod event bus. One maps each of seven menu types to a factory that builds its screen. The
 * other, during client setup, gives GuideBook a callback that opens the guide book screen through
 * the Minecraft instance. The callback is assigned only in that setup listener, so it is set only
 * once client setup has fired.
 */
package ru.tordaria.predictedresources;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import ru.tordaria.predictedresources.item.GuideBook;
import ru.tordaria.predictedresources.screen.DataCondenserScreen;
import ru.tordaria.predictedresources.screen.DataCopierScreen;
import ru.tordaria.predictedresources.screen.GuideBookScreen;
import ru.tordaria.predictedresources.screen.ModelEnhancerScreen;
import ru.tordaria.predictedresources.screen.ModelImprinterScreen;
import ru.tordaria.predictedresources.screen.OreDataModelScreen;
import ru.tordaria.predictedresources.screen.QuantumGeneratorScreen;
import ru.tordaria.predictedresources.screen.ResourceGeneratorScreen;

/**
 * Loaded only on the physical client, so the screen classes imported here are never loaded on a
 * dedicated server.
 */
@Mod(value = "predictedresources", dist = Dist.CLIENT)
public class PredictedResourcesClient {

    public PredictedResourcesClient(IEventBus modEventBus) {
        modEventBus.addListener(PredictedResourcesClient::onRegisterScreens);
        modEventBus.addListener(PredictedResourcesClient::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // The lambda is stored, not run. GuideBook holds a callback instead of a reference to
        // GuideBookScreen, and the screen is built only when that callback is invoked.
        GuideBook.openScreenCallback = () -> Minecraft.getInstance().setScreen(new GuideBookScreen());
    }

    /**
     * Each registered menu type gets a factory that builds its screen from the menu, the player
     * inventory and the title. A menu type with no entry here has no screen to open on the client.
     */
    private static void onRegisterScreens(RegisterMenuScreensEvent event) {
        event.register(PredictedResources.ORE_DATA_MODEL_MENU.get(),
                (menu, inv, title) -> new OreDataModelScreen(menu, inv, title));
        event.register(PredictedResources.RESOURCE_GENERATOR_MENU.get(),
                (menu, inv, title) -> new ResourceGeneratorScreen(menu, inv, title));
        event.register(PredictedResources.MODEL_ENHANCER_MENU.get(),
                (menu, inv, title) -> new ModelEnhancerScreen(menu, inv, title));
        event.register(PredictedResources.DATA_COPIER_MENU.get(),
                (menu, inv, title) -> new DataCopierScreen(menu, inv, title));
        event.register(PredictedResources.QUANTUM_GENERATOR_MENU.get(),
                (menu, inv, title) -> new QuantumGeneratorScreen(menu, inv, title));
        event.register(PredictedResources.MODEL_IMPRINTER_MENU.get(),
                (menu, inv, title) -> new ModelImprinterScreen(menu, inv, title));
        event.register(PredictedResources.DATA_CONDENSER_MENU.get(),
                (menu, inv, title) -> new DataCondenserScreen(menu, inv, title));
    }
}
