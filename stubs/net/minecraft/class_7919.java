// Stand-in for Minecraft's Tooltip (intermediary class_7919); it only holds its text.
package net.minecraft;

public class class_7919 {
    /** Host side: the tooltip's text. */
    public final class_2561 text;

    private class_7919(class_2561 text) {
        this.text = text;
    }

    public static class_7919 method_47407(class_2561 text) {
        return new class_7919(text);
    }
}
