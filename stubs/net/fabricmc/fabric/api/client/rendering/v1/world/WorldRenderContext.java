// Stand-in for Fabric API's WorldRenderContext; it has no members here.
package net.fabricmc.fabric.api.client.rendering.v1.world;

public interface WorldRenderContext {
}
