// Stand-in for Minecraft's PlayerEntity: a player with a game profile, named by it as its team decorates it.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;

    public class_1657(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_2561 method_5476() {
        return class_268.method_1142(class_310.method_1551().field_1687.teams.get(profile.getName()), class_2561.method_43470(profile.getName()));
    }
}
