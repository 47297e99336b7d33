// Stand-in for the host API (Minecraft): a namespaced id such as minecraft:iron_ore.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {

    /**
     * No check of the characters here; the game's parse throws on an invalid id.
     */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", id)
                : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
}
