// The host's part, played in place of Fabric Loader, Mixin's weaving and the game loop; not part of the mod.
package host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RecordingDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.raltavio.mixin.EntityRenderDispatcherMixin;
import com.raltavio.mixin.GameRendererFovAccessor;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_10017;
import net.minecraft.class_1041;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Host {
    private static final WorldRenderContext CONTEXT = new WorldRenderContext() {};
    private static final class_11659 QUEUE = new class_11659() {};

    public final class_310 client = class_310.method_1551();
    public final WovenGameRenderer gameRenderer = new WovenGameRenderer();
    public final class_4184 camera = gameRenderer.method_19418();
    public final WovenDispatcher dispatcher = new WovenDispatcher();
    public final RecordingDevice device = RenderSystem.recordingDevice();
    /** The entities in view, rendered each frame. */
    public final List<class_1297> entities = new ArrayList<>();

    /** The game's part: a client with a player, FOV 70, a 60 Hz window and a 1280x720 framebuffer. */
    public Host() {
        client.field_1724 = new class_746();
        client.field_1690 = new class_315(70);
        client.window = new class_1041(60, 480);
        client.framebuffer = new class_276(1280, 720);
        client.renderTickCounter = ignoreFreeze -> 1.0f;
        client.field_1773 = gameRenderer;
    }

    /** Fabric Loader's part: reads fabric.mod.json and creates each entrypoint by the class name written there. */
    public static Map<String, List<Object>> loadEntrypoints() throws Exception {
        JsonObject mod;
        try (Reader reader = new InputStreamReader(Host.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = new Gson().fromJson(reader, JsonObject.class);
        }
        Map<String, List<Object>> entrypoints = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> kind : mod.getAsJsonObject("entrypoints").entrySet()) {
            List<Object> created = new ArrayList<>();
            for (JsonElement name : kind.getValue().getAsJsonArray()) {
                created.add(Class.forName(name.getAsString()).getConstructor().newInstance());
            }
            entrypoints.put(kind.getKey(), created);
        }
        return entrypoints;
    }

    /** Fabric Loader's start of the client: the entrypoints, then onInitializeClient on each client one. */
    public static Map<String, List<Object>> startMod() throws Exception {
        Map<String, List<Object>> entrypoints = loadEntrypoints();
        for (Object client : entrypoints.get("client")) {
            ((ClientModInitializer) client).onInitializeClient();
        }
        return entrypoints;
    }

    /** One frame of the world: the two world-render events around the entities; gives the passes it drew. */
    public List<RecordingDevice.Pass> frame() {
        int before = device.passes.size();
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(CONTEXT);
        class_243 eye = camera.method_71156();
        for (class_1297 entity : entities) {
            class_10017 state = dispatcher.method_72977(entity, 1.0f);
            dispatcher.method_72976(state, new class_12075(), entity.x - eye.field_1352, entity.y - eye.field_1351,
                    entity.z - eye.field_1350, new class_4587(), QUEUE);
        }
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(CONTEXT);
        return List.copyOf(device.passes.subList(before, device.passes.size()));
    }

    /** The end of a client tick. */
    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** The game renderer as Mixin weaves it, with the accessor over its two FOV fields. */
    public static final class WovenGameRenderer extends class_757 implements GameRendererFovAccessor {
        @Override
        public float raltavio$getFovMultiplier() {
            return field_4019;
        }

        @Override
        public float raltavio$getLastFovMultiplier() {
            return field_3999;
        }

        /** The game's part: the FOV multiplier moves on (sprinting, effects). */
        public void setFovMultiplier(float multiplier) {
            field_3999 = field_4019;
            field_4019 = multiplier;
        }
    }

    /** The entity render dispatcher as Mixin weaves it: the mixin's handlers run where their injections point. */
    public static final class WovenDispatcher extends class_898 {
        private static final EntityRenderDispatcherMixin MIXIN = new EntityRenderDispatcherMixin() {};
        private static final Method AT_RETURN = handler("raltavio$captureEntityForRenderState");
        private static final Method AT_HEAD = handler("raltavio$captureEntityMotion");

        @Override
        public <E extends class_1297> class_10017 method_72977(E entity, float tickProgress) {
            class_10017 state = super.method_72977(entity, tickProgress);
            handle(AT_RETURN, entity, tickProgress,
                    new CallbackInfoReturnable<>("method_72977", false, state));
            return state;
        }

        @Override
        public <S extends class_10017> void method_72976(S state, class_12075 camera, double x, double y, double z,
                                                          class_4587 matrices, class_11659 queue) {
            handle(AT_HEAD, state, camera, x, y, z, matrices, queue,
                    new CallbackInfo("method_72976", false));
            super.method_72976(state, camera, x, y, z, matrices, queue);
        }

        /** The mixin's handler of that name, found once, as Mixin would weave it once. */
        private static Method handler(String name) {
            for (Method handler : EntityRenderDispatcherMixin.class.getDeclaredMethods()) {
                if (!handler.getName().equals(name)) continue;
                handler.setAccessible(true);
                return handler;
            }
            throw new IllegalStateException("no handler " + name);
        }

        private static void handle(Method handler, Object... args) {
            try {
                handler.invoke(MIXIN, args);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            }
        }
    }
}
