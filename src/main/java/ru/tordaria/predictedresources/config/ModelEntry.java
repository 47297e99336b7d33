/*
 * Describes one model entry loaded from the JSON config, with helpers that test a block id and a
 * model type against it.
 */
package ru.tordaria.predictedresources.config;

import java.util.List;

import ru.tordaria.predictedresources.item.ModelType;

public record ModelEntry(
        String representativeBlock,
        List<String> matchingBlocks,
        int requiredCount,
        List<OutputEntry> outputs,
        int energyPerTick,
        int generationInterval,
        String modelType
) {
    /**
     * Exact membership test against the matching list; the representative block counts only if it
     * is listed there.
     */
    public boolean matches(String blockId) {
        return matchingBlocks.contains(blockId);
    }

    public boolean matchesType(ModelType type) {
        // Entries without a model type are treated as ore models
        String effectiveType = (modelType == null || modelType.isEmpty()) ? "ore" : modelType;
        return type.getId().equals(effectiveType);
    }
}
