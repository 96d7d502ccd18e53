// Stand-in for Minecraft's CameraRenderState (intermediary class_12075); it has no members here.
package net.minecraft;

public class class_12075 {
}
