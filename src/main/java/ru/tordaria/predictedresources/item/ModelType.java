/*
 * Model categories, each with a lowercase string id; fromId maps an id back to its constant and
 * returns ORE for a null, empty or unknown id.
 */
package ru.tordaria.predictedresources.item;

public enum ModelType {
    OVERWORLD("overworld"),
    ORE("ore"),
    CROP("crop"),
    TREE("tree"),
    FLUID("fluid"),
    NETHER("nether"),
    NETHER_ORE("nether_ore"),
    NETHER_CROP("nether_crop"),
    NETHER_TREE("nether_tree"),
    END("end");

    private final String id;

    ModelType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static ModelType fromId(String id) {
        if (id == null || id.isEmpty()) return ORE;
        for (ModelType t : values()) {
            if (t.id.equals(id)) return t;
        }
        return ORE;
    }
}
