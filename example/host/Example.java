// A short run of the mod with the host's part played by Host: start, a few frames, the toggle key and the
// settings screen. It prints what each step gave. Not part of the mod.
package host;

import com.mojang.blaze3d.systems.RecordingDevice;
import com.raltavio.RaltavioClient;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The Host is built before the mod starts, and its constructor fills in the client fields: the
 * player, the options, the window, the framebuffer, the tick counter and the game renderer.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        // This is the same file RaltavioConfigTest and StartTest use, so deleting it here makes
        // the start take the missing-file path, which RaltavioConfigTest shows writes the
        // defaults.
        Path configFile = FabricLoader.getInstance().getConfigDir().resolve("raltavio.json");
        // A fresh install: no config file yet.
        Files.deleteIfExists(configFile);

        Host host = new Host();
        // startMod builds every entrypoint named in fabric.mod.json, keyed by kind, and runs
        // onInitializeClient on each "client" one, which loads the config and registers the toggle
        // key.
        Map<String, List<Object>> entrypoints = Host.startMod();
        // Only the first object of each kind is printed, and get(0) throws if the metadata lists a
        // kind with no classes.
        entrypoints.forEach((kind, created) -> System.out.println("entrypoint " + kind + ": " + created.get(0).getClass().getName()));
        System.out.println("config written on start: " + Files.exists(configFile));

        // The first argument is a distinct id; the two floats are the sizes MotionBlurTest's
        // entity helper passes as width and height.
        class_1297 zombie = new class_1297(1, 0.6f, 1.95f);
        class_1297 pig = new class_1297(2, 0.9f, 0.9f);
        class_1297 arrow = new class_1297(3, 0.5f, 0.5f);
        host.entities.addAll(List.of(zombie, pig, arrow));
        // After blur is switched on, the first frame draws nothing (MotionBlurTest's restart
        // asserts this), so frame 0 can print 0 passes and skip its buffer readout.
        for (int frame = 0; frame < 4; frame++) {
            // Each frame the camera turns 3 degrees of yaw, dips 1 degree of pitch and slides 0.2
            // along x, so the camera always has some motion to blur.
            host.camera.yaw = 3.0f * frame;
            host.camera.pitch = 10.0f - frame;
            host.camera.position = new class_243(0.2 * frame, 65.0, 0.0);
            // The zombie drifts 0.1 along x per frame, the pig 0.05 toward the camera along z, and
            // the arrow 0.8 along x, which makes it the fastest.
            zombie.x = 2.0 + 0.1 * frame;  zombie.y = 64.0; zombie.z = 5.0;
            pig.x = -3.0;                  pig.y = 64.0;    pig.z = 8.0 - 0.05 * frame;
            arrow.x = 1.0 + 0.8 * frame;   arrow.y = 66.0;  arrow.z = 12.0;
            // setFovMultiplier moves the old value into the "last" field first, so by frame 3 the
            // accessor reads 1.06 now and 1.04 before.
            host.gameRenderer.setFovMultiplier(1.0f + 0.02f * frame);

            // frame slices the device's pass list from its size before the call, so the result
            // holds only this frame's passes.
            List<RecordingDevice.Pass> passes = host.frame();
            System.out.println("frame " + frame + ": " + passes.size() + " passes");
            for (RecordingDevice.Pass pass : passes) {
                System.out.printf("  %-22s pipeline %-28s into %-26s %3d vertices, textures %s%n", pass.label,
                        pass.pipeline.location, pass.target.texture.label, pass.vertexCount, pass.textures.keySet());
            }
            if (passes.isEmpty()) continue;
            // All passes of a frame share one MotionBlurData buffer, as MotionBlurTest asserts, so
            // reading it from the first pass is enough.
            RecordingDevice.Buffer data = passes.get(0).uniforms.get("MotionBlurData");
            // The count at offset 4704 grows by one per drawn frame up to frameWindowSize; the
            // cast turns it into the loop bound for the slot weights.
            int window = (int) data.floatAt(4704);
            StringBuilder weights = new StringBuilder();
            // Slot weights start at 4576 and sit 16 bytes apart, so for k = 2 the read is at 4608.
            for (int k = 0; k < window; k++) weights.append(String.format(" %.3f", data.floatAt(4576 + 16 * k)));
            System.out.printf("  blur amount %.4f, samples %.0f, window frames %d, slot weights%s, entities %.0f%n",
                    data.floatAt(64), data.floatAt(68), window, weights, data.floatAt(80));
        }

        // The player presses the toggle key; the end of the tick takes the press.
        KeyBindingHelper.REGISTERED.get(0).press();
        // The press is only queued until the end-of-tick event runs, and that is where the mod
        // flips enabled, saves, and sends the action-bar message.
        host.tick();
        System.out.println("action bar: " + host.client.field_1724.lastMessage.getString()
                + " (overlay " + host.client.field_1724.lastOverlay + "), enabled " + RaltavioClient.CONFIG.enabled
                + ", saved: " + Files.readString(configFile).contains("\"enabled\": false"));

        // The player opens the settings from Mod Menu over its list, drags the blur amount to half and presses Done.
        class_437 modList = new class_437(class_2561.method_43471("modmenu.title")) {};
        // The mod list is made current first so that the settings screen is built with it as the
        // parent, and Done returns to it.
        host.client.method_1507(modList);
        ModMenuApi modMenu = (ModMenuApi) entrypoints.get("modmenu").get(0);
        host.client.method_1507(modMenu.getModConfigScreenFactory().create(modList));
        // Children are found by their fixed order: index 2 is the blur-amount slider and index 19
        // is Done, the same order ConfigScreenTest relies on.
        class_357 blurAmount = (class_357) host.client.currentScreen.children.get(2);
        // Dragging changes RaltavioClient.CONFIG at once; the file changes only when Done is
        // pressed.
        blurAmount.dragTo(0.5);
        System.out.println("slider: " + blurAmount.message().getString());
        ((class_4185) host.client.currentScreen.children.get(19)).press();
        System.out.println("saved file:\n" + Files.readString(configFile));
        System.out.println("current screen is the mod list: " + (host.client.currentScreen == modList));
    }
}
