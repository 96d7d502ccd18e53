// Stand-in for Minecraft's OrderedRenderCommandQueue (intermediary class_11659); it has no members here.
package net.minecraft;

public interface class_11659 {
}
