/*
 * Drives the Mod Menu settings screen through Host as a player would: it opens the screen over a
 * parent, edits the widgets, and presses Done or Cancel. The tests check that every shown label,
 * tooltip and message resolves to translated text, that edits reach RaltavioClient.CONFIG at once,
 * that Done saves and returns to the parent, and that Cancel restores the held values and writes
 * nothing. The widget positions are fixed: 21 children, with samples at 1, weighting at 4, the
 * weights field at 7, Done at 19 and Cancel at 20. Config state carries from test to test, so each
 * test builds a fresh screen through open.
 */
package com.raltavio.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.Gson;
import com.raltavio.RaltavioClient;
import com.raltavio.config.RaltavioConfig;
import com.terraformersmc.modmenu.api.ModMenuApi;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5676;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigScreenTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("raltavio.json");
    private static final Gson GSON = new Gson();
    private static Host host;
    private static ModMenuApi modMenu;
    /**
     * The parent is created once, so assertSame can check that Done and Cancel return to this
     * exact screen.
     */
    private static final class_437 PARENT = new class_437(class_2561.method_43471("modmenu.title")) {};

    @BeforeAll
    static void start() throws Exception {
        // With no file, start loads the defaults.
        Files.deleteIfExists(FILE);
        host = new Host();
        modMenu = (ModMenuApi) Host.startMod().get("modmenu").get(0);
    }

    private static List<class_364> open() {
        // The parent is made current before the factory runs, in the same order Mod Menu uses.
        host.client.method_1507(PARENT);
        host.client.method_1507(modMenu.getModConfigScreenFactory().create(PARENT));
        return host.client.currentScreen.children;
    }

    /** Every setting edited as the player would: each slider dragged, each cycling button pressed, text typed. */
    private static void editAll(List<class_364> widgets) {
        // The checks are separate ifs, so each widget gets only the edit for its own type: sliders
        // move to 0.37, cycling buttons advance once, and text fields get ",9" appended.
        for (class_364 widget : widgets) {
            if (widget instanceof class_357 slider) slider.dragTo(0.37);
            if (widget instanceof class_5676<?> button) button.press();
            if (widget instanceof class_342 field) field.type(",9");
        }
    }

    private static void assertText(class_2561 text) {
        String shown = text.getString();
        // A missing translation would show the raw key, which contains "raltavio.", or an unfilled
        // "%" placeholder.
        assertFalse(shown.contains("raltavio.") || shown.contains("%"), shown);
    }

    @Test
    void everyLabelTooltipAndMessageReadsAsText() {
        List<class_364> widgets = open();
        assertEquals(21, widgets.size());
        class_5676<?> weighting = (class_5676<?>) widgets.get(4);
        // Pressing once for each enum value brings every weighting label onto the button in turn.
        for (int i = 0; i < RaltavioConfig.Weighting.values().length; i++) {
            assertText(weighting.message());
            weighting.press();
        }
        for (class_364 widget : widgets) {
            class_339 clickable = (class_339) widget;
            // Keys starting with "gui." are the game's own buttons, such as Done and Cancel, so
            // they are skipped.
            if (((class_5250) clickable.message()).key.startsWith("gui.")) continue;
            assertText(clickable.message());
            if (clickable.tooltip() != null) assertText(clickable.tooltip().text);
        }
        class_304 key = KeyBindingHelper.REGISTERED.get(0);
        assertText(class_2561.method_43471(key.translationKey));
        // The category id "raltavio:category" becomes the key "key.category.raltavio.category".
        assertText(class_2561.method_43471("key.category." + key.category.id().toString().replace(':', '.')));
        assertText(class_2561.method_43471("message.raltavio.enabled"));
        assertText(class_2561.method_43471("message.raltavio.disabled"));
    }

    @Test
    void editsApplyAtOnceAndDoneSavesThem() throws Exception {
        List<class_364> widgets = open();
        RaltavioConfig config = RaltavioClient.CONFIG;
        ((class_357) widgets.get(1)).dragTo(1.0);
        assertEquals(32, config.samples);
        RaltavioConfig.Weighting weighting = config.weighting;
        ((class_5676<?>) widgets.get(4)).press();
        assertNotEquals(weighting, config.weighting);
        String weights = config.customWeights;
        ((class_342) widgets.get(7)).type(",4");
        // Typing appends to the existing text, and the field's whole text becomes customWeights at
        // once.
        assertEquals(weights + ",4", config.customWeights);
        editAll(widgets);

        ((class_4185) widgets.get(19)).press();

        // The saved file must match the in-memory config after all the edits, compared through
        // Gson.
        assertEquals(GSON.toJson(config), GSON.toJson(GSON.fromJson(Files.readString(FILE), RaltavioConfig.class)));
        assertSame(PARENT, host.client.currentScreen);
    }

    @Test
    void cancelPutsBackEveryValueAndSavesNothing() throws Exception {
        // Saving first makes the file match the current config, so any write by Cancel would show
        // up as a change.
        RaltavioClient.CONFIG.save();
        String saved = Files.readString(FILE);
        String held = GSON.toJson(RaltavioClient.CONFIG);
        List<class_364> widgets = open();
        editAll(widgets);
        // This guards against a vacuous pass: without a real change, restoring would prove
        // nothing.
        assertNotEquals(held, GSON.toJson(RaltavioClient.CONFIG));

        ((class_4185) widgets.get(20)).press();

        assertEquals(held, GSON.toJson(RaltavioClient.CONFIG));
        assertEquals(saved, Files.readString(FILE));
        assertSame(PARENT, host.client.currentScreen);
    }
}
