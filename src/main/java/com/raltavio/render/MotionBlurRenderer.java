/*
 * Renders motion blur in three GPU passes per frame: an entity ID map built from scene depth, a
 * per-frame blur of the main target into one slot of an eight-slot texture ring, and a composite
 * of the most recent ring slots back over the main target. render drives the whole sequence. It
 * lazily builds pipelines, samplers and the uniform buffer, recreates the ring and ID textures
 * when the target size changes, and then packs one shared uniform block that all three passes
 * read. That block carries blur settings, up to 24 entity boxes, per-slot reprojection matrices,
 * camera and entity displacements, and blend weights. All state is static, so the ring position,
 * fill count and FPS-tracking fields persist across frames until resetHistory or a resize clears
 * them.
 */
package com.raltavio.render;

import com.raltavio.Raltavio;
import com.raltavio.config.RaltavioConfig;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.class_10789;
import net.minecraft.class_12137;
import net.minecraft.class_276;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;

/**
 * Owns the GPU pipelines, the uniform buffer and the per-slot ring of accumulated blur textures.
 *
 * Each frame renders the current scene into a private ring slot, and the slots of the user-chosen
 * frame window are then composited (spatial reprojection + weighting + resolve) into the main target.
 */
public final class MotionBlurRenderer {
    /**
     * Caps the entities packed per frame. The centre/radius and half-width arrays each take 24
     * vec4s and the entity-delta array takes 8 × 24, so the byte offsets below and the shader
     * layout depend on this value.
     */
    public static final int MAX_ENTITIES = 24;
    /**
     * Sets both the ring size and the largest blend window. It fixes the eight Ring samplers, the
     * eight per-slot matrices, deltas and weights, and the modulo used to walk the ring.
     */
    public static final int MAX_WINDOW = 8;

    /**
     * These are byte offsets into the single MotionBlurData block. Bytes 0 to 63 hold the inverse
     * matrix written at offset 0 in updateUniformBuffer, so the first vec4 starts at 64.
     */
    private static final int OFFSET_PARAMS = 64;      // BlurParams vec4 (amount, samples, maxMotion, skyDepthThreshold)
    private static final int OFFSET_ENTITY_PARAMS = 80; // EntityParams vec4 (x = entity count)
    private static final int OFFSET_ENTITY_CENTER_RADIUS = 96; // MAX_ENTITIES × vec4
    /**
     * Each region starts where the previous one ends: 96 + 24 × 16 = 480, and 480 + 24 × 16 = 864
     * for the per-slot matrices.
     */
    private static final int OFFSET_ENTITY_HALF_WIDTH = 480; // MAX_ENTITIES × vec4 (x = half width, yzw unused)

    // Reprojection data indexed by window position (0 = current frame).
    private static final int OFFSET_ROT_PROJ_SLOT = 864;   // MAX_WINDOW × mat4 = 512 bytes
    private static final int OFFSET_CAMERA_DELTA = 1376;   // 8 vec4 (xyz)
    /**
     * 1376 + 8 × 16 = 1504, and the 192 entries are 8 slots × 24 entities, so this region ends at
     * 1504 + 192 × 16 = 4576.
     */
    private static final int OFFSET_ENTITY_DELTA = 1504;   // 192 vec4 (indexed [slot * 24 + entity])
    private static final int OFFSET_SLOT_WEIGHT = 4576;    // 8 vec4 (x = weight)
    private static final int OFFSET_WINDOW_PARAMS = 4704;  // WindowParams vec4 (x=windowFrames, y=subframes, z/w = sharpen/contrast)
    /**
     * This is 4704 plus 16 bytes for the final vec4. UNIFORM_SCRATCH and the GPU buffer are both
     * sized from it, so every absolute put must stay below it.
     */
    private static final int UNIFORM_BUFFER_SIZE = 4720;   // bytes

    /**
     * Set by ensureInit on its first call, so pipelines, samplers and the uniform buffer are built
     * once.
     */
    private static boolean initialized = false;

    private static RenderPipeline blurPipeline;
    private static RenderPipeline windowBlendPipeline;
    private static RenderPipeline entityIdPipeline;
    private static class_12137 pointSampler;
    private static class_12137 linearSampler;
    private static GpuBuffer uniformBuffer;
    /**
     * Direct buffer reused every frame for the whole block. All writes use absolute offsets, so
     * its position stays at 0 until the upload.
     */
    private static final ByteBuffer UNIFORM_SCRATCH = BufferUtils.createByteBuffer(UNIFORM_BUFFER_SIZE);

    /**
     * Ring slot i pairs ringTexture[i] with ringView[i]; ensureTargets creates and closes both
     * together.
     */
    private static final GpuTexture[] ringTexture = new GpuTexture[MAX_WINDOW];
    private static final GpuTextureView[] ringView = new GpuTextureView[MAX_WINDOW];
    /** Index of the next ring slot to write this frame. */
    private static int ringWriteIndex = 0;
    /** Ring slots written since the targets were created or the history was reset. */
    private static int ringFilledCount = 0;
    /**
     * Written by pass 0 and sampled by passes 1 and 2, and recreated together with the ring on
     * resize.
     */
    private static GpuTexture entityIdTexture;
    private static GpuTextureView entityIdView;
    /**
     * The size the current targets were created for; any change triggers recreation in
     * ensureTargets.
     */
    private static int targetWidth = -1;
    private static int targetHeight = -1;

    /** Smoothed instantaneous FPS, used as the baseline for fps-scaling. */
    private static float smoothedFps = -1f;
    /**
     * Exponential smoothing factor: each new sample moves smoothedFps 8% of the way toward it, so
     * a smoothed 50 with a sample of 60 becomes 50.8.
     */
    private static final float FPS_SMOOTHING = 0.08f;

    private static final long SECOND_BUCKET_NANOS = 1_000_000_000L;
    /**
     * Minimum gap between updates of steppedFps once the first step has happened.
     */
    private static final long STEP_INTERVAL_NANOS = 10_000_000_000L; // 10 seconds

    private static int secondBucketFrames = 0;
    /**
     * -1 means no bucket is open, and the next advanceSecondBucket call opens one.
     */
    private static long secondBucketStartNanos = -1L;
    /**
     * Frames per second averaged over the last completed bucket of at least one second; it stays
     * -1 until a bucket completes.
     */
    private static float lastSecondMeanFps = -1f;

    /** Held FPS value used for scaling between steps while below the refresh rate. */
    private static float steppedFps = -1f;
    /**
     * Stays -1 until maybeStepFps first copies a completed one-second mean into steppedFps.
     */
    private static long lastStepNanos = -1L;

    private static final float MIN_FPS_SCALE = 0.1f;
    /**
     * Bounds on the ratio of effective FPS to the reference rate, which keep the blur amount
     * between 0.1× and 4× the configured value.
     */
    private static final float MAX_FPS_SCALE = 4.0f;

    private MotionBlurRenderer() {
    }

    /** Clear all accumulation history. */
    public static void resetHistory() {
        // Only indices and FPS state are cleared. Ring texture contents remain until overwritten,
        // and the window leaves out those not yet overwritten.
        ringWriteIndex = 0;
        ringFilledCount = 0;
        // Clearing the FPS state restarts the smoothing, the one-second bucket and the ten-second
        // hold. Until a new second completes, the next frames fall back to smoothedFps or the
        // refresh rate.
        smoothedFps = -1f;
        secondBucketFrames = 0;
        secondBucketStartNanos = -1L;
        lastSecondMeanFps = -1f;
        steppedFps = -1f;
        lastStepNanos = -1L;
    }

    /**
     * Effective blur amount for this frame.
     *
     * <p>With fps scaling on, the blur amount is scaled by the effective FPS relative to the configured
     * reference rate, clamped. Above the display refresh rate the refresh rate is used; below it, the mean FPS
     * of the last full second is held and refreshed at most every ten seconds.
     */
    private static float applyFpsScaling(RaltavioConfig config, FrameData current, FrameHistory history) {
        // Without scaling, the configured amount passes through unchanged and none of the FPS
        // state is updated.
        if (!config.fpsScaling) {
            return config.blurAmount;
        }

        // The previous history entry supplies the frame interval; with no previous entry there is
        // nothing to measure, and the unscaled amount is returned.
        FrameHistory.Slot previous = history.at(1);
        if (previous == null) {
            return config.blurAmount;
        }

        long now = current.timestampNanos;
        long deltaNanos = now - previous.timestampNanos;
        // A zero or negative interval is skipped, so it can neither divide by zero nor feed a
        // negative rate into the smoothing and the bucket.
        if (deltaNanos > 0L) {
            // A gap of 16,666,667 ns gives about 60 fps. The first sample seeds smoothedFps
            // directly instead of blending.
            float instantaneousFps = 1_000_000_000f / deltaNanos;
            smoothedFps = smoothedFps < 0f
                    ? instantaneousFps
                    : smoothedFps + FPS_SMOOTHING * (instantaneousFps - smoothedFps);
            advanceSecondBucket(now);
        }

        // A non-positive or unavailable refresh rate falls back to the configured reference rate.
        // In that case the scale is exactly 1 whenever the smoothed rate exceeds the reference.
        int refreshRate = class_310.method_1551().method_22683() != null
                ? class_310.method_1551().method_22683().method_22092()
                : 0;
        float refreshRateHz = refreshRate > 0 ? refreshRate : config.fpsScalingReferenceHz;

        float effectiveFps;
        // Running faster than the display caps effective FPS at the refresh rate. For example, 144
        // fps on a 60 Hz display with a 60 Hz reference gives a scale of 1.
        if (smoothedFps > refreshRateHz) {
            effectiveFps = refreshRateHz;
        } else {
            // Below the refresh rate, the held per-second mean is preferred, then the smoothed
            // value, and the refresh rate only when neither exists yet.
            maybeStepFps(now);
            effectiveFps = steppedFps > 0f
                    ? steppedFps
                    : (smoothedFps > 0f ? smoothedFps : refreshRateHz);
        }

        // A held 30 fps against a 60 Hz reference gives 0.5, so a blur amount of 0.8 becomes 0.4;
        // ratios outside 0.1 to 4 are clamped.
        float scale = clampScale(effectiveFps / config.fpsScalingReferenceHz);
        return config.blurAmount * scale;
    }

    /**
     * Counts frames into a bucket that closes once at least one second has passed. The mean is
     * frames divided by the actual elapsed time, so 61 frames over 1.0167 s gives about 60 fps.
     * The closing frame then starts the next bucket with a count of zero.
     */
    private static void advanceSecondBucket(long now) {
        if (secondBucketStartNanos < 0L) {
            secondBucketStartNanos = now;
            secondBucketFrames = 0;
        }
        secondBucketFrames++;
        long elapsed = now - secondBucketStartNanos;
        if (elapsed >= SECOND_BUCKET_NANOS) {
            lastSecondMeanFps = secondBucketFrames * (1_000_000_000f / elapsed);
            secondBucketStartNanos = now;
            secondBucketFrames = 0;
        }
    }

    /**
     * The first step takes effect as soon as a one-second mean exists. Later steps wait at least
     * ten seconds, so steppedFps holds one value between updates.
     */
    private static void maybeStepFps(long now) {
        if (lastStepNanos < 0L) {
            if (lastSecondMeanFps > 0f) {
                steppedFps = lastSecondMeanFps;
                lastStepNanos = now;
            }
            return;
        }

        if (now - lastStepNanos >= STEP_INTERVAL_NANOS && lastSecondMeanFps > 0f) {
            steppedFps = lastSecondMeanFps;
            lastStepNanos = now;
        }
    }

    private static float clampScale(float scale) {
        return Math.max(MIN_FPS_SCALE, Math.min(MAX_FPS_SCALE, scale));
    }

    /**
     * Call this once per frame: each call advances the ring write index and the FPS state, so
     * extra calls would consume ring slots and distort the measured frame timing.
     */
    public static void render(FrameData current, FrameHistory history, RaltavioConfig config,
                              List<EntityMotionTracker.EntitySample> entities) {
        ensureInit();

        // Width and height come from the target that passes 1 and 2 read and pass 2 overwrites. A
        // non-positive size skips the frame without touching the ring or the FPS state.
        class_310 client = class_310.method_1551();
        class_276 main = client.method_1522();
        int width = main.field_1482;
        int height = main.field_1481;
        if (width <= 0 || height <= 0) {
            return;
        }

        // Must come before the window calculation, because recreating targets resets
        // ringFilledCount to 0.
        ensureTargets(width, height);

        // The configured window is clamped to 1..MAX_WINDOW. The history count and the ring slots
        // written so far plus this frame's lower it further, and windowCount stays at least 1 even
        // with empty history.
        int windowSize = Math.max(1, Math.min(config.frameWindowSize, MAX_WINDOW));
        // With a window of 6, a history count of 10 and 2 filled slots: min(6, 10) = 6, then
        // min(6, 3) = 3 slots blended. The +1 counts the slot that pass 1 is about to write.
        int windowCount = Math.max(1, Math.min(Math.min(windowSize, history.availableCount()), ringFilledCount + 1));
        // Written before any pass is recorded because all three passes bind this buffer. It also
        // takes windowCount, so weights and zeroed slots line up with the ring samplers bound
        // below.
        updateUniformBuffer(current, history, config, entities, windowCount);

        GpuDevice device = RenderSystem.getDevice();
        CommandEncoder encoder = device.createCommandEncoder();
        // Captured before the passes so that all of them refer to the slot this frame writes; the
        // index only advances after pass 2.
        int thisFrameIndex = ringWriteIndex;

        // Pass 0: entity ID map from scene depth
        try (RenderPass pass = encoder.createRenderPass(() -> "Raltavio entity id", entityIdView, OptionalInt.of(0))) {
            pass.setPipeline(entityIdPipeline);
            pass.bindTexture("SceneDepthSampler", main.method_71640(), pointSampler);
            pass.setUniform("MotionBlurData", uniformBuffer);
            pass.draw(0, 864);
        }

        // Pass 1: per-frame spatial blur -> current ring slot
        try (RenderPass pass = encoder.createRenderPass(() -> "Raltavio motion blur", ringView[thisFrameIndex], OptionalInt.empty())) {
            pass.setPipeline(blurPipeline);
            pass.bindTexture("InSampler", main.method_71639(), linearSampler);
            pass.bindTexture("InDepthSampler", main.method_71640(), pointSampler);
            pass.bindTexture("EntityIdSampler", entityIdView, pointSampler);
            pass.setUniform("MotionBlurData", uniformBuffer);
            pass.draw(0, 3);
        }

        // Pass 2: composite the history window -> main (full overwrite)
        try (RenderPass pass = encoder.createRenderPass(() -> "Raltavio window blend", main.method_71639(), OptionalInt.empty())) {
            pass.setPipeline(windowBlendPipeline);
            pass.bindTexture("InDepthSampler", main.method_71640(), pointSampler);
            pass.bindTexture("EntityIdSampler", entityIdView, pointSampler);
            for (int k = 0; k < MAX_WINDOW; k++) {
                // For disabled slots a valid (but ignored) texture is bound to keep the group layout complete.
                int slot = k < windowCount ? (thisFrameIndex - k + MAX_WINDOW) % MAX_WINDOW : thisFrameIndex;
                pass.bindTexture("Ring" + k + "Sampler", ringView[slot], linearSampler);
            }
            pass.setUniform("MotionBlurData", uniformBuffer);
            pass.draw(0, 3);
        }

        // Advancing after the passes makes the next frame write the following slot. The fill count
        // saturates at 8 once every slot holds a frame.
        ringWriteIndex = (ringWriteIndex + 1) % MAX_WINDOW;
        ringFilledCount = Math.min(ringFilledCount + 1, MAX_WINDOW);
    }

    /**
     * The flag is set before building, so this body runs at most once. None of the objects built
     * here depend on the target size, so a resize does not rebuild them.
     */
    private static void ensureInit() {
        if (initialized) {
            return;
        }
        initialized = true;

        blurPipeline = RenderPipeline.builder()
                .withLocation(Raltavio.id("pipeline/motion_blur"))
                .withVertexShader(class_2960.method_60655("minecraft", "core/screenquad"))
                .withFragmentShader(Raltavio.id("core/motionblur"))
                .withSampler("InSampler")
                .withSampler("InDepthSampler")
                .withSampler("EntityIdSampler")
                .withUniform("MotionBlurData", class_10789.field_60031)
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withCull(false)
                .withoutBlend()
                .withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379)
                .build();

        // Declares Ring0Sampler through Ring7Sampler in the loop below, which is why render binds
        // a texture to all eight names every frame.
        RenderPipeline.Builder windowBlendBuilder = RenderPipeline.builder()
                .withLocation(Raltavio.id("pipeline/window_blend"))
                .withVertexShader(class_2960.method_60655("minecraft", "core/screenquad"))
                .withFragmentShader(Raltavio.id("core/windowblend"))
                .withSampler("InDepthSampler")
                .withSampler("EntityIdSampler")
                .withUniform("MotionBlurData", class_10789.field_60031)
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withCull(false)
                .withoutBlend()
                .withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379);
        for (int k = 0; k < MAX_WINDOW; k++) {
            windowBlendBuilder.withSampler("Ring" + k + "Sampler");
        }
        windowBlendPipeline = windowBlendBuilder.build();

        entityIdPipeline = RenderPipeline.builder()
                .withLocation(Raltavio.id("pipeline/entity_id"))
                .withVertexShader(Raltavio.id("core/entityid"))
                .withFragmentShader(Raltavio.id("core/entityid"))
                .withSampler("SceneDepthSampler")
                .withUniform("MotionBlurData", class_10789.field_60031)
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withCull(false)
                .withoutBlend()
                .withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379)
                .build();

        GpuDevice device = RenderSystem.getDevice();
        // Nearest filtering reads depth and entity IDs without interpolating between texels; the
        // linear sampler is used for colour reads from the main target and the ring.
        pointSampler = device.createSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, FilterMode.NEAREST, FilterMode.NEAREST, 1, OptionalDouble.empty());
        linearSampler = device.createSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, FilterMode.LINEAR, FilterMode.LINEAR, 1, OptionalDouble.empty());

        // COPY_DST allows updateUniformBuffer to upload the scratch bytes into this buffer each
        // frame.
        uniformBuffer = device.createBuffer(() -> "Raltavio uniforms", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, UNIFORM_BUFFER_SIZE);
    }

    /**
     * Keeps the existing targets unless none exist yet or the size has changed.
     */
    private static void ensureTargets(int width, int height) {
        if (ringTexture[0] != null && targetWidth == width && targetHeight == height) {
            return;
        }

        GpuDevice device = RenderSystem.getDevice();

        // Views are closed before their textures. All eight slots are created together, so a
        // non-null slot 0 stands for the whole ring.
        if (ringTexture[0] != null) {
            for (int i = 0; i < MAX_WINDOW; i++) {
                ringView[i].close();
                ringTexture[i].close();
            }
        }
        if (entityIdTexture != null) {
            entityIdView.close();
            entityIdTexture.close();
        }

        targetWidth = width;
        targetHeight = height;

        // Every target is both rendered into and sampled, hence both usage flags; the ring and the
        // ID map share the RGBA8 format.
        int usage = GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING;
        for (int i = 0; i < MAX_WINDOW; i++) {
            int index = i;
            ringTexture[i] = device.createTexture(() -> "Raltavio ring target " + index, usage, TextureFormat.RGBA8, width, height, 1, 1);
            ringView[i] = device.createTextureView(ringTexture[i]);
        }
        entityIdTexture = device.createTexture(() -> "Raltavio entity id target", usage, TextureFormat.RGBA8, width, height, 1, 1);
        entityIdView = device.createTextureView(entityIdTexture);

        // Fresh targets: restart the ring from slot 0, with no slot written yet.
        ringWriteIndex = 0;
        ringFilledCount = 0;
    }

    /**
     * Packs the whole block into UNIFORM_SCRATCH with absolute puts and uploads it in one write.
     * Every region is rewritten on each call, including unused entity and slot entries, so no
     * values carry over from a frame with more entities or a larger window.
     */
    private static void updateUniformBuffer(FrameData current, FrameHistory history,
                                            RaltavioConfig config, List<EntityMotionTracker.EntitySample> entities, int windowCount) {
        // MotionBlurData: mat4 InvProjMat (offset 0) + vec4 BlurParams (offset 64)
        current.invRotProj.get(0, UNIFORM_SCRATCH);
        // applyFpsScaling is called only here, so the FPS state advances once per render. The
        // sample count is floored at 1.
        UNIFORM_SCRATCH.putFloat(OFFSET_PARAMS, applyFpsScaling(config, current, history));
        UNIFORM_SCRATCH.putFloat(OFFSET_PARAMS + 4, Math.max(1, config.samples));
        UNIFORM_SCRATCH.putFloat(OFFSET_PARAMS + 8, config.maxMotion);
        UNIFORM_SCRATCH.putFloat(OFFSET_PARAMS + 12, config.skyDepthThreshold);

        int entityCount = Math.min(entities.size(), MAX_ENTITIES);
        // The x component carries the count, and y, z and w carry gamma, the disocclusion
        // threshold and the world blur strength. Entities beyond the first 24 in list order are
        // dropped.
        UNIFORM_SCRATCH.putFloat(OFFSET_ENTITY_PARAMS, entityCount);
        UNIFORM_SCRATCH.putFloat(OFFSET_ENTITY_PARAMS + 4, config.blurGamma);
        UNIFORM_SCRATCH.putFloat(OFFSET_ENTITY_PARAMS + 8, config.disocclusionThreshold);
        UNIFORM_SCRATCH.putFloat(OFFSET_ENTITY_PARAMS + 12, config.worldBlurStrength);
        // Each entity writes its centre and half height into one vec4 and its half width into the
        // x of a second. Indices up to 24 that have no entity are zeroed, so no stale boxes
        // remain.
        for (int i = 0; i < MAX_ENTITIES; i++) {
            int base = OFFSET_ENTITY_CENTER_RADIUS + i * 16;
            int halfWidthBase = OFFSET_ENTITY_HALF_WIDTH + i * 16;
            if (i < entityCount) {
                EntityMotionTracker.EntitySample sample = entities.get(i);
                UNIFORM_SCRATCH.putFloat(base, sample.centerX);
                UNIFORM_SCRATCH.putFloat(base + 4, sample.centerY);
                UNIFORM_SCRATCH.putFloat(base + 8, sample.centerZ);
                UNIFORM_SCRATCH.putFloat(base + 12, sample.halfHeight);
                UNIFORM_SCRATCH.putFloat(halfWidthBase, sample.halfWidth);
                UNIFORM_SCRATCH.putFloat(halfWidthBase + 4, 0f);
                UNIFORM_SCRATCH.putFloat(halfWidthBase + 8, 0f);
                UNIFORM_SCRATCH.putFloat(halfWidthBase + 12, 0f);
            } else {
                UNIFORM_SCRATCH.putFloat(base, 0f);
                UNIFORM_SCRATCH.putFloat(base + 4, 0f);
                UNIFORM_SCRATCH.putFloat(base + 8, 0f);
                UNIFORM_SCRATCH.putFloat(base + 12, 0f);
                UNIFORM_SCRATCH.putFloat(halfWidthBase, 0f);
                UNIFORM_SCRATCH.putFloat(halfWidthBase + 4, 0f);
                UNIFORM_SCRATCH.putFloat(halfWidthBase + 8, 0f);
                UNIFORM_SCRATCH.putFloat(halfWidthBase + 12, 0f);
            }
        }

        // Per-slot reprojection data, indexed by window position (0 = current frame).
        float[] weights = computeWeights(config, windowCount);
        for (int k = 0; k < MAX_WINDOW; k++) {
            int rotProjBase = OFFSET_ROT_PROJ_SLOT + k * 64;
            int cameraDeltaBase = OFFSET_CAMERA_DELTA + k * 16;
            int weightBase = OFFSET_SLOT_WEIGHT + k * 16;

            // Slots past the window get an identity matrix, zero camera and entity deltas, and a
            // zero weight.
            if (k >= windowCount) {
                // Beyond the active window (window currently smaller than the buffer): ignore entirely.
                IDENTITY.get(rotProjBase, UNIFORM_SCRATCH);
                UNIFORM_SCRATCH.putFloat(cameraDeltaBase, 0f);
                UNIFORM_SCRATCH.putFloat(cameraDeltaBase + 4, 0f);
                UNIFORM_SCRATCH.putFloat(cameraDeltaBase + 8, 0f);
                UNIFORM_SCRATCH.putFloat(cameraDeltaBase + 12, 0f);
                UNIFORM_SCRATCH.putFloat(weightBase, 0f);
                UNIFORM_SCRATCH.putFloat(weightBase + 4, 0f);
                UNIFORM_SCRATCH.putFloat(weightBase + 8, 0f);
                UNIFORM_SCRATCH.putFloat(weightBase + 12, 0f);
                for (int i = 0; i < MAX_ENTITIES; i++) {
                    int deltaBase = OFFSET_ENTITY_DELTA + (k * MAX_ENTITIES + i) * 16;
                    UNIFORM_SCRATCH.putFloat(deltaBase, 0f);
                    UNIFORM_SCRATCH.putFloat(deltaBase + 4, 0f);
                    UNIFORM_SCRATCH.putFloat(deltaBase + 8, 0f);
                    UNIFORM_SCRATCH.putFloat(deltaBase + 12, 0f);
                }
            } else {
                UNIFORM_SCRATCH.putFloat(weightBase, weights[k]);
                UNIFORM_SCRATCH.putFloat(weightBase + 4, 0f);
                UNIFORM_SCRATCH.putFloat(weightBase + 8, 0f);
                UNIFORM_SCRATCH.putFloat(weightBase + 12, 0f);

                if (k == 0) {
                    // Current frame: no camera delta; entity deltas are zero with w = 1.
                    current.rotProj.get(rotProjBase, UNIFORM_SCRATCH);
                    UNIFORM_SCRATCH.putFloat(cameraDeltaBase, 0f);
                    UNIFORM_SCRATCH.putFloat(cameraDeltaBase + 4, 0f);
                    UNIFORM_SCRATCH.putFloat(cameraDeltaBase + 8, 0f);
                    UNIFORM_SCRATCH.putFloat(cameraDeltaBase + 12, 0f);
                    for (int i = 0; i < MAX_ENTITIES; i++) {
                        // With k = 0 the index k * 24 + i reduces to i. Here w = 1 is set for
                        // every index, including those past entityCount.
                        int deltaBase = OFFSET_ENTITY_DELTA + i * 16;
                        UNIFORM_SCRATCH.putFloat(deltaBase, 0f);
                        UNIFORM_SCRATCH.putFloat(deltaBase + 4, 0f);
                        UNIFORM_SCRATCH.putFloat(deltaBase + 8, 0f);
                        UNIFORM_SCRATCH.putFloat(deltaBase + 12, 1f);
                    }
                } else {
                    // windowCount is capped by history.availableCount(), so k here stays below
                    // that count.
                    FrameHistory.Slot slot = history.at(k);
                    slot.rotProj.get(rotProjBase, UNIFORM_SCRATCH);
                    // Subtracting in double before the float cast keeps precision at large
                    // coordinates, where the positions alone as floats can lose their fractional
                    // part.
                    float dx = (float) (current.camX - slot.camX);
                    float dy = (float) (current.camY - slot.camY);
                    float dz = (float) (current.camZ - slot.camZ);
                    UNIFORM_SCRATCH.putFloat(cameraDeltaBase, dx);
                    UNIFORM_SCRATCH.putFloat(cameraDeltaBase + 4, dy);
                    UNIFORM_SCRATCH.putFloat(cameraDeltaBase + 8, dz);
                    UNIFORM_SCRATCH.putFloat(cameraDeltaBase + 12, 0f);

                    // Entity deltas: from the slot's stored absolute world position to the entity's
                    // CURRENT absolute world position. Camera-independent by design.
                    for (int i = 0; i < MAX_ENTITIES; i++) {
                        int deltaBase = OFFSET_ENTITY_DELTA + (k * MAX_ENTITIES + i) * 16;
                        if (i < entityCount) {
                            EntityMotionTracker.EntitySample sample = entities.get(i);
                            // Looked up by entity id. An entity absent from that slot falls
                            // through to a zeroed entry with w = 0, which distinguishes it from a
                            // measured delta, where w = 1.
                            double[] slotWorld = slot.entityWorldPos.get(sample.id);
                            if (slotWorld != null) {
                                // The sample centre is stored relative to the camera, so adding
                                // the current camera position gives an absolute position that can
                                // be compared with the stored one.
                                double curWorldX = current.camX + sample.centerX;
                                double curWorldY = current.camY + sample.centerY;
                                double curWorldZ = current.camZ + sample.centerZ;
                                UNIFORM_SCRATCH.putFloat(deltaBase, (float) (curWorldX - slotWorld[0]));
                                UNIFORM_SCRATCH.putFloat(deltaBase + 4, (float) (curWorldY - slotWorld[1]));
                                UNIFORM_SCRATCH.putFloat(deltaBase + 8, (float) (curWorldZ - slotWorld[2]));
                                UNIFORM_SCRATCH.putFloat(deltaBase + 12, 1f);
                                continue;
                            }
                        }
                        UNIFORM_SCRATCH.putFloat(deltaBase, 0f);
                        UNIFORM_SCRATCH.putFloat(deltaBase + 4, 0f);
                        UNIFORM_SCRATCH.putFloat(deltaBase + 8, 0f);
                        UNIFORM_SCRATCH.putFloat(deltaBase + 12, 0f);
                    }
                }
            }
        }

        // WindowParams
        UNIFORM_SCRATCH.putFloat(OFFSET_WINDOW_PARAMS, windowCount);
        UNIFORM_SCRATCH.putFloat(OFFSET_WINDOW_PARAMS + 4, config.subframeSamples);
        UNIFORM_SCRATCH.putFloat(OFFSET_WINDOW_PARAMS + 8, config.postSharpen);
        UNIFORM_SCRATCH.putFloat(OFFSET_WINDOW_PARAMS + 12, config.postContrast);

        // Absolute puts leave the position at 0 and the limit at capacity. rewind makes the upload
        // start at byte 0 and cover all 4720 bytes.
        UNIFORM_SCRATCH.rewind();
        // The upload goes through its own command encoder, and render calls this before recording
        // any of its passes.
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(uniformBuffer.slice(), UNIFORM_SCRATCH);
    }

    /**
     * JOML's no-argument constructor yields the identity matrix. This instance is shared and only
     * read through get, so it must not be mutated.
     */
    private static final Matrix4f IDENTITY = new Matrix4f();

    /**
     * Per-slot blend weights indexed by window position (slot 0 = current, 1 = previous, ...).
     * Distributions are defined oldest to newest, then reversed so slot 0 = newest.
     */
    private static float[] computeWeights(RaltavioConfig config, int windowCount) {
        // Returns one weight per window position. ASCENDING with 4 frames is 1, 2, 3, 4
        // oldest-first and becomes 4, 3, 2, 1, so the current frame weighs most. The weights are
        // not normalised here; only a total below 1e-6 is replaced by equal weights of 1/n.
        float[] w = new float[windowCount];
        // A single-slot window always gives the current frame weight 1, whatever the weighting
        // mode.
        if (windowCount <= 1) {
            w[0] = 1f;
            return w;
        }

        float[] oldestFirst = oldestFirstWeights(config, windowCount);
        for (int k = 0; k < windowCount; k++) {
            w[k] = oldestFirst[windowCount - 1 - k];
        }

        float sum = 0f;
        for (float v : w) {
            sum += v;
        }
        // Catches modes that can yield all-zero or vanishing weights, such as CUSTOM lists of
        // zeros or a very narrow Gaussian far from every sample point.
        if (sum < 1e-6f) {
            Arrays.fill(w, 1f / windowCount);
        }
        return w;
    }

    /** Raw weights in oldest→newest order (before reversal to slot order). */
    private static float[] oldestFirstWeights(RaltavioConfig config, int frames) {
        // Index 0 is the oldest frame and index frames − 1 is the current one.
        float[] raw = new float[frames];
        switch (config.weighting) {
            case EQUAL -> Arrays.fill(raw, 1f);
            case ASCENDING -> {
                for (int i = 0; i < frames; i++) {
                    raw[i] = i + 1;
                }
            }
            case DESCENDING -> {
                for (int i = 0; i < frames; i++) {
                    raw[i] = frames - i;
                }
            }
            case PYRAMID -> {
                // Peaks at the centre: 5 frames give 1, 2, 3, 2, 1, and 4 frames give 1, 2, 2, 1.
                float half = (frames - 1) / 2f;
                for (int i = 0; i < frames; i++) {
                    raw[i] = half - Math.abs(i - half) + 1f;
                }
            }
            // The mean and standard deviation are measured on a 0 to 1 axis running from oldest to
            // newest.
            case GAUSSIAN -> gaussianInto(raw, frames, config.gaussianMean, config.gaussianStdDev, 0f, 1f);
            case GAUSSIAN_REVERSE -> {
                gaussianInto(raw, frames, config.gaussianMean, config.gaussianStdDev, 0f, 1f);
                // Swaps values from the ends inward; with an odd count the middle value stays in
                // place.
                for (int i = 0; i < frames / 2; i++) {
                    float tmp = raw[i];
                    raw[i] = raw[frames - 1 - i];
                    raw[frames - 1 - i] = tmp;
                }
            }
            // Uses a −1 to 1 axis centred at 0, so the configured mean is ignored and only the
            // width applies.
            case GAUSSIAN_SYM -> gaussianInto(raw, frames, 0f, config.gaussianStdDev, -1f, 1f);
            case VEGAS -> {
                // Even counts give both ends half weight, so 4 frames give 1, 2, 2, 1; odd counts
                // fall back to equal weights.
                if (frames % 2 == 0) {
                    raw[0] = 1f;
                    raw[frames - 1] = 1f;
                    for (int i = 1; i < frames - 1; i++) {
                        raw[i] = 2f;
                    }
                } else {
                    Arrays.fill(raw, 1f);
                }
            }
            case CUSTOM -> {
                float[] custom = config.parseCustomWeights();
                int len = custom.length;
                for (int i = 0; i < frames; i++) {
                    // Stretches the custom list across the window: 3 values over 5 frames give
                    // positions 0, 0.725, 1.45, 2.175, 2.9, which become indices 0, 0, 1, 2, 2.
                    // The 0.1 keeps the last position below len, so truncation lands on len − 1.
                    float idx = frames <= 1 ? 0f : i * (len - 0.1f) / (frames - 1);
                    int index = Math.max(0, Math.min(len - 1, (int) idx));
                    raw[i] = custom[index];
                }
            }
        }
        return raw;
    }

    /** Gaussian curve across [boundLo, boundHi] for each frame index. */
    private static void gaussianInto(float[] raw, int frames, float mean, float stdDev, float boundLo, float boundHi) {
        // The floor on the deviation avoids division by zero when the configured value is 0 or
        // negative.
        float std = Math.max(stdDev, 1.0e-4f);
        for (int i = 0; i < frames; i++) {
            // Points are spread evenly across the bounds: 3 frames on 0 to 1 give 0, 0.5, 1, and
            // with a mean of 0.5 and a deviation of 0.25 the weights come out at about 0.135, 1,
            // 0.135.
            float x = frames <= 1 ? boundLo : boundLo + i * (boundHi - boundLo) / (frames - 1);
            float d = (x - mean) / std;
            raw[i] = (float) Math.exp(-0.5 * d * d);
        }
    }
}
