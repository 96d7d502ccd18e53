#version 330

// Laid out as MotionBlurRenderer.updateUniformBuffer writes it (std140).
layout(std140) uniform MotionBlurData {
    mat4 InvProjMat;              // inverse of this frame's rotation-projection
    vec4 BlurParams;              // amount, samples, maxMotion, skyDepthThreshold
    vec4 EntityParams;            // entity count, blurGamma, disocclusionThreshold, worldBlurStrength
    vec4 EntityCenterRadius[24];  // centre relative to the camera (xyz), half height (w)
    vec4 EntityHalfWidth[24];     // half width (x)
    mat4 RotProjSlot[8];          // rotation-projection of window position k
    vec4 CameraDelta[8];          // camera position now minus at position k (xyz)
    vec4 EntityDelta[192];        // [k * 24 + i]: entity position now minus at k (xyz), w = 1 when known
    vec4 SlotWeight[8];           // weight of window position k (x)
    vec4 WindowParams;            // window frames, subframe samples, sharpen, contrast
};

flat out int entityIndex;

// The 12 triangles of a box, as corners: bit 0 is +x, bit 1 is +y, bit 2 is +z.
const int CORNERS[36] = int[36](0, 4, 6, 0, 6, 2,  1, 3, 7, 1, 7, 5,  0, 1, 5, 0, 5, 4,
                                2, 6, 7, 2, 7, 3,  0, 2, 3, 0, 3, 1,  4, 5, 7, 4, 7, 6);

void main() {
    // 36 vertices per entity; entities past the count collapse to nothing.
    entityIndex = gl_VertexID / 36;
    if (float(entityIndex) >= EntityParams.x) {
        gl_Position = vec4(0.0);
        return;
    }
    int corner = CORNERS[gl_VertexID % 36];
    vec3 side = vec3((corner & 1) != 0 ? 1.0 : -1.0, (corner & 2) != 0 ? 1.0 : -1.0, (corner & 4) != 0 ? 1.0 : -1.0);
    vec4 centre = EntityCenterRadius[entityIndex];
    vec3 extent = vec3(EntityHalfWidth[entityIndex].x, centre.w, EntityHalfWidth[entityIndex].x);
    gl_Position = RotProjSlot[0] * vec4(centre.xyz + side * extent, 1.0);
}
