/*
 * Builds a settings screen whose nineteen rows of toggles, sliders, a choice among the Weighting
 * values and a text field each write straight into the shared RaltavioConfig as they change. The
 * constructor first copies every editable field. method_25426 then lays the widgets out in one
 * centred column and adds Done and Cancel below them. Both buttons end in method_25419, which
 * saves the config unless the cancelled flag is set. Cancel copies the stored values back into the
 * config before raising that flag, so the settings from open are back in memory but are not saved.
 */
package com.raltavio.integration;

import com.raltavio.RaltavioClient;
import com.raltavio.config.RaltavioConfig;

import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;
import net.minecraft.class_7919;

/**
 * Settings screen that edits the shared RaltavioClient.CONFIG in place. Changes take effect while
 * the screen is open. Done and Escape save them and Cancel puts back the values held on open.
 */
public class RaltavioConfigScreen extends class_437 {

    /**
     * Vertical pitch between rows. With WIDGET_HEIGHT of 20 it leaves a 4-pixel gap between
     * widgets.
     */
    private static final int ROW_HEIGHT = 24;
    /**
     * Every settings row and the Done/Cancel pair together span this width, centred on the screen.
     */
    private static final int WIDGET_WIDTH = 300;
    private static final int WIDGET_HEIGHT = 20;

    /**
     * Screen that method_25419 switches back to on every close path: Done, Cancel or a direct
     * call.
     */
    private final class_437 parent;
    /**
     * Held by reference, so every widget callback below mutates the shared object and
     * config.save() writes those same edits.
     */
    private final RaltavioConfig config;

    /**
     * Set once in the constructor and read only by the Cancel handler.
     */
    private final boolean originalEnabled;
    private final int originalSamples;
    private final float originalBlurAmount;
    // Snapshot of every screen-edited field, so a cancel restores the whole current
    // editable set. Must be kept in sync with the setting widgets built in init().
    private final int originalFrameWindowSize;
    private final RaltavioConfig.Weighting originalWeighting;
    private final float originalGaussianStdDev;
    private final float originalGaussianMean;
    private final String originalCustomWeights;
    private final float originalBlurGamma;
    private final float originalMaxMotion;
    private final float originalSkyDepthThreshold;
    private final boolean originalEntityMotionBlur;
    private final boolean originalFpsScaling;
    private final float originalFpsScalingReferenceHz;
    private final float originalWorldBlurStrength;
    private final int originalSubframeSamples;
    private final float originalDisocclusionThreshold;
    private final float originalPostSharpen;
    private final float originalPostContrast;

    /** Set by Cancel, so that closing after it saves nothing. */
    private boolean cancelled;

    // Field holding the live custom-weights text.
    private class_342 customWeightsField;

    /**
     * The values are copied here rather than in method_25426, so they stay fixed for this instance
     * even if the widgets are later built again from an already edited config.
     */
    public RaltavioConfigScreen(class_437 parent) {
        super(class_2561.method_43471("config.raltavio.title"));
        this.parent = parent;
        this.config = RaltavioClient.CONFIG;

        // Snapshot every editable setting so a cancel can restore the current set.
        this.originalEnabled = config.enabled;
        this.originalSamples = config.samples;
        this.originalBlurAmount = config.blurAmount;
        this.originalFrameWindowSize = config.frameWindowSize;
        this.originalWeighting = config.weighting;
        this.originalGaussianStdDev = config.gaussianStdDev;
        this.originalGaussianMean = config.gaussianMean;
        this.originalCustomWeights = config.customWeights;
        this.originalBlurGamma = config.blurGamma;
        this.originalMaxMotion = config.maxMotion;
        this.originalSkyDepthThreshold = config.skyDepthThreshold;
        this.originalEntityMotionBlur = config.entityMotionBlur;
        this.originalFpsScaling = config.fpsScaling;
        this.originalFpsScalingReferenceHz = config.fpsScalingReferenceHz;
        this.originalWorldBlurStrength = config.worldBlurStrength;
        this.originalSubframeSamples = config.subframeSamples;
        this.originalDisocclusionThreshold = config.disocclusionThreshold;
        this.originalPostSharpen = config.postSharpen;
        this.originalPostContrast = config.postContrast;
    }

    @Override
    protected void method_25426() {
        // Left edge that centres the 300-wide column. On a 640-wide screen this gives 320 - 150 =
        // 170.
        int x = this.field_22789 / 2 - WIDGET_WIDTH / 2;
        // Top of the first row. Each row adds ROW_HEIGHT, so the nineteenth row sits at 32 + 18 *
        // 24 = 464.
        int y = 32;

        // Starts from the current enabled flag and writes the new value to config on each press.
        this.method_37063(class_5676.method_32614(config.enabled)
                .method_32617(x, y, WIDGET_WIDTH, WIDGET_HEIGHT, class_2561.method_43471("config.raltavio.enabled"),
                        (button, value) -> config.enabled = value));
        y += ROW_HEIGHT;

        // Quality slider: maps [0,1] onto samples [1,32].
        this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                (config.samples - 1) / 31.0) {
            { method_25346(); }

            // Rebuilds the label from the current position. The instance initializer runs it once,
            // so the count shows before any drag.
            @Override
            protected void method_25346() {
                method_25355(class_2561.method_43469("config.raltavio.samples", sampleCount()));
            }

            @Override
            protected void method_25344() {
                // Stores the rounded count, not the raw position.
                config.samples = sampleCount();
            }

            private int sampleCount() {
                // Inverse of the start position (samples - 1) / 31. For example, 16 samples starts
                // at 15/31 ≈ 0.484 and maps back to exactly 16, while a position of 0.5 gives
                // 16.5, which Math.round turns into 17.
                return (int) Math.round(1 + this.field_22753 * 31);
            }
        });
        y += ROW_HEIGHT;

        // Blur amount slider: maps [0,1] onto [0,4].
        class_357 blurAmount = this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                config.blurAmount / 4.0) {
            { method_25346(); }

            @Override
            protected void method_25346() {
                // String.format with no locale uses the default locale, so on some systems the
                // decimal separator is a comma.
                method_25355(class_2561.method_43469("config.raltavio.blurAmount",
                        String.format("%.2f", amountValue())));
            }

            @Override
            protected void method_25344() {
                config.blurAmount = amountValue();
            }

            private float amountValue() {
                // Position 0.5 gives 2.0. Unlike the integer sliders this float is stored
                // unrounded, so the two-decimal label can hide further digits.
                return (float) (this.field_22753 * 4.0);
            }
        });
        // The tooltip goes on the widget that method_37063 returns, the pattern most rows below
        // follow.
        blurAmount.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.blurAmount.tooltip")));
        y += ROW_HEIGHT;

        // Frame window slider: maps [0,1] onto [1,8].
        class_357 frameWindow = this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                (config.frameWindowSize - 1) / 7.0) {
            { method_25346(); }

            @Override
            protected void method_25346() {
                method_25355(class_2561.method_43469("config.raltavio.frameWindowSize", windowValue()));
            }

            @Override
            protected void method_25344() {
                config.frameWindowSize = windowValue();
            }

            private int windowValue() {
                // Same rounding as the sample count but over 7 steps. Position 0.5 gives 4.5,
                // which is stored as 5, and the start position (size - 1) / 7 takes size 5 to 4/7
                // and back to 5.
                return (int) Math.round(1 + this.field_22753 * 7);
            }
        });
        frameWindow.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.frameWindowSize.tooltip")));
        y += ROW_HEIGHT;

        // Sample weighting mode.
        class_5676<RaltavioConfig.Weighting> weighting =
                class_5676.method_32606(
                        (RaltavioConfig.Weighting w) ->
                                class_2561.method_43471("config.raltavio.weighting." + w.name().toLowerCase()),
                        config.weighting)
                        .method_32624(RaltavioConfig.Weighting.values())
                        .method_32617(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                                class_2561.method_43471("config.raltavio.weighting"),
                                (button, value) -> config.weighting = value);
        // The button offers every constant from Weighting.values(). Each one is labelled by
        // appending its lower-cased name to the config.raltavio.weighting. key, and picking one
        // writes it to config.weighting. Here the tooltip is set before the widget is added.
        weighting.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.weighting.tooltip")));
        this.method_37063(weighting);
        y += ROW_HEIGHT;

        // Gaussian peakedness (sigma): maps [0,1] onto [0.01, 2].
        class_357 gaussianStdDev = this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                (config.gaussianStdDev - 0.01) / 1.99) {
            { method_25346(); }

            @Override
            protected void method_25346() {
                method_25355(class_2561.method_43469("config.raltavio.gaussianStdDev",
                        String.format("%.2f", stdDevValue())));
            }

            @Override
            protected void method_25344() {
                config.gaussianStdDev = stdDevValue();
            }

            private float stdDevValue() {
                // The 0.01 floor keeps sigma above zero. The start position (s - 0.01) / 1.99
                // inverts this, so sigma 1.0 starts near 0.4975 and maps back to 1.0.
                return (float) (0.01 + this.field_22753 * 1.99);
            }
        });
        gaussianStdDev.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.gaussianStdDev.tooltip")));
        y += ROW_HEIGHT;

        // Gaussian offset (mean): maps [0,1] onto [0,1].
        class_357 gaussianMean = this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                config.gaussianMean) {
            { method_25346(); }

            @Override
            protected void method_25346() {
                // The position serves directly as the mean, so the label shows the raw position
                // and the starting position is the stored mean itself.
                method_25355(class_2561.method_43469("config.raltavio.gaussianMean",
                        String.format("%.2f", this.field_22753)));
            }

            @Override
            protected void method_25344() {
                config.gaussianMean = (float) this.field_22753;
            }
        });
        gaussianMean.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.gaussianMean.tooltip")));
        y += ROW_HEIGHT;

        // Custom weights expression: editable text field. Live-applies as the user types.
        customWeightsField = new class_342(this.field_22793, x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43471("config.raltavio.customWeights"));
        customWeightsField.method_1880(256);
        // Filled from the current config string before the listener below is attached.
        customWeightsField.method_1852(config.customWeights);
        customWeightsField.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.customWeights.tooltip")));
        // Each edit replaces config.customWeights with the whole field text as typed. Nothing on
        // this screen parses it.
        customWeightsField.method_1863(text -> config.customWeights = text);
        this.method_37063(customWeightsField);
        y += ROW_HEIGHT;

        // Blur gamma: maps [0,1] onto [1,8].
        class_357 blurGamma = this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                (config.blurGamma - 1.0) / 7.0) {
            { method_25346(); }

            @Override
            protected void method_25346() {
                method_25355(class_2561.method_43469("config.raltavio.blurGamma",
                        String.format("%.2f", gammaValue())));
            }

            @Override
            protected void method_25344() {
                config.blurGamma = gammaValue();
            }

            private float gammaValue() {
                // Position 0.5 gives 4.5. The start position (gamma - 1) / 7 reverses this, so
                // gamma 1 sits at the left end.
                return (float) (1.0 + this.field_22753 * 7.0); // [1, 8]
            }
        });
        blurGamma.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.blurGamma.tooltip")));
        y += ROW_HEIGHT;

        // Max motion guard: maps [0,1] onto [0.001, 1].
        class_357 maxMotion = this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                (config.maxMotion - 0.001) / 0.999) {
            { method_25346(); }

            @Override
            protected void method_25346() {
                method_25355(class_2561.method_43469("config.raltavio.maxMotion",
                        String.format("%.3f", maxMotionValue())));
            }

            @Override
            protected void method_25344() {
                config.maxMotion = maxMotionValue();
            }

            private float maxMotionValue() {
                // The 0.001 floor means this slider can never set the guard to zero. Three
                // decimals in the label match that smallest value.
                return (float) (0.001 + this.field_22753 * 0.999); // [0.001, 1]
            }
        });
        maxMotion.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.maxMotion.tooltip")));
        y += ROW_HEIGHT;

        // Sky depth threshold: maps [0,1] onto [0.9, 1.0].
        class_357 skyDepthThreshold = this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                (config.skyDepthThreshold - 0.9) / (1.0 - 0.9)) {
            { method_25346(); }

            @Override
            protected void method_25346() {
                method_25355(class_2561.method_43469("config.raltavio.skyDepthThreshold",
                        String.format("%.5f", skyThresholdValue())));
            }

            @Override
            protected void method_25344() {
                config.skyDepthThreshold = skyThresholdValue();
            }

            private float skyThresholdValue() {
                // The slider spans only 0.9 to 1.0, so position 0.5 gives 0.95. The label needs
                // five decimals to show small moves, for example position 0.123 gives 0.91230.
                return (float) (0.9 + this.field_22753 * (1.0 - 0.9)); // [0.9, 1.0]
            }
        });
        skyDepthThreshold.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.skyDepthThreshold.tooltip")));
        y += ROW_HEIGHT;

        // Entity motion blur toggle.
        this.method_37063(class_5676.method_32614(config.entityMotionBlur)
                .method_32617(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                        class_2561.method_43471("config.raltavio.entityMotionBlur"),
                        (button, value) -> config.entityMotionBlur = value))
                .method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.entityMotionBlur.tooltip")));
        y += ROW_HEIGHT;

        // FPS scaling toggle.
        this.method_37063(class_5676.method_32614(config.fpsScaling)
                .method_32617(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                        class_2561.method_43471("config.raltavio.fpsScaling"),
                        (button, value) -> config.fpsScaling = value))
                .method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.fpsScaling.tooltip")));
        y += ROW_HEIGHT;

        // FPS scaling reference Hz: maps [0,1] onto [1,1000].
        class_357 fpsScalingRef = this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                (config.fpsScalingReferenceHz - 1.0) / 999.0) {
            { method_25346(); }

            @Override
            protected void method_25346() {
                method_25355(class_2561.method_43469("config.raltavio.fpsScalingReferenceHz",
                        String.format("%.0f", referenceValue())));
            }

            @Override
            protected void method_25344() {
                config.fpsScalingReferenceHz = referenceValue();
            }

            private float referenceValue() {
                // Stored unrounded. Position 0.1 gives 100.9 Hz, which the %.0f label shows as
                // 101, and the start position (hz - 1) / 999 puts 60 Hz near 0.059.
                return (float) (1.0 + this.field_22753 * 999.0); // [1, 1000]
            }
        });
        fpsScalingRef.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.fpsScalingReferenceHz.tooltip")));
        y += ROW_HEIGHT;

        // World blur strength: maps [0,1] onto [0,1].
        class_357 worldBlurStrength = this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                config.worldBlurStrength) {
            { method_25346(); }

            @Override
            protected void method_25346() {
                method_25355(class_2561.method_43469("config.raltavio.worldBlurStrength",
                        String.format("%.2f", this.field_22753)));
            }

            @Override
            protected void method_25344() {
                // Stored as the raw position, as with gaussianMean, so the start position is the
                // stored strength.
                config.worldBlurStrength = (float) this.field_22753;
            }
        });
        worldBlurStrength.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.worldBlurStrength.tooltip")));
        y += ROW_HEIGHT;

        // Subframe samples: maps [0,1] onto [0,3].
        class_357 subframeSamples = this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                config.subframeSamples / 3.0) {
            { method_25346(); }

            @Override
            protected void method_25346() {
                method_25355(class_2561.method_43469("config.raltavio.subframeSamples", subframeValue()));
            }

            @Override
            protected void method_25344() {
                config.subframeSamples = subframeValue();
            }

            private int subframeValue() {
                // Unlike the other integer sliders this range starts at 0. Position 0.5 gives 1.5,
                // which is stored as 2, so only 0 through 3 can result.
                return (int) Math.round(this.field_22753 * 3);
            }
        });
        subframeSamples.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.subframeSamples.tooltip")));
        y += ROW_HEIGHT;

        // Disocclusion threshold: maps [0,1] onto [0,1].
        class_357 disocclusionThreshold = this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                config.disocclusionThreshold) {
            { method_25346(); }

            @Override
            protected void method_25346() {
                // Shows four decimals of the raw position, which is also the value stored as the
                // threshold.
                method_25355(class_2561.method_43469("config.raltavio.disocclusionThreshold",
                        String.format("%.4f", this.field_22753)));
            }

            @Override
            protected void method_25344() {
                config.disocclusionThreshold = (float) this.field_22753;
            }
        });
        disocclusionThreshold.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.disocclusionThreshold.tooltip")));
        y += ROW_HEIGHT;

        // Post sharpen: maps [0,1] onto [0,2].
        class_357 postSharpen = this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                config.postSharpen / 2.0) {
            { method_25346(); }

            @Override
            protected void method_25346() {
                method_25355(class_2561.method_43469("config.raltavio.postSharpen",
                        String.format("%.2f", sharpenValue())));
            }

            @Override
            protected void method_25344() {
                config.postSharpen = sharpenValue();
            }

            private float sharpenValue() {
                // Position 0.5 gives 1.0. The start position is postSharpen / 2.
                return (float) (this.field_22753 * 2.0); // [0, 2]
            }
        });
        postSharpen.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.postSharpen.tooltip")));
        y += ROW_HEIGHT;

        // Post contrast: maps [0,1] onto [0.5,1.5].
        class_357 postContrast = this.method_37063(new class_357(x, y, WIDGET_WIDTH, WIDGET_HEIGHT,
                class_2561.method_43473(),
                (config.postContrast - 0.5) / 1.0) {
            { method_25346(); }

            @Override
            protected void method_25346() {
                method_25355(class_2561.method_43469("config.raltavio.postContrast",
                        String.format("%.2f", contrastValue())));
            }

            @Override
            protected void method_25344() {
                config.postContrast = contrastValue();
            }

            private float contrastValue() {
                // Centred on 1.0: position 0.5 gives 1.0 and the ends give 0.5 and 1.5. Dividing
                // the start offset by 1.0 leaves it unchanged.
                return (float) (0.5 + this.field_22753 * 1.0); // [0.5, 1.5]
            }
        });
        postContrast.method_47400(class_7919.method_47407(class_2561.method_43471("config.raltavio.postContrast.tooltip")));
        // The extra 6 pixels set the buttons apart from the settings, placing them at 32 + 18 * 24
        // + 30 = 494.
        y += ROW_HEIGHT + 6;

        // Two buttons of 148 plus a 4-pixel gap fill exactly the 300-pixel column, with Cancel
        // starting at x + 152.
        int halfWidth = WIDGET_WIDTH / 2 - 2;
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> {
            // The edits are already applied, so leaving the screen saves them.
            method_25419();
        }).method_46434(x, y, halfWidth, WIDGET_HEIGHT).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> {
            // Restore every editable field to the snapshot taken on open.
            config.enabled = originalEnabled;
            config.samples = originalSamples;
            config.blurAmount = originalBlurAmount;
            config.frameWindowSize = originalFrameWindowSize;
            config.weighting = originalWeighting;
            config.gaussianStdDev = originalGaussianStdDev;
            config.gaussianMean = originalGaussianMean;
            // Puts back the string held on open, dropping any text typed since.
            config.customWeights = originalCustomWeights;
            config.blurGamma = originalBlurGamma;
            config.maxMotion = originalMaxMotion;
            config.skyDepthThreshold = originalSkyDepthThreshold;
            config.entityMotionBlur = originalEntityMotionBlur;
            config.fpsScaling = originalFpsScaling;
            config.fpsScalingReferenceHz = originalFpsScalingReferenceHz;
            config.worldBlurStrength = originalWorldBlurStrength;
            config.subframeSamples = originalSubframeSamples;
            config.disocclusionThreshold = originalDisocclusionThreshold;
            config.postSharpen = originalPostSharpen;
            config.postContrast = originalPostContrast;
            // The restored values are not saved.
            cancelled = true;
            // cancelled must already be true at this point, because method_25419 reads it to
            // decide whether to save. Closing before setting it would save the restored values.
            method_25419();
        }).method_46434(x + halfWidth + 4, y, halfWidth, WIDGET_HEIGHT).method_46431());
    }

    /**
     * Saves first and only then switches screens. The flag is never cleared, so once Cancel has
     * run this instance does not save again.
     */
    @Override
    public void method_25419() {
        // Done and Escape both close through here, and keep and save the edits. Only Cancel doesn't.
        if (!cancelled) {
            config.save();
        }
        // When field_22787 is null the save above still happens, but no screen switch is made.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }
}
