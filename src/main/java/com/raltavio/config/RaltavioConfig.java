/*
 * Persists user settings as pretty-printed JSON in the loader's config directory through Gson; the
 * public fields are the settings and their initializers are the defaults. load reads and clamps
 * the file, and otherwise falls back to fresh defaults that are written straight back. save clamps
 * before writing, so both the instance and the file hold in-range values. parseCustomWeights turns
 * the free-text weight list into a float array on demand.
 */
package com.raltavio.config;

import com.raltavio.Raltavio;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class RaltavioConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads; load and save both use it.
     */
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("raltavio.json");

    public boolean enabled = true;

    public int samples = 8;

    public float blurAmount = 1.0f;

    public int frameWindowSize = 5;

    public Weighting weighting = Weighting.GAUSSIAN;

    public float gaussianStdDev = 0.5f;
    public float gaussianMean   = 1.0f;

    public String customWeights = "1,2,3,2,1";

    public float blurGamma = 1.0f;

    public float maxMotion = 0.15f;

    public float skyDepthThreshold = 0.99999f;

    public boolean entityMotionBlur = true;

    public int maxTrackedEntities = 24;

    public boolean fpsScaling = true;

    public float fpsScalingReferenceHz = 240.0f;

    public float worldBlurStrength = 0.45f;

    public int subframeSamples = 1;

    public float disocclusionThreshold = 0.0025f;

    public float postSharpen = 0.15f;

    public float postContrast = 1.06f;

    /**
     * Stored in JSON by constant name; clamp replaces a null value, such as the one Gson produces
     * for an unrecognized name, with GAUSSIAN.
     */
    public enum Weighting {
        EQUAL,
        GAUSSIAN,
        GAUSSIAN_SYM,
        GAUSSIAN_REVERSE,
        PYRAMID,
        ASCENDING,
        DESCENDING,
        VEGAS,
        CUSTOM
    }

    public static RaltavioConfig load() {
        // A missing file, a read or syntax error, or a null result from Gson (an empty file) all
        // fall through to defaults, which are saved over the old file. Keys absent from a valid
        // file keep their field defaults because Gson builds the object through the no-arg
        // constructor.
        if (Files.exists(PATH)) {
            try (Reader reader = Files.newBufferedReader(PATH)) {
                RaltavioConfig cfg = GSON.fromJson(reader, RaltavioConfig.class);
                if (cfg != null) {
                    cfg.clamp();
                    return cfg;
                }
            } catch (IOException | JsonSyntaxException e) {
                Raltavio.LOGGER.warn("Raltavio: failed to read config, regenerating defaults", e);
            }
        }
        RaltavioConfig cfg = new RaltavioConfig();
        cfg.save();
        return cfg;
    }

    public void save() {
        // Clamping first means out-of-range values set in memory or by hand are corrected in both
        // the instance and the file.
        clamp();
        try {
            // Creates the config directory if it is missing; any write failure is only logged, and
            // the in-memory values stay in effect.
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            Raltavio.LOGGER.warn("Raltavio: failed to save config", e);
        }
    }

    // Parses comma-separated weights, skipping invalid entries; negatives become 0
    public float[] parseCustomWeights() {
        List<Float> parsed = new ArrayList<>();
        if (customWeights != null) {
            for (String part : customWeights.split(",")) {
                String trimmed = part.trim();
                if (trimmed.isEmpty()) continue;
                try { parsed.add(Float.parseFloat(trimmed)); }
                catch (NumberFormatException ignored) {}
            }
        }
        // Falls back to a single weight of 1 so the result is never empty; for example "2, x,
        // -1,,3" skips "x" and the blank entry and yields [2, 0, 3].
        if (parsed.isEmpty()) parsed.add(1.0f);
        float[] result = new float[parsed.size()];
        for (int i = 0; i < result.length; i++) result[i] = Math.max(0.0f, parsed.get(i));
        return result;
    }

    /**
     * Forces each setting into its range, for example samples 40 becomes 32 and frameWindowSize 0
     * becomes 1, and replaces a null weighting or blank customWeights with a default.
     */
    private void clamp() {
        if (samples < 1)        samples = 1;
        if (samples > 32)       samples = 32;
        if (blurAmount < 0.0f)  blurAmount = 0.0f;
        if (blurAmount > 4.0f)  blurAmount = 4.0f;
        if (frameWindowSize < 1) frameWindowSize = 1;
        if (frameWindowSize > 8) frameWindowSize = 8;
        if (weighting == null)   weighting = Weighting.GAUSSIAN;
        if (gaussianStdDev < 0.01f) gaussianStdDev = 0.01f;
        if (gaussianStdDev > 2.0f)  gaussianStdDev = 2.0f;
        if (gaussianMean < 0.0f) gaussianMean = 0.0f;
        if (gaussianMean > 1.0f) gaussianMean = 1.0f;
        if (customWeights == null || customWeights.isBlank()) customWeights = "1";
        if (blurGamma < 1.0f) blurGamma = 1.0f;
        if (blurGamma > 8.0f) blurGamma = 8.0f;
        if (maxMotion < 0.001f) maxMotion = 0.001f;
        if (maxMotion > 1.0f)   maxMotion = 1.0f;
        if (skyDepthThreshold < 0.9f) skyDepthThreshold = 0.9f;
        if (skyDepthThreshold > 1.0f) skyDepthThreshold = 1.0f;
        if (maxTrackedEntities < 0)  maxTrackedEntities = 0;
        if (maxTrackedEntities > 24) maxTrackedEntities = 24;
        if (fpsScalingReferenceHz < 1.0f) fpsScalingReferenceHz = 1.0f;
        if (fpsScalingReferenceHz > 1000.0f) fpsScalingReferenceHz = 1000.0f;
        if (worldBlurStrength < 0.0f) worldBlurStrength = 0.0f;
        if (worldBlurStrength > 1.0f) worldBlurStrength = 1.0f;
        if (subframeSamples < 0) subframeSamples = 0;
        if (subframeSamples > 3) subframeSamples = 3;
        if (disocclusionThreshold < 0.0f) disocclusionThreshold = 0.0f;
        if (disocclusionThreshold > 1.0f) disocclusionThreshold = 1.0f;
        if (postSharpen < 0.0f) postSharpen = 0.0f;
        if (postSharpen > 2.0f) postSharpen = 2.0f;
        if (postContrast < 0.5f) postContrast = 0.5f;
        if (postContrast > 1.5f) postContrast = 1.5f;
    }
}
