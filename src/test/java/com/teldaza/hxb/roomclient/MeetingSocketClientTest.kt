/*
 * Starts the signalling server and registers a login callback on one MeetingSocketClient. It then
 * calls init twice before connect and checks that onLoginSuccess fires exactly once. After each
 * test the client is destroyed and the server is stopped.
 */
package com.teldaza.hxb.roomclient

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.signalling.SignallingServer
import java.util.concurrent.atomic.AtomicInteger

/** The socket client with the signalling stand-in. */
@RunWith(RobolectricTestRunner::class)
class MeetingSocketClientTest {

    private val client = MeetingSocketClient()

    @After
    fun stop() {
        client.destroy()
        SignallingServer.stop()
    }

    @Test
    fun initAgainWithoutDestroyDeliversEachEventOnce() {
        SignallingServer.start()
        val logins = AtomicInteger()
        client.addCallbackHandler(object : AbsMeetingSocketCallback() {
            override fun onLoginSuccess() {
                logins.incrementAndGet()
            }
        })
        client.init("13800000707")
        client.init("13800000707") // the factory hands back the same socket
        client.connect()
        val end = System.currentTimeMillis() + 10000
        // Polls for up to ten seconds for the first login. It then waits 200 ms more, so a second
        // delivery would have time to arrive before the count is checked.
        while (logins.get() == 0 && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(200)
        assertEquals(1, logins.get())
    }
}
