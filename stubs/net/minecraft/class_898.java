// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898); it draws no entity.
package net.minecraft;

public class class_898 {
    public <E extends class_1297> class_10017 method_72977(E entity, float tickProgress) {
        class_10017 state = new class_10017();
        state.field_53329 = entity.width;
        state.field_53330 = entity.height;
        return state;
    }

    /**
     * Empty here; Minecraft's dispatcher queues the entity's rendering instead.
     */
    public <S extends class_10017> void method_72976(S state, class_12075 camera, double x, double y, double z,
                                                      class_4587 matrices, class_11659 queue) {
    }
}
