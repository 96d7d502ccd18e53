// Stand-in for Minecraft's GameRenderer (intermediary class_757); it renders nothing, it holds the camera,
// the FOV multipliers and builds the perspective matrix.
package net.minecraft;

import org.joml.Matrix4f;

public class class_757 {
    protected float field_4019 = 1.0f;
    protected float field_3999 = 1.0f;
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() {
        return camera;
    }

    /** The perspective for the main framebuffer's aspect. */
    public Matrix4f method_22973(float fovDegrees) {
        class_276 framebuffer = class_310.method_1551().method_1522();
        float aspect = (float) framebuffer.field_1482 / framebuffer.field_1481;
        return new Matrix4f().perspective((float) Math.toRadians(fovDegrees), aspect, 0.05f, 1024.0f);
    }
}
