/*
 * Loads the config, registers an unbound toggle key polled at the end of each client tick, and
 * runs motion-blur capture and blending from two world render callbacks. Before entities draw, the
 * camera's rotation-projection matrix, its inverse, its position and a timestamp are written into
 * current. After they draw, those values and the entity snapshot go to history, and once two
 * frames are stored MotionBlurRenderer runs. Turning the effect off resets every history.
 */
package com.raltavio;

import com.raltavio.config.RaltavioConfig;
import com.raltavio.mixin.GameRendererFovAccessor;
import com.raltavio.render.EntityMotionTracker;
import com.raltavio.render.FrameData;
import com.raltavio.render.FrameHistory;
import com.raltavio.render.MotionBlurRenderer;

import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_4184;

import org.joml.Matrix4f;

public class RaltavioClient implements ClientModInitializer {

    public static RaltavioConfig CONFIG;

    private static class_304 toggleKey;

    private final FrameData   current = new FrameData();
    private final FrameHistory history = new FrameHistory();

    @Override
    public void onInitializeClient() {
        CONFIG = RaltavioConfig.load();

        // Unbound by default (-1 = unknown key)
        toggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.raltavio.toggle",
                class_3675.class_307.field_1668,
                -1,
                class_304.class_11900.method_74698(class_2960.method_60655(Raltavio.MOD_ID, "category"))));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops while method_1436 reports true, flipping and saving once per iteration, so two
            // reports in one tick cancel out.
            while (toggleKey.method_1436()) {
                CONFIG.enabled = !CONFIG.enabled;
                CONFIG.save();
                if (client.field_1724 != null) {
                    class_2561 message = class_2561.method_43471(CONFIG.enabled
                            ? "message.raltavio.enabled"
                            : "message.raltavio.disabled");
                    client.field_1724.method_7353(message, true);
                }
            }
        });

        WorldRenderEvents.BEFORE_ENTITIES.register(this::onWorldRenderStart);
        WorldRenderEvents.AFTER_ENTITIES.register(this::onWorldRenderEnd);
    }

    private void onWorldRenderStart(WorldRenderContext context) {
        // Disabling clears the valid flag and all three histories, so no frame from before the
        // pause is blended later.
        if (!CONFIG.enabled) {
            current.valid = false;
            EntityMotionTracker.reset();
            history.reset();
            MotionBlurRenderer.resetHistory();
            return;
        }

        class_310 client = class_310.method_1551();
        class_4184 camera = client.field_1773.method_19418();
        float tickDeltaForFov = client.method_61966().method_60637(true);
        // Interpolated FOV multiplier (sprint, effects) applied on top of the configured FOV
        GameRendererFovAccessor fovAccessor = (GameRendererFovAccessor) client.field_1773;
        float fovMultiplier = class_3532.method_16439(
                tickDeltaForFov,
                fovAccessor.raltavio$getLastFovMultiplier(),
                fovAccessor.raltavio$getFovMultiplier());
        float baseFov = client.field_1690.method_41808().method_41753();
        // A base of 70 with a multiplier of 1.1 gives 77, which is passed to method_22973 to build
        // the projection.
        float realFov = baseFov * fovMultiplier;

        Matrix4f projection = new Matrix4f(client.field_1773.method_22973(realFov));

        // This matrix holds rotation only, since the camera position is kept separately; both
        // camera angles are converted from degrees, and the second is offset by 180.
        Matrix4f rotation = new Matrix4f()
                .rotationX((float) Math.toRadians(camera.method_19329()))
                .rotateY((float) Math.toRadians(camera.method_19330() + 180.0f));

        // JOML mul and invert change the receiver, so projection and rotProj are copied first to
        // keep each source intact.
        Matrix4f rotProj = new Matrix4f(projection).mul(rotation);

        EntityMotionTracker.beginFrame();
        current.rotProj.set(rotProj);
        current.invRotProj.set(new Matrix4f(rotProj).invert());
        current.camX = camera.method_71156().field_1352;
        current.camY = camera.method_71156().field_1351;
        current.camZ = camera.method_71156().field_1350;
        current.timestampNanos = System.nanoTime();
        current.valid = true;
    }

    private void onWorldRenderEnd(WorldRenderContext context) {
        // Skips everything while disabled or before onWorldRenderStart has ever filled current.
        if (!CONFIG.enabled || !current.valid) return;

        history.push(current.rotProj, current.camX, current.camY, current.camZ,
                current.timestampNanos, EntityMotionTracker.currentSnapshot());

        // With fewer than two stored frames there is nothing to blend against, so the frame is
        // only recorded.
        if (history.availableCount() < 2) return;

        // Entity samples are capped at maxTrackedEntities, which is 0 to 24 after clamping; with
        // entity blur off an empty list is passed instead of null.
        List<EntityMotionTracker.EntitySample> entitySamples = CONFIG.entityMotionBlur
                ? EntityMotionTracker.buildCurrentEntityList(CONFIG.maxTrackedEntities, history)
                : Collections.emptyList();
        MotionBlurRenderer.render(current, history, CONFIG, entitySamples);
    }
}
