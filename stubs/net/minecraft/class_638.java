// Stand-in for Minecraft's ClientWorld: the players in the world, and the scoreboard's teams by player name.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_638 {
    private final List<class_1657> players = new ArrayList<>();
    public final Map<String, class_268> teams = new HashMap<>();

    public List<class_1657> method_18456() {
        return players;
    }
}
