// Stand-in for the server API: the sounds the plug-in plays.
package org.bukkit;

public enum Sound { ENTITY_LIGHTNING_BOLT_THUNDER, UI_TOAST_CHALLENGE_COMPLETE, UI_BUTTON_CLICK, ENTITY_ENDERMAN_TELEPORT }
