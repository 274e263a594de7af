/*
 * Holds a single public, static and mutable game id string.
 */
package com.bz.updatedomestic.pluginloader;

public class ExtraParams {
    /**
     * 游戏id
     */
    public static String gameId = "113752";
}
