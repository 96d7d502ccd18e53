// Stand-in for the game's GPU device (host side, not a game type). It draws nothing: it records each render pass
// and keeps the bytes written into each buffer, so that a run can show and a test can check them.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

import net.minecraft.class_12137;

public final class RecordingDevice implements GpuDevice, CommandEncoder {
    /** The passes recorded, oldest first. */
    public final List<Pass> passes = new ArrayList<>();

    @Override
    public CommandEncoder createCommandEncoder() {
        return this;
    }

    @Override
    public class_12137 createSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag, int maxAnisotropy, OptionalDouble maxLod) {
        return new class_12137();
    }

    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new Buffer(usage, size);
    }

    @Override
    public GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        return new Texture(label.get());
    }

    @Override
    public GpuTextureView createTextureView(GpuTexture texture) {
        return new View((Texture) texture);
    }

    /**
     * Unlike the game's encoder, this opens a pass even while another is still open. It records
     * the pass instead of drawing, and it only keeps the clear colour.
     */
    @Override
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colour, OptionalInt clearColour) {
        Pass pass = new Pass(label.get(), (View) colour, clearColour);
        passes.add(pass);
        return pass;
    }

    @Override
    public void writeToBuffer(GpuBufferSlice target, ByteBuffer data) {
        // The duplicate leaves the caller's buffer position unchanged. Every remaining byte lands
        // at the slice offset, with no check against the slice length.
        ByteBuffer source = data.duplicate();
        source.get(((Buffer) target.buffer()).bytes, (int) target.offset(), source.remaining());
    }

    public static final class Buffer extends GpuBuffer {
        public final byte[] bytes;

        Buffer(int usage, long size) {
            super(usage, size);
            this.bytes = new byte[(int) size];
        }

        /** The float at a byte offset, in the order the mod wrote it (the platform's). */
        public float floatAt(int offset) {
            return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).getFloat(offset);
        }
    }

    public static final class Texture extends GpuTexture {
        public final String label;

        Texture(String label) {
            this.label = label;
        }

        @Override
        public void close() {
        }
    }

    public static final class View extends GpuTextureView {
        public final Texture texture;

        View(Texture texture) {
            this.texture = texture;
        }

        @Override
        public void close() {
        }
    }

    public static final class Pass implements RenderPass {
        public final String label;
        public final View target;
        public final OptionalInt clearColour;
        public RenderPipeline pipeline;
        public final Map<String, View> textures = new LinkedHashMap<>();
        public final Map<String, Buffer> uniforms = new LinkedHashMap<>();
        public int vertexCount;

        Pass(String label, View target, OptionalInt clearColour) {
            this.label = label;
            this.target = target;
            this.clearColour = clearColour;
        }

        @Override
        public void setPipeline(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        @Override
        public void bindTexture(String name, GpuTextureView view, class_12137 sampler) {
            textures.put(name, (View) view);
        }

        @Override
        public void setUniform(String block, GpuBuffer buffer) {
            uniforms.put(block, (Buffer) buffer);
        }

        @Override
        public void draw(int first, int count) {
            // Draws only add up the vertex count; nothing is drawn.
            vertexCount += count;
        }

        @Override
        public void close() {
        }
    }
}
