// Stand-in for Minecraft's ClickableWidget (intermediary class_339); it draws nothing, it keeps its message and tooltip.
package net.minecraft;

public abstract class class_339 implements class_364 {
    private class_2561 message;
    private class_7919 tooltip;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    /** Host side: what the player reads on it and over it. */
    public class_2561 message() {
        return message;
    }

    public class_7919 tooltip() {
        return tooltip;
    }
}
