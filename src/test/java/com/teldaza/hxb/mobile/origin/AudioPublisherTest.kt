/*
 * Checks that AudioPublisher, started for 48000 Hz on Robolectric's recorder, passes that rate to
 * its callback along with each PCM frame. The callback runs off the test thread, so a blocking
 * queue carries the rate over. poll gives null after 5 s, which fails the assert, and capture
 * stops in finally either way.
 */
package com.teldaza.hxb.mobile.origin

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The microphone's capture, on the recorder Robolectric plays. */
@RunWith(RobolectricTestRunner::class)
class AudioPublisherTest {
    @Test
    fun framesComeWithTheirSampleRate() {
        val rates = LinkedBlockingQueue<Int>()
        val publisher = AudioPublisher(48000)
        publisher.setAudioCallback(object : AudioPublisher.AudioCallback {
            override fun onGetPcmFrame(pcmFrame: ByteArray, rate: Int) { rates.offer(rate) }
            override fun AudioOPenFail() {}
        })
        publisher.startPublishAudio()
        try {
            assertEquals(48000, rates.poll(5, TimeUnit.SECONDS))
        } finally {
            publisher.stopPublishAudio()
        }
    }
}
