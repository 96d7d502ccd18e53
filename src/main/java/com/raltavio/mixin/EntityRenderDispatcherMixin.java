package com.raltavio.mixin;

import com.raltavio.RaltavioClient;
import com.raltavio.render.EntityMotionTracker;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Captures which entity every render state came from, so the entity-motion
 * tracker can key its data by entity id.
 *
 * method_72977 is where both the live entity (entering) and the resulting
 * class_10017 state (returning) are in scope together. We key a global
 * IdentityHashMap on the returned state; method_72976 then consumes it.
 */
@Mixin(class_898.class)
public abstract class EntityRenderDispatcherMixin {

    /** IdentityHashMap so we don't rely on equals() of mutable render-state fields. */
    @Unique
    private static final Map<class_10017, Integer> raltavio$pendingEntityIds = new IdentityHashMap<>();

    /**
     * Runs at RETURN because the state only exists once the method has built it, while the entity
     * parameter is still in scope.
     */
    @Inject(method = "method_72977(Lnet/minecraft/class_1297;F)Lnet/minecraft/class_10017;", at = @At("RETURN"))
    private <E extends class_1297> void raltavio$captureEntityForRenderState(E entity, float tickProgress, CallbackInfoReturnable<class_10017> cir) {
        // With blur off nothing is queued, so the map does not grow while the feature is disabled.
        if (RaltavioClient.CONFIG == null || !RaltavioClient.CONFIG.enabled || !RaltavioClient.CONFIG.entityMotionBlur) {
            return;
        }
        class_10017 state = cir.getReturnValue();
        if (state != null) {
            raltavio$pendingEntityIds.put(state, entity.method_5628());
        }
    }

    @Inject(method = "method_72976(Lnet/minecraft/class_10017;Lnet/minecraft/class_12075;DDDLnet/minecraft/class_4587;Lnet/minecraft/class_11659;)V", at = @At("HEAD"))
    private void raltavio$captureEntityMotion(class_10017 renderState, class_12075 cameraState, double offsetX, double offsetY, double offsetZ, class_4587 matrices, class_11659 queue, CallbackInfo ci) {
        // remove rather than get, so each queued state is used at most once and its entry leaves
        // the map.
        Integer entityId = raltavio$pendingEntityIds.remove(renderState);
        if (entityId == null) return;
        // Config is checked again because it can change between capture and render; the entry was
        // already removed either way.
        if (RaltavioClient.CONFIG == null || !RaltavioClient.CONFIG.enabled || !RaltavioClient.CONFIG.entityMotionBlur) return;
        // The offsets are narrowed to float; the two state fields fill record's width and height
        // slots.
        EntityMotionTracker.record(entityId, (float) offsetX, (float) offsetY, (float) offsetZ,
                renderState.field_53329, renderState.field_53330);
    }
}
