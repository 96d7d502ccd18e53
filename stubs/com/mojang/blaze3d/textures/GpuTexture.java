// Stand-in for the game's Blaze3D GpuTexture; it holds no GPU memory.
package com.mojang.blaze3d.textures;

public abstract class GpuTexture implements AutoCloseable {
    public static final int USAGE_TEXTURE_BINDING = 4;
    public static final int USAGE_RENDER_ATTACHMENT = 8;

    @Override
    public abstract void close();
}
