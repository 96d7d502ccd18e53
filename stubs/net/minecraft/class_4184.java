// Stand-in for Minecraft's Camera (intermediary class_4184); it follows no entity, the host places it.
package net.minecraft;

public class class_4184 {
    /** Host side: where the camera is and where it looks, in degrees. */
    public float pitch;
    public float yaw;
    public class_243 position = new class_243(0, 0, 0);

    public float method_19329() {
        return pitch;
    }

    public float method_19330() {
        return yaw;
    }

    public class_243 method_71156() {
        return position;
    }
}
