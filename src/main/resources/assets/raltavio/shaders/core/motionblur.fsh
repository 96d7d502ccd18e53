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

uniform sampler2D InSampler;
uniform sampler2D InDepthSampler;
uniform sampler2D EntityIdSampler;

in vec2 texCoord;

out vec4 fragColor;

// The scene point under uv, relative to the camera.
vec3 scenePoint(vec2 uv, float depth) {
    vec4 point = InvProjMat * vec4(uv * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    return point.xyz / point.w;
}

// The entity under uv: 0 for none, else its index + 1.
int entityAt(vec2 uv) {
    return int(texture(EntityIdSampler, uv).r * 255.0 + 0.5);
}

// Where the point under uv stood in window position k's view. Sky moves with the rotation alone; an entity
// also with its own motion when known.
vec2 spotAt(vec2 uv, float depth, int entity, int k) {
    vec3 point = scenePoint(uv, depth);
    if (depth < BlurParams.w) {
        point += CameraDelta[k].xyz;
        if (entity > 0 && EntityDelta[k * 24 + entity - 1].w == 1.0) point -= EntityDelta[k * 24 + entity - 1].xyz;
    }
    vec4 clip = RotProjSlot[k] * vec4(point, 1.0);
    return clip.xy / clip.w * 0.5 + 0.5;
}

void main() {
    // With no previous frame there is no motion: the scene as it is.
    if (WindowParams.x < 2.0) {
        fragColor = vec4(texture(InSampler, texCoord).rgb, 1.0);
        return;
    }

    // Motion since window position 1, scaled, capped at maxMotion.
    float depth = texture(InDepthSampler, texCoord).r;
    int entity = entityAt(texCoord);
    vec2 motion = (texCoord - spotAt(texCoord, depth, entity, 1)) * BlurParams.x;
    if (entity == 0) motion *= EntityParams.w;
    float motionLength = length(motion);
    if (motionLength > BlurParams.z) motion *= BlurParams.z / motionLength;

    // Taps spread evenly along the motion, centred on the pixel, averaged in gamma space.
    int samples = int(BlurParams.y);
    vec3 gamma = vec3(EntityParams.y);
    vec3 sum = vec3(0.0);
    for (int i = 0; i < samples; i++) {
        float along = samples > 1 ? float(i) / float(samples - 1) - 0.5 : 0.0;
        sum += pow(texture(InSampler, texCoord + motion * along).rgb, gamma);
    }
    fragColor = vec4(pow(sum / float(samples), 1.0 / gamma), 1.0);
}
