// Stand-in for Minecraft's Element (intermediary class_364); it takes no input.
package net.minecraft;

public interface class_364 {
}
