// Stand-in for Minecraft's TextRenderer (intermediary class_327); it renders no text.
package net.minecraft;

public class class_327 {
}
