/*
 * Exposes two private float fields of class_757 through generated getter methods, so other code
 * can read them.
 */
package com.raltavio.mixin;

import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_757.class)
public interface GameRendererFovAccessor {

    @Accessor("field_4019")
    float raltavio$getFovMultiplier();

    @Accessor("field_3999")
    float raltavio$getLastFovMultiplier();
}
