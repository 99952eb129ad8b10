package com.evreto.server.core;

/**
 * The server's record of one signed-in client.
 */
public interface ClientSession {
}
