package com.vainbot.core;

import java.net.URI;

/**
 * A game server: the name shown for it and the address the client reads it from.
 */
public record ServerProfile(String displayName, URI address) {
}
