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

uniform sampler2D SceneDepthSampler;

flat in int entityIndex;

out vec4 fragColor;

void main() {
    // Keep only the scene points (not sky) that lie inside this entity's box.
    vec2 uv = gl_FragCoord.xy / vec2(textureSize(SceneDepthSampler, 0));
    float depth = texture(SceneDepthSampler, uv).r;
    if (depth >= BlurParams.w) discard;
    vec4 point = InvProjMat * vec4(uv * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    vec4 centre = EntityCenterRadius[entityIndex];
    vec3 extent = vec3(EntityHalfWidth[entityIndex].x, centre.w, EntityHalfWidth[entityIndex].x);
    if (any(greaterThan(abs(point.xyz / point.w - centre.xyz), extent))) discard;
    fragColor = vec4(float(entityIndex + 1) / 255.0, 0.0, 0.0, 1.0);
}
