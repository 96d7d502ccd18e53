package com.raltavio.render;

import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;

/**
 * Ring buffer of past camera state (rotProj + camera position) and per-entity
 * world-frame snapshots.
 *
 * Each Slot also stores per-entity world-space positions derived from the
 * camera-relative positions: worldPos = camPos + camRel + (0, height*0.5, 0).
 */
public final class FrameHistory {

    /**
     * Lags 0 through 7 can be read; older frames are overwritten.
     */
    public static final int MAX_SLOTS = 8;

    /** One frame's snapshot. All fields are valid only if {@link #valid} is true. */
    public static final class Slot {
        public final Matrix4f rotProj = new Matrix4f();
        public double camX;
        public double camY;
        public double camZ;
        public long   timestampNanos;
        public boolean valid = false;
        /**
         * The map is reused and is cleared whenever its slot is overwritten.
         */
        public final Map<Integer, double[]> entityWorldPos = new HashMap<>();
    }

    private final Slot[] slots = new Slot[MAX_SLOTS];
    private int writeIndex = 0;   // next slot to overwrite
    private int filledCount = 0;  // how many slots have been written since the last reset

    public FrameHistory() {
        for (int i = 0; i < MAX_SLOTS; i++) slots[i] = new Slot();
    }

    /** Drop all stored frames. */
    public void reset() {
        for (Slot s : slots) {
            // Matrices and positions are left in place; at() relies on filledCount, which becomes
            // 0.
            s.valid = false;
            s.entityWorldPos.clear();
        }
        writeIndex = 0;
        filledCount = 0;
    }

    /** Snapshot the current camera state into the next ring slot. */
    public void push(Matrix4f rotProj, double camX, double camY, double camZ, long timestampNanos,
                     Map<Integer, float[]> entityCameraRelative) {
        // Once all slots are full, this overwrites the oldest slot. rotProj is copied by value, so
        // the caller may reuse its matrix.
        Slot s = slots[writeIndex];
        s.rotProj.set(rotProj);
        s.camX = camX; s.camY = camY; s.camZ = camZ;
        s.timestampNanos = timestampNanos;
        s.valid = true;

        s.entityWorldPos.clear();
        for (Map.Entry<Integer, float[]> e : entityCameraRelative.entrySet()) {
            float[] v = e.getValue();
            // v = [rx, ry=lowestY, rz, w, h]
            // worldPos = camPos + camRel.xz + (0, h*0.5) on y (centre y)
            double wx = camX + v[0];
            // For example, camY 70, v[1] -6 and height 1.8 give wy 64.9, the entity's vertical
            // centre.
            double wy = camY + v[1] + v[4] * 0.5;
            double wz = camZ + v[2];
            s.entityWorldPos.put(e.getKey(), new double[]{ wx, wy, wz });
        }

        // After 8 pushes writeIndex wraps to 0, and filledCount stays at 8.
        writeIndex = (writeIndex + 1) % MAX_SLOTS;
        filledCount = Math.min(filledCount + 1, MAX_SLOTS);
    }

    /**
     * Return the slot at lag N (0 = most recent, 1 = previous, ...).
     * Null if N is negative or fewer than N+1 frames have been pushed.
     */
    public Slot at(int lag) {
        if (lag < 0 || lag >= filledCount) return null;
        // Java's % can return a negative value, so MAX_SLOTS is added and % is applied again. For
        // example, writeIndex 0 and lag 1 give -2 → 6.
        int idx = ((writeIndex - 1 - lag) % MAX_SLOTS + MAX_SLOTS) % MAX_SLOTS;
        return slots[idx];
    }

    /** Number of slots available right now (≤ MAX_SLOTS). */
    public int availableCount() { return filledCount; }
}
