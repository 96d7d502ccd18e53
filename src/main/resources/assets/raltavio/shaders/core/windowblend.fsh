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

uniform sampler2D InDepthSampler;
uniform sampler2D EntityIdSampler;
uniform sampler2D Ring0Sampler;
uniform sampler2D Ring1Sampler;
uniform sampler2D Ring2Sampler;
uniform sampler2D Ring3Sampler;
uniform sampler2D Ring4Sampler;
uniform sampler2D Ring5Sampler;
uniform sampler2D Ring6Sampler;
uniform sampler2D Ring7Sampler;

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

// Window position k's blurred frame.
vec3 ring(int k, vec2 uv) {
    if (k == 0) return textureLod(Ring0Sampler, uv, 0.0).rgb;
    if (k == 1) return textureLod(Ring1Sampler, uv, 0.0).rgb;
    if (k == 2) return textureLod(Ring2Sampler, uv, 0.0).rgb;
    if (k == 3) return textureLod(Ring3Sampler, uv, 0.0).rgb;
    if (k == 4) return textureLod(Ring4Sampler, uv, 0.0).rgb;
    if (k == 5) return textureLod(Ring5Sampler, uv, 0.0).rgb;
    if (k == 6) return textureLod(Ring6Sampler, uv, 0.0).rgb;
    return textureLod(Ring7Sampler, uv, 0.0).rgb;
}

void main() {
    float depth = texture(InDepthSampler, texCoord).r;
    int entity = entityAt(texCoord);
    int frames = int(WindowParams.x);
    int subframes = int(WindowParams.y);
    vec3 gamma = vec3(EntityParams.y);

    // Weighted mean in gamma space of each kept position's frame at the pixel's spot there, with the subframe
    // taps between each two neighbouring kept positions read from the newer one's frame.
    vec3 sum = vec3(0.0);
    float total = 0.0;
    vec2 newerSpot = texCoord;
    float newerWeight = 0.0;
    bool newerKept = false;
    for (int k = 0; k < frames; k++) {
        vec2 spot = spotAt(texCoord, depth, entity, k);
        bool onScreen = all(greaterThanEqual(spot, vec2(0.0))) && all(lessThanEqual(spot, vec2(1.0)));
        bool kept = k == 0 || (onScreen && abs(texture(InDepthSampler, spot).r - depth) <= EntityParams.z);
        float weight = SlotWeight[k].x;
        if (kept) {
            sum += weight * pow(ring(k, spot), gamma);
            total += weight;
            for (int s = 1; newerKept && s <= subframes; s++) {
                float t = float(s) / float(subframes + 1);
                sum += mix(newerWeight, weight, t) * pow(ring(k - 1, mix(newerSpot, spot, t)), gamma);
                total += mix(newerWeight, weight, t);
            }
        }
        newerSpot = spot;
        newerWeight = weight;
        newerKept = kept;
    }
    vec3 colour = pow(sum / max(total, 1e-6), 1.0 / gamma);

    // Sharpen against ring 0's four neighbouring texels, then contrast.
    vec2 texel = 1.0 / vec2(textureSize(Ring0Sampler, 0));
    vec3 around = (texture(Ring0Sampler, texCoord + vec2(texel.x, 0.0)).rgb + texture(Ring0Sampler, texCoord - vec2(texel.x, 0.0)).rgb
            + texture(Ring0Sampler, texCoord + vec2(0.0, texel.y)).rgb + texture(Ring0Sampler, texCoord - vec2(0.0, texel.y)).rgb) / 4.0;
    colour += WindowParams.z * (texture(Ring0Sampler, texCoord).rgb - around);
    colour = (colour - 0.5) * WindowParams.w + 0.5;
    fragColor = vec4(clamp(colour, 0.0, 1.0), 1.0);
}
