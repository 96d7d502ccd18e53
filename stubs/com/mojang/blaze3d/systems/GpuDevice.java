// Stand-in for the game's Blaze3D GpuDevice; the one implementation here records and draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.util.OptionalDouble;
import java.util.function.Supplier;

import net.minecraft.class_12137;

/**
 * The game's GpuDevice declares many more methods than these five.
 */
public interface GpuDevice {
    CommandEncoder createCommandEncoder();

    class_12137 createSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag, int maxAnisotropy, OptionalDouble maxLod);

    GpuBuffer createBuffer(Supplier<String> label, int usage, long size);

    GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels);

    GpuTextureView createTextureView(GpuTexture texture);
}
