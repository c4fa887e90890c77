/*
 * Exercises group rooms through SDK instances that act as separate signed-in, connected devices
 * from CallsTestBase: creating, fetching, caching and listing rooms, entering and exiting,
 * participant streams and audio, room deletion and room custom items. Room callbacks arrive
 * asynchronously, so each helper stores the callback value in an AtomicReference and waitFor polls
 * it while running the main looper. Heard records listener events as strings, so a test can wait
 * until a given event has arrived. Each device gets a unique user ID, so users and rooms from
 * tests sharing the server do not clash.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.RoomPushCommand
import com.sendbird.calls.internal.room.RoomImpl
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomTest : CallsTestBase() {

    /** What a room's listener heard, in order. */
    private class Heard : RoomListener {
        /**
         * Events are plain strings such as "entered <userId>", so tests can check for one with in.
         */
        val events = CopyOnWriteArrayList<String>()
        override fun onRemoteParticipantEntered(participant: RemoteParticipant) { events += "entered ${participant.user.userId}" }
        override fun onRemoteParticipantExited(participant: RemoteParticipant) { events += "exited ${participant.user.userId}" }
        override fun onRemoteParticipantStreamStarted(participant: RemoteParticipant) { events += "stream ${participant.user.userId}" }
        override fun onRemoteAudioSettingsChanged(participant: RemoteParticipant) {
            // Records the audio flag as it stands when the callback runs, such as "audio <userId>
            // false" after a mute.
            events += "audio ${participant.user.userId} ${participant.isAudioEnabled}"
        }
        override fun onCustomItemsUpdated(updatedKeys: List<String>) { events += "items updated $updatedKeys" }
        override fun onDeleted() { events += "deleted" }
    }

    /**
     * Returns once the creation callback delivers a room; a failure leaves the reference null, and
     * waitFor's assertion then fails after the timeout.
     */
    private fun create(device: Device, type: RoomType, items: Map<String, String> = emptyMap()): Room {
        val room = AtomicReference<Room>()
        device.main.createRoom(RoomParams(type).setCustomItems(items)) { r, _ -> room.set(r) }
        waitFor { room.get() != null }
        return room.get()
    }

    /**
     * Keeps both halves of the callback, since one test expects an error for an unknown room ID.
     */
    private fun fetch(device: Device, roomId: String): Pair<Room?, SendBirdException?> {
        val result = AtomicReference<Pair<Room?, SendBirdException?>>()
        device.main.fetchRoomById(roomId) { room, e -> result.set(room to e) }
        waitFor { result.get() != null }
        return result.get()
    }

    /**
     * Result wraps the nullable error so that a successful entry, reported as null, still counts
     * as delivered; the method returns null on success.
     */
    private fun enter(room: Room, params: EnterParams = EnterParams()): SendBirdException? {
        val result = AtomicReference<Result<SendBirdException?>>()
        room.enter(params) { result.set(Result.success(it)) }
        waitFor { result.get() != null }
        return result.get().getOrThrow()
    }

    @Test
    fun roomsAreCreatedFetchedCachedAndListedNewestFirstAndByFilter() {
        val ayu = device("ayu")
        val budi = device("budi")
        val start = System.currentTimeMillis()
        // Three rooms created in order by one user; the list query below returns them newest
        // first.
        val first = create(ayu, RoomType.SMALL_ROOM_FOR_VIDEO, mapOf("topic" to "Bali trip"))
        val second = create(ayu, RoomType.LARGE_ROOM_FOR_AUDIO_ONLY)
        val third = create(ayu, RoomType.SMALL_ROOM_FOR_VIDEO)

        val (fetched, _) = fetch(budi, first.roomId)
        assertEquals(ayu.userId, fetched!!.createdBy)
        assertEquals(RoomType.SMALL_ROOM_FOR_VIDEO, fetched.type)
        assertEquals(mapOf("topic" to "Bali trip"), fetched.getCustomItems())
        // Fetching puts the room in the device's cache, and getCachedRoomById returns that very
        // object.
        assertSame(fetched, budi.main.getCachedRoomById(first.roomId))
        // An unknown room ID yields no room and the error code checked here.
        assertEquals(1400114, fetch(budi, "no-such-room").second!!.code)

        // Limit 2 over three rooms gives two pages, newest first; filtering by creator ignores
        // other rooms on the shared server.
        val query = budi.main.createRoomListQuery(RoomListQuery.Params().setLimit(2).setCreatedByUserIds(listOf(ayu.userId)))
        fun page(): List<Room> {
            val rooms = AtomicReference<List<Room>>()
            query.next { list, _ -> rooms.set(list) }
            waitFor { rooms.get() != null }
            return rooms.get()
        }
        assertEquals(listOf(third.roomId, second.roomId), page().map { it.roomId })
        assertTrue(query.hasNext())
        assertEquals(listOf(first.roomId), page().map { it.roomId })
        assertFalse(query.hasNext())

        // Runs a fresh one-page query with the given filters, always restricted to rooms created
        // by the same user.
        fun list(params: RoomListQuery.Params): List<String> {
            val rooms = AtomicReference<List<Room>>()
            budi.main.createRoomListQuery(params.setCreatedByUserIds(listOf(ayu.userId))).next { list, _ -> rooms.set(list) }
            waitFor { rooms.get() != null }
            return rooms.get().map { it.roomId }
        }
        val now = System.currentTimeMillis()
        // A created-at range from just before the first creation until now covers all three rooms.
        assertEquals(listOf(third.roomId, second.roomId, first.roomId), list(RoomListQuery.Params().setRangeForCreatedAt(Range.range(start, now))))
        // A range starting an hour in the future matches nothing.
        assertEquals(emptyList<String>(), list(RoomListQuery.Params().setRangeForCreatedAt(Range.greaterThanOrEqualTo(now + 3_600_000))))
        val occupied = RoomListQuery.Params().setRangeForCurrentParticipantCount(Range.greaterThanOrEqualTo(1))
        // No one has entered any room yet, so a participant count of at least 1 matches none.
        assertEquals(emptyList<String>(), list(occupied))
        // After one entry, the second room alone has a participant.
        assertNull(enter(second))
        assertEquals(listOf(second.roomId), list(occupied))
    }

    @Test
    fun twoUsersInAVideoRoomSeeEachOtherMuteExitAndTheRoomsDeletion() {
        val ayu = device("ayu")
        val budi = device("budi")
        val ayuRoom = create(ayu, RoomType.SMALL_ROOM_FOR_VIDEO)
        val ayuHeard = Heard().also { ayuRoom.addListener("test", it) }
        // The creator enters first; the second user fetches the room by ID, attaches a listener
        // and enters with video on.
        assertNull(enter(ayuRoom))
        val budiRoom = fetch(budi, ayuRoom.roomId).first!!
        val budiHeard = Heard().also { budiRoom.addListener("test", it) }
        assertNull(enter(budiRoom, EnterParams().setVideoEnabled(true)))
        // Each side must see the other's stream start before participant state is checked.
        waitFor { "stream ${budi.userId}" in ayuHeard.events && "stream ${ayu.userId}" in budiHeard.events }
        assertEquals(listOf(budi.userId), ayuRoom.remoteParticipants.map { it.user.userId })
        assertEquals(ParticipantState.CONNECTED, ayuRoom.remoteParticipants.single().state)

        // Muting locally reaches the other participant's listener with the audio flag false.
        ayuRoom.localParticipant!!.muteMicrophone()
        waitFor { "audio ${ayu.userId} false" in budiHeard.events }
        assertFalse(budiRoom.remoteParticipants.single().isAudioEnabled)

        // After exiting, the same Room object can enter again, and the other side hears a new
        // entered event.
        budiRoom.exit()
        waitFor { "exited ${budi.userId}" in ayuHeard.events }
        assertEquals(emptyList<RemoteParticipant>(), ayuRoom.remoteParticipants)
        assertNull(enter(budiRoom))
        waitFor { "entered ${budi.userId}" in ayuHeard.events }

        val deleted = AtomicReference<Result<SendBirdException?>>()
        (ayuRoom as RoomImpl).delete { deleted.set(Result.success(it)) }
        waitFor { deleted.get() != null }
        waitFor { "deleted" in ayuHeard.events && "deleted" in budiHeard.events }
        // A room deleted by one device is marked DELETED on the other device too.
        assertEquals(RoomState.DELETED, budiRoom.state)
        // A third device can still fetch the deleted room, but entering it fails with the code
        // checked here.
        assertEquals(1400126, enter(fetch(device("citra"), ayuRoom.roomId).first!!)!!.code)
    }

    @Test
    fun anAudioRoomConnectsItsParticipants() {
        val ayu = device("ayu")
        val budi = device("budi")
        val ayuRoom = create(ayu, RoomType.LARGE_ROOM_FOR_AUDIO_ONLY)
        // Audio-only room, both entering with video off; each side waits until it sees exactly one
        // remote participant in the CONNECTED state.
        assertNull(enter(ayuRoom, EnterParams().setVideoEnabled(false)))
        val budiRoom = fetch(budi, ayuRoom.roomId).first!!
        val budiHeard = Heard().also { budiRoom.addListener("test", it) }
        assertNull(enter(budiRoom, EnterParams().setVideoEnabled(false)))
        waitFor { ayuRoom.remoteParticipants.singleOrNull()?.state == ParticipantState.CONNECTED }
        waitFor { budiRoom.remoteParticipants.singleOrNull()?.state == ParticipantState.CONNECTED }
        // Muting is reported in an audio room just as in a video room.
        ayuRoom.localParticipant!!.muteMicrophone()
        waitFor { "audio ${ayu.userId} false" in budiHeard.events }
    }

    @Test
    fun customItemsReachTheOtherParticipantAndAStaleUpdateIsDropped() {
        val ayu = device("ayu")
        val budi = device("budi")
        val ayuRoom = create(ayu, RoomType.SMALL_ROOM_FOR_VIDEO)
        assertNull(enter(ayuRoom))
        val budiRoom = fetch(budi, ayuRoom.roomId).first!!
        val budiHeard = Heard().also { budiRoom.addListener("test", it) }
        assertNull(enter(budiRoom))

        val updated = AtomicReference<Map<String, String>>()
        // The updater's callback gives the resulting items; the other participant hears the
        // updated keys, which Heard formats as a list.
        ayuRoom.updateCustomItems(mapOf("destination" to "Lombok")) { items, _, _ -> updated.set(items) }
        waitFor { updated.get() != null && "items updated [destination]" in budiHeard.events }
        assertEquals(mapOf("destination" to "Lombok"), budiRoom.getCustomItems())

        // An update that the server made earlier reaches Budi late: it is dropped.
        val stale = CommandFactory.parsePushCommand(
            """{"version":1,"message_id":"late","call_type":"room","type":"custom_items_update",
               "payload":{"room_id":"${budiRoom.roomId}","custom_items":{"destination":"Bali"},"updated_keys":["destination"],"affected_at":1}}"""
        ) as RoomPushCommand
        (budiRoom as RoomImpl).onEvent(stale)
        // The push carries affected_at 1, earlier than the update already applied, so the items
        // remain and only one items event has been heard.
        assertEquals(mapOf("destination" to "Lombok"), budiRoom.getCustomItems())
        assertEquals(1, budiHeard.events.count { it.startsWith("items updated") })

        val deleted = AtomicReference<List<String>>()
        // The other participant may delete items too; the callback reports the deleted keys and
        // the items become empty.
        budiRoom.deleteCustomItems(setOf("destination")) { _, keys, _ -> deleted.set(keys) }
        waitFor { deleted.get() != null }
        assertEquals(listOf("destination"), deleted.get())
        assertEquals(emptyMap<String, String>(), budiRoom.getCustomItems())
    }
}
