// Stand-in for Minecraft's Window (intermediary class_1041); it opens no window, it holds two numbers.
package net.minecraft;

public class class_1041 {
    private final int refreshRate;
    /** Host side: the width that screens are laid out in. */
    public final int scaledWidth;

    public class_1041(int refreshRate, int scaledWidth) {
        this.refreshRate = refreshRate;
        this.scaledWidth = scaledWidth;
    }

    public int method_22092() {
        return refreshRate;
    }
}
