/*
 * Checks RaltavioConfig against the real config file: load clamps out-of-range values without
 * rewriting a file that parsed, a missing, truncated or empty file gives the defaults and writes
 * them, save clamps the object before writing it, and the custom weight list is parsed leniently.
 * clean deletes the file before each test, so no test sees another's file.
 */
package com.raltavio.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RaltavioConfigTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("raltavio.json");
    private static final Gson GSON = new Gson();

    @BeforeEach
    void clean() throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.deleteIfExists(FILE);
    }

    @Test
    void loadClampsOutOfRangeValuesAndLeavesTheFileAsItWas() throws Exception {
        // Every field is out of range: samples above 32, negative amount, window 0, an unknown
        // weighting name (Gson reads it as null), blank weights, 99 entities, negative subframes
        // and a contrast of 3.
        String json = "{\"samples\": 100, \"blurAmount\": -1, \"frameWindowSize\": 0, \"weighting\": \"SIDEWAYS\","
                + " \"customWeights\": \" \", \"maxTrackedEntities\": 99, \"subframeSamples\": -2, \"postContrast\": 3}";
        Files.writeString(FILE, json);

        RaltavioConfig cfg = RaltavioConfig.load();

        assertEquals(32, cfg.samples);
        assertEquals(0.0f, cfg.blurAmount);
        assertEquals(1, cfg.frameWindowSize);
        assertEquals(RaltavioConfig.Weighting.GAUSSIAN, cfg.weighting);
        assertEquals("1", cfg.customWeights);
        assertEquals(24, cfg.maxTrackedEntities);
        assertEquals(0, cfg.subframeSamples);
        assertEquals(1.5f, cfg.postContrast);
        // The clamped values stay in memory only; the text on disk is still byte for byte what was
        // written.
        assertEquals(json, Files.readString(FILE));
    }

    @Test
    void missingMalformedOrEmptyFileGivesDefaultsWrittenToDisk() throws Exception {
        // Configs are compared by their Gson JSON, so every field counts, in field order.
        String defaults = GSON.toJson(new RaltavioConfig());
        // null stands for no file at all, then truncated JSON, then an empty file.
        for (String content : new String[] {null, "{\"samples\": ", ""}) {
            Files.deleteIfExists(FILE);
            if (content != null) Files.writeString(FILE, content);

            RaltavioConfig cfg = RaltavioConfig.load();

            assertEquals(defaults, GSON.toJson(cfg), "content " + content);
            // Re-serializing the file's contents makes the check independent of how save formats
            // it.
            assertEquals(defaults, GSON.toJson(GSON.fromJson(Files.readString(FILE), RaltavioConfig.class)));
        }
    }

    @Test
    void saveClampsBeforeItWrites() throws Exception {
        RaltavioConfig cfg = new RaltavioConfig();
        cfg.samples = 0;
        cfg.blurGamma = 20f;
        cfg.weighting = null;

        cfg.save();

        RaltavioConfig written = GSON.fromJson(Files.readString(FILE), RaltavioConfig.class);
        assertEquals(1, written.samples);
        assertEquals(8.0f, written.blurGamma);
        assertEquals(RaltavioConfig.Weighting.GAUSSIAN, written.weighting);
        // save changes the caller's own object too, not only what it writes.
        assertEquals(1, cfg.samples);
    }

    @Test
    void parseCustomWeightsSkipsInvalidEntriesAndFallsBackToOne() {
        RaltavioConfig cfg = new RaltavioConfig();
        cfg.customWeights = "2, x,,-1,3";
        // In "2, x,,-1,3" spaces are trimmed, the non-number and the empty entry are dropped, and
        // -1 is kept as 0, which gives {2, 0, 3}.
        assertArrayEquals(new float[] {2f, 0f, 3f}, cfg.parseCustomWeights());
        for (String none : new String[] {"", " , ", "a,b", null}) {
            cfg.customWeights = none;
            assertArrayEquals(new float[] {1f}, cfg.parseCustomWeights(), "input " + none);
        }
    }
}
