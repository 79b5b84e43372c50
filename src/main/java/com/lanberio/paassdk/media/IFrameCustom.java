/*
 * Empty marker type extended by both the audio and video frame-injection interfaces.
 */
package com.lanberio.paassdk.media;

public interface IFrameCustom {
}
