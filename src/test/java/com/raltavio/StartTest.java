/*
 * Checks how the mod starts through Host: the metadata names entrypoint and mixin classes that
 * exist, initialization loads the config and registers one toggle key, and each key press handled
 * at the end of a tick flips, saves and reports the setting. start writes a config with an
 * out-of-range sample count before startMod, so the loaded values show the clamping. All tests
 * share one Host, the static RaltavioClient.CONFIG and the key, so each test sets enabled itself
 * instead of relying on test order.
 */
package com.raltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raltavio.config.RaltavioConfig;
import com.terraformersmc.modmenu.api.ModMenuApi;

import host.Host;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_304;
import net.minecraft.class_5250;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("raltavio.json");
    private static Host host;
    private static class_304 toggleKey;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(FILE.getParent());
        // The value 99 is above the upper bound and loads as 32, while a window size of 3 is in
        // range and is kept.
        Files.writeString(FILE, "{\"samples\": 99, \"frameWindowSize\": 3}");
        host = new Host();
        Host.startMod();
        // Exactly one key is registered (checked below), so index 0 is the toggle key.
        toggleKey = KeyBindingHelper.REGISTERED.get(0);
    }

    @Test
    void entrypointsAndMixinClassesAreWhereTheMetadataNamesThem() throws Exception {
        // loadEntrypoints only builds new instances and does not initialize them again, so the key
        // is not registered a second time.
        Map<String, List<Object>> entrypoints = Host.loadEntrypoints();
        assertInstanceOf(ClientModInitializer.class, entrypoints.get("client").get(0));
        assertInstanceOf(ModMenuApi.class, entrypoints.get("modmenu").get(0));

        JsonObject mixins = new Gson().fromJson(new InputStreamReader(
                StartTest.class.getResourceAsStream("/raltavio.mixins.json"), StandardCharsets.UTF_8), JsonObject.class);
        // Class.forName throws for any listed mixin that does not resolve inside the declared
        // package, which fails the test.
        assertEquals(2, mixins.getAsJsonArray("client").size());
        for (JsonElement name : mixins.getAsJsonArray("client")) {
            Class.forName(mixins.get("package").getAsString() + "." + name.getAsString());
        }
    }

    @Test
    void initializeReadsTheConfigRegistersTheKeyAndHooksTheEvents() {
        assertEquals(32, RaltavioClient.CONFIG.samples);
        assertEquals(3, RaltavioClient.CONFIG.frameWindowSize);

        assertEquals(1, KeyBindingHelper.REGISTERED.size());
        assertEquals("key.raltavio.toggle", toggleKey.translationKey);
        assertEquals(-1, toggleKey.code);
        assertEquals("raltavio:category", toggleKey.category.id().toString());

        // The current value is read here, not assumed, because other tests in this class leave
        // enabled in either state.
        boolean before = RaltavioClient.CONFIG.enabled;
        toggleKey.press();
        host.tick();
        assertEquals(!before, RaltavioClient.CONFIG.enabled);

        RaltavioClient.CONFIG.enabled = true;
        // If the toggle above switched blur back on, that first frame draws nothing, so the second
        // frame is the one expected to record three passes.
        host.frame();
        assertEquals(3, host.frame().size());
    }

    @Test
    void toggleKeyFlipsSavesAndTellsThePlayer() throws Exception {
        RaltavioClient.CONFIG.enabled = true;
        toggleKey.press();
        host.tick();
        assertFalse(RaltavioClient.CONFIG.enabled);
        assertFalse(savedEnabled());
        class_746 player = host.client.field_1724;
        assertEquals("message.raltavio.disabled", ((class_5250) player.lastMessage).key);
        assertTrue(player.lastOverlay);

        toggleKey.press();
        host.tick();
        assertTrue(RaltavioClient.CONFIG.enabled);
        assertEquals("message.raltavio.enabled", ((class_5250) player.lastMessage).key);

        // Each press counts, so two presses before one tick flip enabled twice and leave it true,
        // and the save still runs.
        toggleKey.press();
        toggleKey.press();
        host.tick();
        assertTrue(RaltavioClient.CONFIG.enabled);
        assertTrue(savedEnabled());

        // With no player, the press still flips and saves the setting; the finally block puts the
        // player back so later tests have one.
        host.client.field_1724 = null;
        try {
            toggleKey.press();
            host.tick();
            assertFalse(RaltavioClient.CONFIG.enabled);
            assertFalse(savedEnabled());
        } finally {
            host.client.field_1724 = player;
        }
    }

    /**
     * Reads the file back through Gson rather than the mod's loader, so load does no clamping or
     * fallback here.
     */
    private static boolean savedEnabled() throws Exception {
        return new Gson().fromJson(Files.readString(FILE), RaltavioConfig.class).enabled;
    }
}
