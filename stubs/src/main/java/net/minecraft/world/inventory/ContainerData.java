// Stand-in for the host API (Minecraft): int values a menu syncs to its client.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
