// Stand-in for Minecraft's Framebuffer (intermediary class_276); its textures come from the stand-in device,
// which draws nothing.
package net.minecraft;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

public class class_276 {
    public int field_1482;
    public int field_1481;
    private final GpuTextureView colour;
    private final GpuTextureView depth;

    /** Host side: the main framebuffer of the given size. */
    public class_276(int width, int height) {
        field_1482 = width;
        field_1481 = height;
        GpuDevice device = RenderSystem.getDevice();
        int usage = GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING;
        colour = device.createTextureView(device.createTexture(() -> "Main colour", usage, TextureFormat.RGBA8, width, height, 1, 1));
        depth = device.createTextureView(device.createTexture(() -> "Main depth", usage, TextureFormat.RGBA8, width, height, 1, 1));
    }

    public GpuTextureView method_71639() {
        return colour;
    }

    public GpuTextureView method_71640() {
        return depth;
    }
}
