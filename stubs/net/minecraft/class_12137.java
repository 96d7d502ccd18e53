// Stand-in for Minecraft's GpuSampler (intermediary class_12137); it has no members here.
package net.minecraft;

public class class_12137 {
}
