/*
 * Keeps the client-side state of one room: its state, its participants, its custom items and its
 * listeners. Entering sends an enter request and, on a matching response, stores the local
 * participant, creates a participant manager for the room type and starts a repeating alive
 * request. Push commands reach onEvent, which updates the shared ParticipantCollection, forwards
 * changes to the manager and posts listener callbacks through SendBirdCall.runOnThreadOption.
 * Exiting, a disconnect push for the local participant and room deletion all end in
 * onLocalParticipantExited, which tears down the manager and timer. Custom items are replaced only
 * by data whose affectedAt is not older than the last applied one.
 */
package com.sendbird.calls.internal.room

import android.content.Context
import com.sendbird.calls.AudioDevice
import com.sendbird.calls.EnterParams
import com.sendbird.calls.LocalParticipant
import com.sendbird.calls.Participant
import com.sendbird.calls.RemoteParticipant
import com.sendbird.calls.RoomListener
import com.sendbird.calls.RoomState
import com.sendbird.calls.RoomType
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.RoomPushCommand
import com.sendbird.calls.internal.command.room.DeleteRoomRequest
import com.sendbird.calls.internal.command.room.DeleteRoomResponse
import com.sendbird.calls.internal.command.room.EnterRoomRequest
import com.sendbird.calls.internal.command.room.EnterRoomResponse
import com.sendbird.calls.internal.command.room.ExitRoomRequest
import com.sendbird.calls.internal.command.room.RoomAliveRequest
import com.sendbird.calls.internal.command.room.RoomDeleteCustomItemsPushCommand
import com.sendbird.calls.internal.command.room.RoomDeleteCustomItemsRequest
import com.sendbird.calls.internal.command.room.RoomDeleteCustomItemsResponse
import com.sendbird.calls.internal.command.room.RoomFetchCustomItemsRequest
import com.sendbird.calls.internal.command.room.RoomFetchCustomItemsResponse
import com.sendbird.calls.internal.command.room.RoomUpdateCustomItemsPushCommand
import com.sendbird.calls.internal.command.room.RoomUpdateCustomItemsRequest
import com.sendbird.calls.internal.command.room.RoomUpdateCustomItemsResponse
import com.sendbird.calls.internal.command.room.event.ParticipantAudioStatusChangedPushCommand
import com.sendbird.calls.internal.command.room.event.ParticipantConnectedPushCommand
import com.sendbird.calls.internal.command.room.event.ParticipantDisconnectedPushCommand
import com.sendbird.calls.internal.command.room.event.ParticipantEnteredPushCommand
import com.sendbird.calls.internal.command.room.event.ParticipantExitedPushCommand
import com.sendbird.calls.internal.command.room.event.ParticipantVideoStatusChangedPushCommand
import com.sendbird.calls.internal.command.room.event.RoomDeletedPushCommand
import com.sendbird.calls.internal.model.room.RoomObject
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.removeIfExists
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class RoomImpl internal constructor(
    private val context: Context,
    private val commandSender: CommandSender,
    roomObject: RoomObject,
) : RoomInternal {

    /**
     * Seeded from the room object's participants and handed to each RoomContext, so the manager
     * and this class read and change the same collection.
     */
    internal val participantCollection: ParticipantCollection = ParticipantCollection(
        participantObjects = roomObject.participants
    )

    /**
     * Non-null from a successful enter until the local participant exits; isEntered reads its
     * presence, so nulling it is what marks the room as left.
     */
    internal var participantManager: ParticipantManager? = null
    /**
     * A concurrent map lets listeners be added or removed while a dispatch iterates values; a key
     * maps to at most one listener.
     */
    internal val roomListeners: MutableMap<String, RoomListener> = ConcurrentHashMap()
    /**
     * Holds the timer started on enter; it is cancelled and replaced on restart and cleared by
     * stopAliveTimer.
     */
    private var aliveTimer: Timer? = null

    /**
     * Set just before the enter request is sent and cleared in its callback, so a second enter
     * while one is pending is rejected.
     */
    private val isEntering = AtomicBoolean(false)

    /**
     * Set to DELETED by update or onRoomDeleted; once DELETED, onRoomDeleted returns at once, so
     * deletion is handled one time.
     */
    override var state: RoomState = roomObject.state

    override val roomId: String = roomObject.roomId
    override val createdAt: Long = roomObject.createdAt
    override val createdBy: String = roomObject.createdBy

    /**
     * Decides which manager class createParticipantManager builds.
     */
    override val type: RoomType = RoomType.from(roomObject.roomType)
    /**
     * Before enter and after exit there is no manager, so the device is null and the available set
     * below is empty.
     */
    override val currentAudioDevice: AudioDevice? get() = participantManager?.currentAudioDevice
    override val availableAudioDevices: Set<AudioDevice> get() = participantManager?.availableAudioDevices ?: setOf()

    /**
     * Passed to every manager this room creates; a manager attach becomes a STREAM_STARTED event,
     * which is dropped unless the room is entered.
     */
    private val participantManagerListener = object : ParticipantManagerListener {
        override fun onAttached(participant: RemoteParticipant) {
            dispatchParticipantEvent(ParticipantEventType.STREAM_STARTED, participant)
        }

        override fun onAudioDeviceChanged(device: AudioDevice?, availableAudioDevices: Set<AudioDevice>) {
            SendBirdCall.runOnThreadOption(
                RoomImplParticipantManagerListenerOnAudioDeviceChangedClosure1x1(this@RoomImpl, device, availableAudioDevices)
            )
        }
    }

    /**
     * The when is exhaustive over RoomType, so each room type maps to exactly one manager class.
     * One manager is built per successful enter.
     */
    private fun createParticipantManager(localParticipant: LocalParticipant, type: RoomType): ParticipantManager {
        val roomContext = RoomContext(context, commandSender, roomId, localParticipant, participantCollection)
        val participantManager = when (type) {
            RoomType.LARGE_ROOM_FOR_AUDIO_ONLY -> AudioMcuParticipantManager(roomContext, participantManagerListener)
            RoomType.SMALL_ROOM_FOR_VIDEO -> FullMeshParticipantManager(roomContext, participantManagerListener)
        }
        return participantManager
    }

    // Treats the room as entered even without a participant manager
    internal var markAsEntered = false

    override val localParticipant: LocalParticipant? get() = participantCollection.localParticipant
    override val participants: List<Participant> get() = participantCollection.getParticipants()

    override val remoteParticipants: List<RemoteParticipant>
        get() = participantCollection.remoteParticipants

    /**
     * Event kinds handed to the dispatch closure, which picks the listener callback.
     */
    internal enum class ParticipantEventType {
        ENTERED,
        EXITED,
        STREAM_STARTED,
        AUDIO,
        VIDEO,
    }

    internal var updatedAt: Long = roomObject.updatedAt
    internal var deletedBy: String = roomObject.deletedBy
    /**
     * Starts equal to updatedAt and is overwritten when the room becomes DELETED.
     */
    internal var deletedAt: Long = updatedAt

    private val tag: String
        get() = "${RoomImpl::class.simpleName}, $this"

    /**
     * Long.MIN_VALUE makes the first setCustomItems call pass its timestamp check whatever
     * affectedAt it carries; the items copied from the room object carry no timestamp.
     */
    private var customItemsUpdatedAt: Long = Long.MIN_VALUE
    private var _customItems: Map<String, String>? = roomObject.customItems?.toMutableMap()

    /**
     * An empty identifier is ignored; reusing an identifier replaces the earlier listener.
     */
    override fun addListener(identifier: String, listener: RoomListener) {
        if (identifier.isNotEmpty()) {
            roomListeners[identifier] = listener
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored map; with no items it returns an empty
     * map.
     */
    override fun getCustomItems(): Map<String, String> {
        return _customItems?.toMap() ?: mapOf()
    }

    /**
     * On success the deleter and time come from the response room, defaulting to "" and 0L when
     * the room is absent; onRoomDeleted then keeps the current updatedAt, because it ignores a
     * deletedAt of 0 or less. The handler runs on success and failure alike.
     */
    internal fun delete(completionHandler: CompletionHandler?) {
        val request = DeleteRoomRequest(roomId)
        commandSender.send(request) { response, ex ->
            if (ex == null) {
                val room = (response as? DeleteRoomResponse)?.room
                val deletedBy = room?.deletedBy ?: ""
                val deletedAt = room?.updatedAt ?: 0L
                onRoomDeleted(deletedBy, deletedAt)
            }
            SendBirdCall.runOnThreadOption(RoomImplDeleteClosure1x1(completionHandler, ex))
        }
    }

    /**
     * Only a RoomDeleteCustomItemsResponse reaches the handler with items and keys; any other
     * response, including none, goes to the second closure.
     */
    override fun deleteCustomItems(customItemKeys: Set<String>?, handler: CustomItemsHandler?) {
        Logger.i("${tag}deleteCustomItems(customItemKeys: $customItemKeys, handler: $handler)")

        val request = RoomDeleteCustomItemsRequest(roomId, customItemKeys)
        commandSender.send(request) { response, ex ->
            if (response is RoomDeleteCustomItemsResponse) {
                val customItems = response.customItems
                val deletedKeys = response.deletedKeys
                val affectedAt = response.affectedAt

                // The stored map changes only without an error and with items present, and
                // setCustomItems may still reject a stale affectedAt; the handler receives the
                // server's items either way.
                if (ex == null && customItems != null) {
                    setCustomItems(customItems, affectedAt)
                }
                SendBirdCall.runOnThreadOption(RoomImplDeleteCustomItemsClosure1x1(handler, customItems, deletedKeys))
            } else {
                SendBirdCall.runOnThreadOption(RoomImplDeleteCustomItemsClosure1x2(handler))
            }
        }
    }

    /**
     * The pending-enter check runs before the entered check, and each rejection answers the
     * handler through its own closure without sending anything.
     */
    override fun enter(params: EnterParams, handler: CompletionHandler?) {
        Logger.i("[$tag] enter(params: $params)")
        if (isEntering.get()) {
            SendBirdCall.runOnThreadOption(RoomImplEnterClosure(handler))
            return
        }

        if (isEntered()) {
            SendBirdCall.runOnThreadOption(RoomImplEnterClosure2(handler))
            return
        } else {
            // Set before send so a call arriving while the request is in flight sees it.
            isEntering.set(true)
            val request = EnterRoomRequest(roomId, params.audioEnabled, params.videoEnabled)
            commandSender.send(request) { response, ex ->
                isEntering.set(false)
                if (response is EnterRoomResponse) {
                    val localParticipant = response.localParticipant.toLocalParticipant()
                    Logger.v("[$tag] enter() succeeded. localParticipantId: ${localParticipant.participantId}")

                    // The local participant is stored before update so that update recognizes its
                    // id in the room's list and does not insert it as a remote. The manager does
                    // not exist yet, so isEntered is false and participants already in the room
                    // produce no ENTERED events unless markAsEntered is set.
                    participantCollection.localParticipant = localParticipant
                    update(response.room)

                    this.participantManager = createParticipantManager(localParticipant, type)
                    participantManager?.onLocalParticipantEntered(localParticipant)
                    // The alive timer is tied to this participant id until exit or deletion stops
                    // it.
                    startAliveTimer(roomId, localParticipant.participantId)
                }
                // Runs after success or failure, passing ex, which is null on success.
                SendBirdCall.runOnThreadOption(RoomImplEnterClosure3x1(handler, ex))
            }
            // Called after the enter request is handed to send.
            commandSender.connectWebSocket()
        }
    }

    /**
     * Throws when there is no local participant. Otherwise the exit request is sent without a
     * callback and local cleanup happens at once, without waiting for the server; byPushEvent
     * false means listeners get no onError.
     */
    override fun exit() {
        Logger.i("[$tag] exit()")

        val localParticipant = participantCollection.localParticipant ?: run {
            val error = SendBirdException.getSendBirdException(SendBirdError.ERR_PARTICIPANT_NOT_IN_ROOM)
            Logger.e("[$tag] exit() failed. $error")
            throw error
        }

        commandSender.send(
            command = ExitRoomRequest(this.roomId, localParticipant.participantId),
            callback = null
        )
        onLocalParticipantExited(byPushEvent = false)
    }

    /**
     * Same response handling as deleteCustomItems: other response types go to the second closure,
     * and a stale affectedAt leaves the stored map unchanged.
     */
    override fun fetchCustomItems(handler: CustomItemsHandler?) {
        Logger.i("${tag}fetchCustomItems(handler: $handler)")

        val request = RoomFetchCustomItemsRequest(roomId)
        commandSender.send(request) { response, ex ->
            if (response is RoomFetchCustomItemsResponse) {
                val customItems = response.customItems
                val affectedAt = response.affectedAt

                if (ex == null && customItems != null) {
                    setCustomItems(customItems, affectedAt)
                }
                SendBirdCall.runOnThreadOption(RoomImplFetchCustomItemsClosure1x1(handler, customItems))
            } else {
                SendBirdCall.runOnThreadOption(RoomImplFetchCustomItemsClosure1x2(handler))
            }
        }
    }

    /**
     * markAsEntered lets the room count as entered with no manager, which also opens the dispatch
     * and custom-item push paths.
     */
    override fun isEntered(): Boolean = this.participantManager != null || markAsEntered

    override fun onEvent(command: RoomPushCommand) {
        Logger.v("[$tag] onEvent(command: ${command.javaClass.simpleName})")
        when (command) {
            is ParticipantEnteredPushCommand -> {
                // When the insert yields a participant, the manager is told and ENTERED is
                // dispatched; when it yields null, the command is applied to the existing entry as
                // an update.
                participantCollection.insertRemoteParticipant(command.participant)
                    ?.let { participant ->
                        participantManager?.onRemoteParticipantEntered(participant)
                        dispatchParticipantEvent(ParticipantEventType.ENTERED, participant)
                    }
                    ?: participantCollection.updateRemoteParticipant(command.participant)

            }

            is ParticipantExitedPushCommand -> {
                participantCollection.removeRemoteParticipant(command.participant)?.let { participant ->
                    onRemoteParticipantExited(participant)
                }
            }

            is ParticipantConnectedPushCommand -> {
                // Connection changes go only to the manager; listeners receive no event for them.
                participantCollection.updateRemoteParticipant(command.participant)
                    ?.let { participant ->
                        participantManager?.onRemoteParticipantConnected(participant)
                    }
            }

            is ParticipantAudioStatusChangedPushCommand -> {
                participantCollection.updateRemoteParticipant(command.participant)
                    ?.let { participant ->
                        dispatchParticipantEvent(ParticipantEventType.AUDIO, participant)
                    }
                    ?: Logger.v("[$tag] Failed to update remote participant because it doesn't exist.")
            }

            is ParticipantVideoStatusChangedPushCommand -> {
                participantCollection.updateRemoteParticipant(command.participant)
                    ?.let { participant ->
                        dispatchParticipantEvent(ParticipantEventType.VIDEO, participant)
                    }
                    ?: Logger.v("[$tag] Failed to update remote participant because it doesn't exist.")
            }

            is ParticipantDisconnectedPushCommand -> {
                // A disconnect for the local id is treated as losing the room: the stored
                // participant is refreshed, then torn down with byPushEvent true so listeners get
                // ERR_LOCAL_PARTICIPANT_LOST_CONNECTION.
                val participantId = command.participant.participantId
                if (participantId == participantCollection.localParticipant?.participantId) {
                    participantCollection.localParticipant?.update(command.participant)
                    onLocalParticipantExited(byPushEvent = true)
                    stopAliveTimer()
                } else {
                    participantCollection.removeRemoteParticipant(command.participant)?.let { participant ->
                        onRemoteParticipantExited(participant)
                    }
                }
            }

            is RoomUpdateCustomItemsPushCommand -> {
                // Custom-item pushes are ignored before enter, when the key list is null, or when
                // setCustomItems rejects them as stale. Example: stored timestamp 200 with a push
                // at 150 is dropped, while a push at 200 is applied.
                if (!isEntered()) {
                    return
                }

                val updatedKeys = command.updatedKeys?.toMutableList() ?: return

                if (!setCustomItems(command.customItems, command.affectedAt)) {
                    return
                }

                SendBirdCall.runOnThreadOption {
                    roomListeners.values.forEach { it.onCustomItemsUpdated(updatedKeys) }
                }
            }

            is RoomDeleteCustomItemsPushCommand -> {
                // Same three guards as the update push, with deleted keys reported instead.
                if (!isEntered()) {
                    return
                }

                val deletedKeys = command.deletedKeys?.toMutableList() ?: return

                if (!setCustomItems(command.customItems, command.affectedAt)) {
                    return
                }

                SendBirdCall.runOnThreadOption {
                    roomListeners.values.forEach { it.onCustomItemsDeleted(deletedKeys) }
                }
            }

            is RoomDeletedPushCommand -> {
                onRoomDeleted(command.deletedBy, command.deletedAt)
            }
        }
    }

    override fun removeAllListeners() {
        roomListeners.clear()
    }

    override fun removeListener(identifier: String): RoomListener? {
        if (identifier.isEmpty()) {
            return null
        }

        return roomListeners.remove(identifier)
    }

    /**
     * With no manager, the handler is answered through the second closure instead of selecting a
     * device.
     */
    override fun selectAudioDevice(audioDevice: AudioDevice, handler: CompletionHandler?) {
        Logger.v("[$tag] selectAudioDevice(audioDevice: $audioDevice)")

        participantManager?.selectAudioDevice(audioDevice, handler)
            ?: SendBirdCall.runOnThreadOption(RoomImplSelectAudioDeviceClosure2(handler))
    }

    /**
     * Reconciles this room with a server snapshot: state and deletion fields first, then local,
     * new, existing and missing participants.
     */
    override fun update(roomObject: RoomObject) {
        Logger.v("[$tag] update() roomId: ${roomId}")

        updatedAt = roomObject.updatedAt
        // onRoomDeleted is called before state is copied, because it returns early once state is
        // already DELETED.
        if (state == RoomState.OPEN && roomObject.state == RoomState.DELETED) {
            this.onRoomDeleted(roomObject.deletedBy, roomObject.updatedAt)
        }
        state = roomObject.state
        deletedBy = roomObject.deletedBy
        if (this.state == RoomState.DELETED) {
            deletedAt = roomObject.updatedAt
        }

        // A snapshot of the current remotes; each one the server still lists and that updates is
        // handed to removeIfExists on it, and whatever stays behind is removed below. Example:
        // with A and B held and the server listing B and C, C is inserted, B is updated and A is
        // removed.
        val remoteParticipants = participantCollection.remoteParticipants.toMutableList()

        // ENTERED and EXITED here pass through dispatchParticipantEvent, so they are dropped while
        // not entered.
        roomObject.participants.forEach {
            if (it.participantId == participantCollection.localParticipant?.participantId) {
                participantCollection.localParticipant?.update(it)
            } else {
                participantCollection.insertRemoteParticipant(it)?.run {
                    dispatchParticipantEvent(ParticipantEventType.ENTERED, this)
                } ?: participantCollection.updateRemoteParticipant(it)?.run {
                    remoteParticipants.removeIfExists(RoomImplUpdateClosure1x2x1(this))
                }
            }
        }

        // Removal here dispatches EXITED without calling the manager's onRemoteParticipantExited.
        remoteParticipants.forEach { remoteParticipant ->
            participantCollection.removeRemoteParticipant(remoteParticipant)?.let {
                dispatchParticipantEvent(ParticipantEventType.EXITED, it)
            }
        }
    }

    /**
     * Like deleteCustomItems, but the handler also receives ex and the keys the server reports as
     * updated.
     */
    override fun updateCustomItems(customItems: Map<String, String>, handler: CustomItemsHandler?) {
        Logger.i("${tag}updateCustomItems(customItems: $customItems, handler: $handler)")

        val request = RoomUpdateCustomItemsRequest(roomId, customItems)
        commandSender.send(request) { response, ex ->
            if (response is RoomUpdateCustomItemsResponse) {
                val customItems = response.customItems
                val updatedKeys = response.updatedKeys
                val affectedAt = response.affectedAt

                if (ex == null && customItems != null) {
                    setCustomItems(customItems, affectedAt)
                }
                SendBirdCall.runOnThreadOption(RoomImplUpdateCustomItemsClosure1x1(handler, customItems, updatedKeys, ex))
            } else {
                SendBirdCall.runOnThreadOption(RoomImplUpdateCustomItemsClosure1x2(handler))
            }
        }
    }

    /**
     * Not gated by isEntered, unlike participant events.
     */
    private fun dispatchErrorEvent(ex: SendBirdException, participant: Participant?) {
        Logger.v("[$tag] dispatchErrorEvent(e: $ex, participant: ${participant?.participantId})")
        SendBirdCall.runOnThreadOption {
            roomListeners.values.forEach { it.onError(ex, participant) }
        }
    }

    /**
     * Events that arrive before enter, or after the manager is cleared, are logged and dropped.
     */
    private fun dispatchParticipantEvent(eventType: ParticipantEventType, participant: RemoteParticipant) {
        Logger.v("[$tag] dispatchParticipantEvent(eventType: $eventType, participant: ${participant.participantId})")

        if (!isEntered()) {
            Logger.v("[$tag] dispatchParticipantEvent(). Not entered yet.")
            return
        }

        SendBirdCall.runOnThreadOption(RoomImplDispatchParticipantEventClosure(eventType, this, participant))
    }

    /**
     * Does nothing when no local participant is stored, so a repeated call does not repeat the
     * teardown or the error. The manager is told before it is nulled; nulling it and the local
     * participant makes isEntered false unless markAsEntered is set.
     */
    internal fun onLocalParticipantExited(byPushEvent: Boolean) {
        Logger.v("[$tag] onLocalParticipantExited() localParticipant: $localParticipant")
        participantCollection.localParticipant?.let { participant ->
            participantManager?.onLocalParticipantExited(participant)
            participantManager = null
            participantCollection.localParticipant = null
            stopAliveTimer()
            if (byPushEvent) {
                dispatchErrorEvent(SendBirdException.getSendBirdException(SendBirdError.ERR_LOCAL_PARTICIPANT_LOST_CONNECTION), participant)
            }
        }
    }

    /**
     * The manager is notified first, then listeners, which are reached only while entered.
     */
    private fun onRemoteParticipantExited(participant: RemoteParticipant) {
        Logger.v("[$tag] onRemoteParticipantExited(participant: $participant)")
        participantManager?.onRemoteParticipantExited(participant)
        dispatchParticipantEvent(ParticipantEventType.EXITED, participant)
    }

    /**
     * Synchronized, so deletes from the response path and the push path cannot interleave.
     * wasEntered is read before onLocalParticipantExited clears the manager, because otherwise
     * onDeleted would never fire. A deletedAt of 0 or less, the default, keeps the old updatedAt.
     */
    @Synchronized
    internal fun onRoomDeleted(deletedBy: String = "", deletedAt: Long = 0L) {
        if (state == RoomState.DELETED) {
            Logger.v("[$tag] onRoomDeleted() room has already been deleted.")
            return
        }
        Logger.v("[$tag] onRoomDeleted()")
        val wasEntered = isEntered()
        state = RoomState.DELETED
        this.deletedBy = deletedBy
        this.deletedAt = deletedAt
        updatedAt = if (deletedAt <= 0) updatedAt else deletedAt
        onLocalParticipantExited(byPushEvent = false)
        participantCollection.clearAll()
        if (wasEntered) {
            SendBirdCall.runOnThreadOption { roomListeners.values.forEach { it.onDeleted() } }
        }
    }

    /**
     * Rejects only strictly older data, so equal timestamps are applied. A null map sets the
     * stored items to null, which getCustomItems reports as empty. Returns whether the data was
     * applied so push handlers can skip notifying listeners.
     */
    private fun setCustomItems(customItems: Map<String, String>?, affectedAt: Long): Boolean {
        if (this.customItemsUpdatedAt > affectedAt) {
            return false
        }

        _customItems = customItems?.toMutableMap()
        this.customItemsUpdatedAt = affectedAt
        return true
    }

    /**
     * Any earlier timer is cancelled first, so one timer runs per room. The timer thread is not a
     * daemon, the first request goes out immediately and later ones every ALIVE_INTERVAL. One
     * retryCounter, starting at 0, is shared by every tick's callback.
     */
    private fun startAliveTimer(roomId: String, participantId: String) {
        Logger.v("[$tag] startAliveTimer(roomId: $roomId, participantId: $participantId)")
        val retryCounter = AtomicReference<Int?>(0)

        this.aliveTimer?.cancel()
        this.aliveTimer = Timer("AliveTimer", false).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    commandSender.send(
                        command = RoomAliveRequest(roomId, participantId),
                        callback = RoomImplStartAliveTimerClosure1x1(retryCounter, this@RoomImpl)
                    )
                }
            }, 0, ALIVE_INTERVAL)
        }
    }

    /**
     * Called by both exit paths.
     */
    internal fun stopAliveTimer() {
        Logger.v("[$tag] stopAliveTimer()")
        this.aliveTimer?.cancel()
        this.aliveTimer = null
    }

    private companion object {
        /**
         * Alive request period in milliseconds, used as the timer's fixed period.
         */
        private const val ALIVE_INTERVAL = 5000L
        private const val ALIVE_RETRY_COUNT = 8
    }
}
