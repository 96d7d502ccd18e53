// Stand-in for the game's Blaze3D GpuBufferSlice: a buffer, an offset and a length.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
