package com.dalnolia.utility;

/** Held by ServerSync; it has no members of its own. */
public class ServerConfig {
}
