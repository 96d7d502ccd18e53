// Stand-in for Minecraft's CyclingButtonWidget (intermediary class_5676); it draws nothing, the host presses it.
package net.minecraft;

import java.util.List;
import java.util.function.Function;

public class class_5676<T> extends class_339 {
    private final class_2561 label;
    private final Function<T, class_2561> valueToText;
    private final List<T> values;
    private final class_5678<T> callback;
    private T value;

    private class_5676(class_2561 label, Function<T, class_2561> valueToText, List<T> values, T value, class_5678<T> callback) {
        super(0, 0, 0, 0, label);
        this.label = label;
        this.valueToText = valueToText;
        this.values = values;
        this.value = value;
        this.callback = callback;
        showValue();
    }

    public static <T> class_5677<T> method_32606(Function<T, class_2561> valueToText, T initial) {
        return new class_5677<>(valueToText, initial);
    }

    public static class_5677<Boolean> method_32614(boolean initial) {
        return new class_5677<Boolean>(on -> class_2561.method_43471(on ? "ON" : "OFF"), initial).method_32624(true, false);
    }

    /** Host side: the player presses it, which shows the next value and calls the callback. */
    public void press() {
        value = values.get((values.indexOf(value) + 1) % values.size());
        showValue();
        callback.onValueChange(this, value);
    }

    private void showValue() {
        method_25355(class_2561.method_43469("%s: %s", label, valueToText.apply(value)));
    }

    public static class class_5677<T> {
        private final Function<T, class_2561> valueToText;
        private final T initial;
        private List<T> values = List.of();

        class_5677(Function<T, class_2561> valueToText, T initial) {
            this.valueToText = valueToText;
            this.initial = initial;
        }

        @SafeVarargs
        public final class_5677<T> method_32624(T... values) {
            this.values = List.of(values);
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 text, class_5678<T> callback) {
            // The position and size are ignored, so every built button sits at 0,0 with no size,
            // unlike Minecraft's builder, which places the widget at x and y with the given width
            // and height.
            return new class_5676<>(text, valueToText, values, initial, callback);
        }
    }

    public interface class_5678<T> {
        void onValueChange(class_5676<T> button, T value);
    }
}
