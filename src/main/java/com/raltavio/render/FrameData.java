/*
 * Holds one frame's camera state: a rotProj matrix, its inverse, the camera position, a validity
 * flag and a timestamp.
 */
package com.raltavio.render;

import org.joml.Matrix4f;

/**
 * Per-frame camera snapshot: current rotProj (+ inverse) and camera position.
 */
public class FrameData {
    public final Matrix4f rotProj = new Matrix4f();
    public final Matrix4f invRotProj = new Matrix4f();
    public double camX;
    public double camY;
    public double camZ;
    public boolean valid = false;
    public long timestampNanos;

    /**
     * The matrix fields are final, so set copies values into this instance's own Matrix4f objects
     * and leaves other's matrices unshared.
     */
    public void copyFrom(FrameData other) {
        this.rotProj.set(other.rotProj);
        this.invRotProj.set(other.invRotProj);
        this.camX = other.camX;
        this.camY = other.camY;
        this.camZ = other.camZ;
        this.valid = other.valid;
        this.timestampNanos = other.timestampNanos;
    }
}
