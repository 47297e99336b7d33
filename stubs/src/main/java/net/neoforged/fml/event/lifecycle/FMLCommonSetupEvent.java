// Stand-in for the host API (FML): mod-bus event for setup on both sides, after registration.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {}
