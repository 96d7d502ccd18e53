// Stand-in for the game's Blaze3D RenderPipeline; it compiles no shader, it keeps what it was built with.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_10789;
import net.minecraft.class_2960;

public class RenderPipeline {
    /** Host side: its location, shaders, samplers and uniforms. */
    public final class_2960 location;
    public final class_2960 vertexShader;
    public final class_2960 fragmentShader;
    public final List<String> samplers;
    public final Map<String, class_10789> uniforms;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.vertexShader = builder.vertexShader;
        this.fragmentShader = builder.fragmentShader;
        this.samplers = List.copyOf(builder.samplers);
        this.uniforms = Map.copyOf(builder.uniforms);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private class_2960 location;
        private class_2960 vertexShader;
        private class_2960 fragmentShader;
        private final List<String> samplers = new ArrayList<>();
        private final Map<String, class_10789> uniforms = new LinkedHashMap<>();

        public Builder withLocation(class_2960 location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(class_2960 shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(class_2960 shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withSampler(String name) {
            samplers.add(name);
            return this;
        }

        public Builder withUniform(String name, class_10789 type) {
            uniforms.put(name, type);
            return this;
        }

        /**
         * In this stub, this method and the next three ignore their arguments, so a built pipeline
         * keeps no depth test, cull, blend or vertex format. The game's builder stores each of
         * them in the pipeline.
         */
        public Builder withDepthTestFunction(DepthTestFunction function) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withoutBlend() {
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) {
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
