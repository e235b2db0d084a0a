// Stand-in for Minecraft's AbstractTeam: what a team is known by where names are decorated.
package net.minecraft;

public abstract class class_270 {
}
