package com.lanberio.paassdk.audio;

/**
 * The voice effects of a capture session. AudioPublisher makes one per publisher and releases it
 * when the mic stops; nothing attaches an effect to the record session, so none is held.
 */
public class DBAudioEffects {

    public void release() {
    }
}
