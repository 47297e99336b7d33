/*
 * A DataModel fixed to the ORE type, trained by breaking blocks.
 */
package ru.tordaria.predictedresources.item;

import net.minecraft.world.item.Item;

public class OreDataModel extends DataModel {
    public OreDataModel(Properties properties) {
        super(properties, ModelType.ORE);
    }
}
