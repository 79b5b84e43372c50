package com.lanberio.paassdk.utils;

/**
 * How RenderUtils sizes a video view: FIT keeps the video's ratio inside the space given, FILL
 * takes the whole space.
 */
public enum AspectRatio {
    FIT,
    FILL
}
