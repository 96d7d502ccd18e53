// Stand-in for the game's Blaze3D CommandEncoder; the one implementation here records and draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.OptionalInt;
import java.util.function.Supplier;

public interface CommandEncoder {
    RenderPass createRenderPass(Supplier<String> label, GpuTextureView colour, OptionalInt clearColour);

    void writeToBuffer(GpuBufferSlice target, ByteBuffer data);
}
