/*
 * Renders through Host, then compiles each of the mod's shaders used by the recorded passes with
 * the external glslangValidator, which must be on the PATH. For each pipeline, every sampler it
 * binds must be declared as a sampler2D uniform in the joined vertex and fragment sources, and
 * each mod shader must declare the MotionBlurData block. A set collects each compiled file, and
 * exactly four distinct files must be found.
 */
package com.raltavio.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RecordingDevice;

import host.Host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class ShaderTest {
    @Test
    void everyShaderOfTheDrawnPipelinesCompilesAndDeclaresWhatItsPipelineBinds() throws Exception {
        Files.deleteIfExists(FabricLoader.getInstance().getConfigDir().resolve("raltavio.json"));
        Host host = new Host();
        Host.startMod();
        // The first frame after blur is switched on draws nothing, as MotionBlurTest's restart
        // shows, so a second frame is needed to record the three passes.
        host.frame();
        host.frame();

        Set<Path> compiled = new LinkedHashSet<>();
        for (RecordingDevice.Pass pass : host.device.passes) {
            RenderPipeline pipeline = pass.pipeline;
            String sources = compile(pipeline.vertexShader, ".vsh", "vert", compiled)
                    + compile(pipeline.fragmentShader, ".fsh", "frag", compiled);
            for (String sampler : pipeline.samplers) {
                assertTrue(sources.contains("uniform sampler2D " + sampler + ";"), pipeline.location + " " + sampler);
            }
        }
        // The set counts each shader file once, however many passes use it.
        assertEquals(4, compiled.size());
    }

    /** The mod's own shader, compiled by glslangValidator; the game's own shaders are the host's. */
    private static String compile(class_2960 id, String extension, String stage, Set<Path> compiled) throws Exception {
        String[] name = id.toString().split(":");
        // Shaders outside the raltavio namespace give "", so a sampler a pipeline binds must be
        // declared in the mod's own sources.
        if (!name[0].equals("raltavio")) return "";
        Path file = Path.of(ShaderTest.class.getResource("/assets/raltavio/shaders/" + name[1] + extension).toURI());
        // The -S option sets the shader stage explicitly, and merging stderr puts all compiler
        // output into the failure message.
        Process validator = new ProcessBuilder("glslangValidator", "-S", stage, file.toString()).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot block the process before it
        // exits.
        String output = new String(validator.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, validator.waitFor(), file + ":\n" + output);
        String source = Files.readString(file);
        assertTrue(source.contains("uniform MotionBlurData {"), file.toString());
        compiled.add(file);
        return source;
    }
}
