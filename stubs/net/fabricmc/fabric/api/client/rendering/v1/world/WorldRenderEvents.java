// Stand-in for Fabric API's WorldRenderEvents; the host fires them around the entities of each frame.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;

public class WorldRenderEvents {
    public static final Event<BeforeEntities> BEFORE_ENTITIES = new Event<>(BeforeEntities.class);
    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(AfterEntities.class);

    public interface BeforeEntities {
        void beforeEntities(WorldRenderContext context);
    }

    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }
}
