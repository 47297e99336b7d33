package ru.tordaria.predictedresources.config;

public record OutputEntry(String item, int count, float chance) {

    // A non-positive chance means "always"; values above 1 are clamped
    public float effectiveChance() {
        return chance <= 0f ? 1f : Math.min(1f, chance);
    }

    /**
     * True for chances at or below 0, and at or above 1.
     */
    public boolean isGuaranteed() {
        return effectiveChance() >= 1f;
    }
}
