/*
 * Checks what the blur renderer records: the order and pipelines of its three passes, and the
 * values it writes into the shared MotionBlurData buffer at fixed byte offsets, namely settings,
 * the window count, slot weights, the camera move and tracked entities. restart gives every test
 * the same start: an empty scene, the camera at the origin, blur off for one frame and back on,
 * which drops the history, then the empty first frame and one drawn frame. Each blurData call
 * renders one more frame, so it also moves the window on. Config fields set by one test stay set
 * for the tests after it.
 */
package com.raltavio.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RecordingDevice;
import com.raltavio.RaltavioClient;
import com.raltavio.config.RaltavioConfig;

import host.Host;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MotionBlurTest {
    /**
     * This tolerance is for derived floats such as scaled amounts and radii.
     */
    private static final float EPSILON = 1e-4f;
    private static Host host;
    private static RaltavioConfig config;

    @BeforeAll
    static void start() throws Exception {
        // Deleting the file makes startMod load the defaults.
        Files.deleteIfExists(FabricLoader.getInstance().getConfigDir().resolve("raltavio.json"));
        host = new Host();
        Host.startMod();
        config = RaltavioClient.CONFIG;
        // The game has been running a while: the render path is loaded, so frames follow each other fast.
        for (int frame = 0; frame < 20; frame++) host.frame();
    }

    /**
     * Blur switched off for a frame and back on, which drops the history; then the first frame, and the first
     * drawn, which has no earlier blurred frame to blend.
     */
    @BeforeEach
    void restart() {
        host.entities.clear();
        // The origin position is the base that cameraDeltaOfThePreviousFrameIsTheCameraMove
        // measures its move from.
        host.camera.position = new class_243(0, 65, 0);
        config.enabled = false;
        host.frame();
        config.enabled = true;
        assertTrue(host.frame().isEmpty());
        host.frame();
    }

    private static RecordingDevice.Buffer blurData() {
        List<RecordingDevice.Pass> passes = host.frame();
        // Each drawing frame must record exactly three passes before any buffer offset is read.
        assertEquals(3, passes.size());
        return passes.get(0).uniforms.get("MotionBlurData");
    }

    private static class_1297 entity(int id, float width, float height, double x, double y, double z) {
        class_1297 entity = new class_1297(id, width, height);
        entity.x = x;
        entity.y = y;
        entity.z = z;
        host.entities.add(entity);
        return entity;
    }

    @Test
    void theFrameAfterTheFirstDrawsTheThreePassesInOrder() {
        List<RecordingDevice.Pass> passes = host.frame();

        assertEquals(3, passes.size());
        RecordingDevice.Pass entityId = passes.get(0);
        assertEquals("raltavio:pipeline/entity_id", entityId.pipeline.location.toString());
        // The entity-id pass clears its target to 0 before drawing.
        assertEquals(0, entityId.clearColour.getAsInt());
        assertEquals(864, entityId.vertexCount);
        RecordingDevice.Pass blur = passes.get(1);
        assertEquals("raltavio:pipeline/motion_blur", blur.pipeline.location.toString());
        assertTrue(blur.target.texture.label.startsWith("Raltavio ring target"));
        assertEquals(3, blur.vertexCount);
        RecordingDevice.Pass blend = passes.get(2);
        assertEquals("raltavio:pipeline/window_blend", blend.pipeline.location.toString());
        // The last pass draws into the game's main framebuffer target, not into a ring target.
        assertSame(host.client.framebuffer.method_71639(), blend.target);
        assertEquals(3, blend.vertexCount);
        for (RecordingDevice.Pass pass : passes) {
            assertSame(entityId.uniforms.get("MotionBlurData"), pass.uniforms.get("MotionBlurData"));
        }
    }

    @Test
    void settingsAndTheWindowSeenSoFarReachTheBuffer() {
        config.samples = 12;
        config.maxMotion = 0.2f;
        config.skyDepthThreshold = 0.995f;
        config.frameWindowSize = 3;

        RecordingDevice.Buffer data = blurData();
        assertEquals(12f, data.floatAt(68));
        assertEquals(0.2f, data.floatAt(72));
        assertEquals(0.995f, data.floatAt(76));
        // restart has drawn one frame, so this frame shows 2; the next call reaches 3, and the one
        // after stays at the cap of 3.
        assertEquals(2f, data.floatAt(4704));
        blurData();
        assertEquals(3f, blurData().floatAt(4704));
    }

    @Test
    void fpsScalingUsesTheRefreshRateWhenTheLoopRunsFaster() {
        config.blurAmount = 2.0f;
        config.fpsScaling = false;
        assertEquals(2.0f, blurData().floatAt(64));

        config.fpsScaling = true;
        config.fpsScalingReferenceHz = 240f;
        // With scaling on, the amount is multiplied by the Host window's 60 Hz over the 240 Hz
        // reference: 2.0 × 60 / 240 = 0.5.
        assertEquals(2.0f * 60f / 240f, blurData().floatAt(64), EPSILON);
    }

    @Test
    void cameraDeltaOfThePreviousFrameIsTheCameraMove() {
        // The camera moves from (0, 65, 0), so the delta is (10.5, 5.25, -3) at offsets 1392, 1396
        // and 1400.
        host.camera.position = new class_243(10.5, 70.25, -3.0);
        RecordingDevice.Buffer data = blurData();
        assertEquals(10.5f, data.floatAt(1376 + 16), EPSILON);
        assertEquals(5.25f, data.floatAt(1376 + 20), EPSILON);
        assertEquals(-3.0f, data.floatAt(1376 + 24), EPSILON);
    }

    @Test
    void slotWeightsPutTheCurrentFrameFirstAndFallBackToEqual() {
        config.frameWindowSize = 4;
        config.weighting = RaltavioConfig.Weighting.ASCENDING;
        blurData();
        blurData();
        RecordingDevice.Buffer data = blurData();
        // After three more frames the window holds 4, and ASCENDING puts 4, 3, 2, 1 in slots 0 to
        // 3, with slot 0 the current frame.
        for (int k = 0; k < 4; k++) assertEquals(4f - k, data.floatAt(4576 + 16 * k));

        config.weighting = RaltavioConfig.Weighting.CUSTOM;
        config.customWeights = "0,0";
        data = blurData();
        // The custom weights sum to zero, so every slot falls back to the equal share 1/4.
        for (int k = 0; k < 4; k++) assertEquals(0.25f, data.floatAt(4576 + 16 * k));
    }

    @Test
    void movingEntitiesReachTheBufferNearestFirstWithTheirMoves() {
        config.maxTrackedEntities = 24;
        config.entityMotionBlur = true;
        // Relative to the eye at (0, 65, 0), near is about 3.2 away and far about 11, which fixes
        // near as slot 0.
        class_1297 far = entity(9, 1.0f, 1.0f, -5, 64, 10);
        class_1297 near = entity(7, 0.6f, 1.8f, 1, 64, 3);
        host.frame();
        near.x += 0.5;
        far.z -= 1.0;

        RecordingDevice.Buffer data = blurData();
        assertEquals(2f, data.floatAt(80));
        // Each centre is the offset from the eye plus half the height on y (near: 64 − 65 + 0.9),
        // and each radius is the larger half-extent × 1.15 plus a term that matches 0.15 × this
        // frame's move (0.5 for near, 1.0 for far).
        float[] nearCentre = {1.5f, -1f + 0.9f, 3f, 0.9f * 1.15f + 0.075f};
        float[] farCentre = {-5f, -0.5f, 9f, 0.5f * 1.15f + 0.15f};
        for (int c = 0; c < 4; c++) {
            assertEquals(nearCentre[c], data.floatAt(96 + 4 * c), EPSILON);
            assertEquals(farCentre[c], data.floatAt(96 + 16 + 4 * c), EPSILON);
        }
        // The array at 480 uses the half width instead: 0.3 for near and 0.5 for far, with the
        // same added terms.
        assertEquals(0.3f * 1.15f + 0.075f, data.floatAt(480), EPSILON);
        assertEquals(0.5f * 1.15f + 0.15f, data.floatAt(480 + 16), EPSILON);
        // The previous-move array begins after a 24-slot block at 1504 (24 × 16 bytes); its w of 1
        // marks an entity seen in the frame before.
        int previous = 1504 + 24 * 16;
        float[] nearMove = {0.5f, 0f, 0f, 1f};
        float[] farMove = {0f, 0f, -1f, 1f};
        for (int c = 0; c < 4; c++) {
            assertEquals(nearMove[c], data.floatAt(previous + 4 * c), EPSILON);
            assertEquals(farMove[c], data.floatAt(previous + 16 + 4 * c), EPSILON);
        }

        // The new entity at z 30 is farthest, so it takes slot 2, and its w is 0 because it has no
        // earlier frame; near keeps w 1, and the third slot of the block at 1504 reads 1 in w.
        entity(11, 0.5f, 0.5f, 0, 64, 30);
        data = blurData();
        assertEquals(3f, data.floatAt(80));
        assertEquals(1f, data.floatAt(previous + 12));
        assertEquals(0f, data.floatAt(previous + 32 + 12));
        assertEquals(1f, data.floatAt(1504 + 32 + 12));
    }

    @Test
    void onlyTheNearestAreKeptAndNoneWithEntityBlurOff() {
        entity(9, 1.0f, 1.0f, -5, 64, 10);
        entity(7, 0.6f, 1.8f, 1, 64, 3);
        config.entityMotionBlur = true;
        config.maxTrackedEntities = 1;
        RecordingDevice.Buffer data = blurData();
        // With a limit of 1, only near is kept, and its x of 1 is at offset 96.
        assertEquals(1f, data.floatAt(80));
        assertEquals(1f, data.floatAt(96), EPSILON);

        config.maxTrackedEntities = 24;
        config.entityMotionBlur = false;
        // With entity blur off, the count is 0 even though both entities are in the scene.
        assertEquals(0f, blurData().floatAt(80));
    }
}
