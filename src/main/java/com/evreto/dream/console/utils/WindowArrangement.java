/*
 * Layout choices for internal frames, plus one that closes all frames.
 */
package com.evreto.dream.console.utils;

public enum WindowArrangement {

    TileHorizontally,
    TileVertically,

    Cascade,
    Arrange,

    CloseAll
}
