// Stand-in for Minecraft's LivingEntityRenderer: the nametag shows unless the entity is the local player.
package net.minecraft;

public class class_922<T extends class_1309> extends class_897<T> {
    @Override
    public void render(T entity) {
        if (method_4055(entity)) {
            super.render(entity);
        }
    }

    protected boolean method_4055(T entity) {
        return entity != class_310.method_1551().field_1724;
    }
}
