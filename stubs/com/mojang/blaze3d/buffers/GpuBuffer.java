// Stand-in for the game's Blaze3D GpuBuffer; it holds no GPU memory.
package com.mojang.blaze3d.buffers;

public abstract class GpuBuffer {
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_UNIFORM = 128;

    private final long size;

    protected GpuBuffer(int usage, long size) {
        this.size = size;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size);
    }
}
