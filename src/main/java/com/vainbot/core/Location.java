/*
 * A map coordinate given as x, y and plane, read from state JSON.
 */
package com.vainbot.core;

public record Location(int x, int y, int plane) {
}
