package com.vainbot.core;

import java.util.List;

/**
 * What the game server reports at one tick.
 */
public record GameState(boolean connected, long tick, String playerName, int hitpoints, int maxHitpoints,
                        Location location, List<GameNpc> npcs, List<GameItem> inventoryItems) {
}
