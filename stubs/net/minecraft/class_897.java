// Stand-in for Minecraft's EntityRenderer: draws an entity's nametag as a console line.
package net.minecraft;

public class class_897<T extends class_1297> {
    public void render(T entity) {
        method_3926(entity, entity.method_5476());
    }

    protected void method_3926(T entity, class_2561 label) {
        System.out.println("nametag: " + label);
    }
}
