package com.raltavio.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks every rendered entity's position relative to the camera, frame-to-frame,
 * as {entityId -> (x, y, z, width, height)}.
 */
public final class EntityMotionTracker {

    /** Maps entity id → [x, y, z, width, height] for the most recently rendered frame. Replaced in beginFrame(). */
    private static Map<Integer, float[]> current = new HashMap<>();

    private EntityMotionTracker() {}

    /** Drop the previous frame's data and start clean — call at the start of every frame. */
    public static void beginFrame() {
        // A fresh map rather than clear(), so a map already handed out by currentSnapshot keeps
        // its frame's data. It is presized to last frame's count, with a minimum of 16.
        current = new HashMap<>(Math.max(16, current.size()));
    }

    public static void reset() {
        current = new HashMap<>();
    }

    /** Called from EntityRenderDispatcherMixin. */
    public static void record(int entityId, float x, float y, float z, float width, float height) {
        // If the same id is recorded twice in a frame, the later call wins.
        current.put(entityId, new float[] { x, y, z, width, height });
    }

    public static Map<Integer, float[]> currentSnapshot() {
        // Returns the live map, not a copy, so later record calls in this frame show up in it.
        return current;
    }

    /**
     * Build a distance-sorted entity list, truncated to maxEntities.
     */
    public static List<EntitySample> buildCurrentEntityList(int maxEntities, FrameHistory history) {
        List<EntitySample> samples = new ArrayList<>(current.size());

        FrameHistory.Slot curSlot = history.at(0);
        FrameHistory.Slot prevSlot = history.at(1);

        for (Map.Entry<Integer, float[]> entry : current.entrySet()) {
            int id = entry.getKey();
            float[] cur = entry.getValue();

            // Camera-relative feet position; center is feet + half-height in Y.
            float centerY = cur[1] + cur[4] * 0.5f;
            // Adds a 15% margin to both half-extents. For example, width 0.6 gives halfWidth
            // 0.345.
            float halfWidth = cur[3] * 0.5f * 1.15f;
            float halfHeight = cur[4] * 0.5f * 1.15f;

            // Speed padding needs two pushed frames. Entities missing from the previous slot get
            // no padding.
            if (curSlot != null && prevSlot != null) {
                double[] prevWorld = prevSlot.entityWorldPos.get(id);
                if (prevWorld != null) {
                    // Build the entity's current world-frame position the same
                    // way FrameHistory does for prevWorld, so the two are in
                    // the same coordinate system for differencing.
                    double curWorldX = curSlot.camX + cur[0];
                    // Must match the centre-Y formula in FrameHistory.push, or dy picks up a
                    // constant offset.
                    double curWorldY = curSlot.camY + cur[1] + cur[4] * 0.5;
                    double curWorldZ = curSlot.camZ + cur[2];

                    double dx = curWorldX - prevWorld[0];
                    double dy = curWorldY - prevWorld[1];
                    double dz = curWorldZ - prevWorld[2];
                    float speed = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Grow the box on all axes by an amount scaled with speed,
                    // capped at 0.35.
                    float pad = Math.min(speed * 0.15f, 0.35f);
                    // For example, speed 1.0 gives pad 0.15. Speeds above about 2.33 hit the 0.35
                    // cap.
                    halfWidth += pad;
                    halfHeight += pad;
                }
            }

            samples.add(new EntitySample(id, cur[0], centerY, cur[2], halfWidth, halfHeight));
        }
        // Positions are camera-relative, so the nearest entities come first and truncation keeps
        // the closest.
        samples.sort(Comparator.comparingDouble(EntitySample::squaredDistance));
        if (samples.size() > maxEntities) {
            // subList returns a view of the sorted list. A maxEntities of zero or less gives an
            // empty list.
            samples = samples.subList(0, Math.max(0, maxEntities));
        }
        return samples;
    }

    public static final class EntitySample {
        public final int id;
        public final float centerX;
        public final float centerY;
        public final float centerZ;
        public final float halfWidth;
        public final float halfHeight;

        EntitySample(int id, float centerX, float centerY, float centerZ, float halfWidth, float halfHeight) {
            this.id = id;
            this.centerX = centerX;
            this.centerY = centerY;
            this.centerZ = centerZ;
            this.halfWidth = halfWidth;
            this.halfHeight = halfHeight;
        }

        /**
         * Squared distance from the camera; widening to double before squaring keeps float
         * precision.
         */
        double squaredDistance() {
            return (double) centerX * centerX + (double) centerY * centerY + (double) centerZ * centerZ;
        }
    }
}
