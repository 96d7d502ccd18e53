// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746); it only keeps the last message sent to it.
package net.minecraft;

public class class_746 {
    /** Host side: what the player was last sent. */
    public class_2561 lastMessage;
    public boolean lastOverlay;

    public void method_7353(class_2561 message, boolean overlay) {
        lastMessage = message;
        lastOverlay = overlay;
    }
}
