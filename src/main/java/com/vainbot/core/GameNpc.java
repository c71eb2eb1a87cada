/*
 * One non-player character in the reported state, with its location.
 */
package com.vainbot.core;

import java.util.List;

public record GameNpc(int index, int id, String name, List<String> actions, Location location) {
}
