// Stand-in for the host API: a named render pipeline; the stand-in GUI only carries the name.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public String toString() { return name; }
}
