package com.lanberio.paassdk.utils;

/**
 * Playback base URLs, tried in order: system property paassdk.playback.urls (comma separated),
 * by default {server}/playback.
 */
public class DBConstant {
    public static String[] DBY_PLAYBACK_URLS =
            System.getProperty("paassdk.playback.urls", DbyEngineConstant.SERVER_URL + "/playback").split("\\s*,\\s*");
}
