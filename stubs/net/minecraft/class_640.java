// Stand-in for Minecraft's PlayerListEntry: one player on the tab list.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile field_3741;

    public class_640(GameProfile profile) {
        this.field_3741 = profile;
    }

    public class_268 method_2955() {
        return class_310.method_1551().field_1687.teams.get(field_3741.getName());
    }

    /** Null unless the server set a display name; the tab list then shows the profile name as its team decorates it. */
    public class_2561 method_2971() {
        return null;
    }

    public String tabListName() {
        class_2561 displayName = method_2971();
        return (displayName != null ? displayName : class_268.method_1142(method_2955(), class_2561.method_43470(field_3741.getName()))).toString();
    }
}
