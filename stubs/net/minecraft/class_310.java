// Stand-in for Minecraft's MinecraftClient (intermediary class_310). It runs no game: the host sets its parts.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_757 field_1773;
    public class_315 field_1690;

    /** Host side: the parts the game would own. */
    public class_9779 renderTickCounter;
    public class_276 framebuffer;
    public class_1041 window;
    public class_437 currentScreen;
    public final class_327 textRenderer = new class_327();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_9779 method_61966() {
        return renderTickCounter;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_1041 method_22683() {
        return window;
    }

    public void method_1507(class_437 screen) {
        currentScreen = screen;
        if (screen == null) return;
        screen.field_22787 = this;
        screen.field_22789 = window.scaledWidth;
        screen.field_22793 = textRenderer;
        screen.children.clear();
        screen.method_25426();
    }
}
