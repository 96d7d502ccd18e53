// Stand-in for the game's Blaze3D GpuTextureView; it holds no GPU memory.
package com.mojang.blaze3d.textures;

public abstract class GpuTextureView implements AutoCloseable {
    @Override
    public abstract void close();
}
