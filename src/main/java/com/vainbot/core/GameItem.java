/*
 * One inventory item, as read from the server's state JSON.
 */
package com.vainbot.core;

import java.util.List;

public record GameItem(int slot, int id, int quantity, String name, List<String> actions) {
}
