// Stand-in for Minecraft's Text (intermediary class_2561); it does no styling, only translation to a plain string.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43471(String key) {
        return new class_5250(key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(key, args);
    }

    static class_5250 method_43473() {
        return new class_5250("", new Object[0]);
    }

    String getString();
}
