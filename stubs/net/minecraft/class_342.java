// Stand-in for Minecraft's TextFieldWidget (intermediary class_342); it draws nothing, the host types into it.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> listener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (listener != null) listener.accept(this.text);
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    /** Host side: the player types at the end of the text. */
    public void type(String typed) {
        method_1852(text + typed);
    }

    /** Host side: the text shown. */
    public String text() {
        return text;
    }
}
