package ru.tordaria.predictedresources.jei;

/**
 * JEI "pseudo-recipe" that describes how to build a Quantum Generator multiblock.
 * There is one instance; the category renders it in three 3×3 grids.
 */
public record QuantumStructureRecipe() {
    /**
     * Holds no data, because the layout is fixed in QuantumGeneratorCategory.
     */
    public static final QuantumStructureRecipe INSTANCE = new QuantumStructureRecipe();
}
