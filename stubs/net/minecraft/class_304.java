// Stand-in for Minecraft's KeyBinding (intermediary class_304); it reads no keyboard, the host presses it.
package net.minecraft;

public class class_304 {
    /** Host side: what the binding was created with. */
    public final String translationKey;
    public final int code;
    public final class_11900 category;

    private int pendingPresses;

    public class_304(String key, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = key;
        this.code = code;
        this.category = category;
    }

    /** True once for each press not yet taken. */
    public boolean method_1436() {
        if (pendingPresses == 0) return false;
        pendingPresses--;
        return true;
    }

    /** Host side: the player presses the key. */
    public void press() {
        pendingPresses++;
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
