// Stand-in for Minecraft's PlayerListEntry: one player on the tab list.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile field_3741;

    public class_640(GameProfile profile) {
        this.field_3741 = profile;
    }

    /** Null unless the server set a display name; the tab list then shows the profile name. */
    public class_2561 method_2971() {
        return null;
    }

    public String tabListName() {
        class_2561 displayName = method_2971();
        return displayName != null ? displayName.toString() : field_3741.getName();
    }
}
