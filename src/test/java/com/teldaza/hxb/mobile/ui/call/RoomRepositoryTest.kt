/*
 * Checks that RoomRepository's process-wide isMyselfTheOnlyOneLeft flag resets when a new room
 * arrives. In a first room the other session leaves, so the flag becomes true. An InviteResp for a
 * room with two sessions, posted on RxBus after init, must set it back to false. clear runs in
 * finally so the subscription does not reach later tests.
 */
package com.teldaza.hxb.mobile.ui.call

import com.teldaza.hxb.mobile.idleUntil
import com.teldaza.hxb.mobile.util.RxBus.RxBus
import com.teldaza.hxb.roomclient.RoomBean
import com.teldaza.hxb.roomclient.action.InviteResp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The process-wide room state from one call to the next. */
@RunWith(RobolectricTestRunner::class)
class RoomRepositoryTest {

    @Test
    fun theNextCallsRoomStartsWithoutTheLastCallsOnlyOneLeft() {
        RoomRepository.onStartCallRoom("me_1")
        RoomRepository.onStartCallRoom("other_1")
        // After the other session leaves, only this side remains.
        RoomRepository.onLeaveRoom("other_1")
        assertEquals(true, RoomRepository.isMyselfTheOnlyOneLeft.value)

        val next = InviteResp().apply { room = RoomBean().apply { id = "room-2"; sessionsCall = arrayOf("me_2", "other_2") } }
        RoomRepository.init()
        try {
            // The post repeats on every check until roomId shows room-2, so a post that arrives
            // before the subscription is active is not lost.
            idleUntil { RxBus.get().post(next); RoomRepository.roomId.value == "room-2" }
        } finally {
            RoomRepository.clear()
        }
        assertEquals(false, RoomRepository.isMyselfTheOnlyOneLeft.value)
    }
}
