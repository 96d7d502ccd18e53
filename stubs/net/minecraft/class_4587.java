// Stand-in for Minecraft's MatrixStack (intermediary class_4587); it has no members here.
package net.minecraft;

public class class_4587 {
}
