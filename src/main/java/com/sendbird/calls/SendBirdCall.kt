/*
 * Holds at most one SendBirdCallMain instance and forwards each public call to it after logging
 * the call. The instance is created by init and read through getInstance, which throws the init
 * runtime exception until init has succeeded. As a result, calls made before init fail with that
 * exception instead of doing nothing. Options stores process-wide settings such as timeouts,
 * sounds, the audio source and the callback thread. Internal code reads these settings and
 * dispatches callbacks through runOnThreadOption.
 */
package com.sendbird.calls

import android.content.Context
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.sendbird.calls.handler.AuthenticateHandler
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.handler.RecordingListener
import com.sendbird.calls.handler.RoomHandler
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.SendBirdCallMain
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.toPushTokenLogFormat
import java.util.concurrent.ConcurrentHashMap

object SendBirdCall {
    /**
     * Null until the first successful init. It is then reused for the rest of the process, and a
     * later init with another app ID re-initializes this same object rather than replacing it.
     */
    private var _instance: SendBirdCallMain? = null

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posted it.
     */
    private val uiThreadHandler: Handler = Handler(Looper.getMainLooper())

    @JvmStatic
    var applicationId: String = ""
        private set

    /**
     * setLoggerLevel maps these four integers to Logger levels.
     */
    const val LOGGER_NONE = 0
    const val LOGGER_ERROR = 1
    const val LOGGER_WARNING = 2
    const val LOGGER_INFO = 3

    const val VERSION: String = "1.10.0"

    @JvmStatic
    fun getSdkVersion(): String = VERSION

    @JvmStatic
    @Synchronized
    fun init(context: Context, appId: String): Boolean {
        Logger.i("[SendBirdCall] init(appId: $appId)")
        if (appId.isEmpty()) {
            Logger.e("[SendBirdCall] init() failed.")
            return false
        }
        Logger.v("[SendBirdCall] init() _instance: $_instance, applicationId: $applicationId, appId: $appId")
        // applicationId is set before the comparison below, so a first-time init finds the IDs
        // equal and skips the switch branch.
        if (_instance == null) {
            applicationId = appId
            _instance = SendBirdCallMain(context, appId)
        }
        // Switching to another app ID: re-initialize and keep the registered listeners
        if (applicationId != appId) {
            // The listener snapshot is taken before deauthenticate and init run. The saved pairs
            // are re-added afterwards under their original identifiers.
            _instance?.let { sendBirdCall ->
                val sendBirdCallListeners = sendBirdCall.getSendBirdCallListeners()
                // applicationId is updated before re-initializing, so it already names the new app
                // when init runs.
                applicationId = appId
                sendBirdCall.deauthenticate(null)
                sendBirdCall.init(context, appId)
                sendBirdCallListeners.forEach { (t, u) ->
                    sendBirdCall.addListener(t, u)
                }
            }
        }
        return true
    }

    @JvmStatic
    fun getCachedRoomById(roomId: String): Room? {
        Logger.i("[SendBirdCall] getCachedRoomById(roomId: $roomId)")
        // This reads only the instance's cache and starts no request; fetchRoomById is the variant
        // that goes through a handler.
        return getInstance()?.getCachedRoomById(roomId)
    }

    @JvmStatic
    fun fetchRoomById(roomId: String, handler: RoomHandler?) {
        Logger.i("[SendBirdCall] fetchRoomById(roomId: $roomId)")
        getInstance()?.fetchRoomById(roomId, handler)
    }

    @JvmStatic
    fun createRoomListQuery(params: RoomListQuery.Params): RoomListQuery {
        Logger.i("[SendBirdCall] createRoomListQuery(params: $params)")
        // This returns a query object rather than a nullable value, so any failure to obtain one
        // is turned into the init runtime exception.
        return getInstance()?.createRoomListQuery(params)
            ?: throw SendBirdException.getInitRuntimeException()
    }

    @JvmStatic
    fun addRecordingListener(identifier: String, listener: RecordingListener) {
        Logger.i("[SendBirdCall] addRecordingListener($identifier")
        getInstance()?.addRecordingListener(identifier, listener)
    }

    @JvmStatic
    fun removeRecordingListener(identifier: String): RecordingListener? {
        Logger.i("[SendBirdCall] removeRecordingListener($identifier)")
        return getInstance()?.removeRecordingListener(identifier)
    }

    @JvmStatic
    fun removeAllRecordingListeners() {
        Logger.i("[SendBirdCall] removeAllRecordingListeners()")
        getInstance()?.removeAllRecordingListeners()
    }

    @JvmStatic
    fun addListener(identifier: String, listener: SendBirdCallListener) {
        Logger.i("[SendBirdCall] addListener($identifier)")
        getInstance()?.addListener(identifier, listener)
    }

    @JvmStatic
    fun removeListener(identifier: String): SendBirdCallListener? {
        Logger.i("[SendBirdCall] removeListener($identifier)")
        return getInstance()?.removeListener(identifier)
    }

    @JvmStatic
    fun removeAllListeners() {
        Logger.i("[SendBirdCall] removeAllListeners()")
        getInstance()?.removeAllListener()
    }

    internal fun clearAllCalls() {
        getInstance()?.clearAllCalls()
    }

    @JvmStatic
    fun authenticate(params: AuthenticateParams, handler: AuthenticateHandler?) {
        Logger.i("[SendBirdCall] authenticate(userId: ${params.userId})")
        // The app ID stored by init is sent along with the caller's params.
        getInstance()?.authenticate(applicationId, params, handler)
    }

    @JvmStatic
    fun deauthenticate(handler: CompletionHandler?) {
        Logger.i("[SendBirdCall] deauthenticate()")
        // The first argument is null here, while init passes null as the only argument when it
        // logs out during an app switch.
        getInstance()?.deauthenticate(null, handler)
    }

    @JvmStatic
    fun registerPushToken(pushToken: String, unique: Boolean, handler: CompletionHandler?) {
        // The token is logged through toPushTokenLogFormat rather than as the raw string.
        Logger.i("[SendBirdCall] registerPushToken(${pushToken.toPushTokenLogFormat()}, unique: $unique)")
        getInstance()?.registerPushToken(pushToken, unique, handler)
    }

    @JvmStatic
    fun unregisterPushToken(pushToken: String, handler: CompletionHandler?) {
        Logger.i("[SendBirdCall] unregisterPushToken(${pushToken.toPushTokenLogFormat()})")
        getInstance()?.unregisterPushToken(pushToken, handler)
    }

    @JvmStatic
    fun unregisterAllPushTokens(handler: CompletionHandler?) {
        Logger.i("[SendBirdCall] unregisterAllPushTokens()")
        getInstance()?.unregisterAllPushTokens(handler)
    }

    @JvmStatic
    fun setLoggerLevel(level: Int) {
        Logger.i("[SendBirdCall] setLoggerLevel(level: $level)")
        // Only the four LOGGER_* values are matched. Any other number, for example 7, leaves
        // Logger.level unchanged without any warning.
        when (level) {
            LOGGER_NONE -> Logger.level = Logger.LogLevel.NONE
            LOGGER_ERROR -> Logger.level = Logger.LogLevel.ERROR
            LOGGER_WARNING -> Logger.level = Logger.LogLevel.WARNING
            LOGGER_INFO -> Logger.level = Logger.LogLevel.INFO
        }
    }

    @JvmStatic
    fun dial(params: DialParams, handler: DialHandler?): DirectCall? {
        Logger.i("[SendBirdCall] dial()")
        return getInstance()?.dial(params, handler)
    }

    @JvmStatic
    fun updateCustomItems(callId: String, customItems: Map<String, String>, handler: CustomItemsHandler?) {
        Logger.i("[SendBirdCall] updateCustomItems(callId: $callId, customItems: $customItems, handler: $handler)")
        getInstance()?.updateCustomItems(callId, customItems, handler)
    }

    @JvmStatic
    fun deleteCustomItems(callId: String, customItemKeys: Set<String>, handler: CustomItemsHandler?) {
        Logger.i("[SendBirdCall] deleteCustomItems(callId: $callId, customItemKeys: $customItemKeys, handler: $handler)")
        getInstance()?.deleteCustomItems(callId, customItemKeys, handler)
    }

    @JvmStatic
    fun deleteAllCustomItems(callId: String, handler: CustomItemsHandler?) {
        Logger.i("[SendBirdCall] deleteAllCustomItems(callId: $callId, handler: $handler)")
        getInstance()?.deleteAllCustomItems(callId, handler)
    }

    @JvmStatic
    fun getCall(callId: String): DirectCall? {
        Logger.i("[SendBirdCall] getCall(callId: $callId)")
        return getInstance()?.getCall(callId)
    }

    @JvmStatic
    val ongoingCalls: List<DirectCall>
        get() {
            Logger.i("[SendBirdCall] getOngoingCalls()")
            // The getter logs on every read, so reading it in a loop writes a log line each time.
            return getInstance()?.ongoingCalls ?: listOf()
        }

    @JvmStatic
    val ongoingCallCount: Int
        get() {
            Logger.i("[SendBirdCall] getOngoingCallCount()")
            return getInstance()?.ongoingCallCount ?: 0
        }

    @JvmStatic
    fun handleFirebaseMessageData(data: Map<String, String>): Boolean {
        Logger.i("[SendBirdCall] handleFirebaseMessageData()")
        return getInstance()?.handleFirebaseMessageData(data) ?: false
    }

    @JvmStatic
    fun handleWebhookCommand(payload: String): Boolean {
        Logger.i("[SendBirdCall] handleWebhookCommand()")
        return getInstance()?.handleWebhookCommand(payload) ?: false
    }

    @JvmStatic
    fun createRoom(params: RoomParams, handler: RoomHandler?) {
        Logger.i("[SendBirdCall] createRoom(params: $params)")
        getInstance()?.createRoom(params, handler)
    }

    @JvmStatic
    fun createDirectCallLogListQuery(params: DirectCallLogListQuery.Params): DirectCallLogListQuery {
        Logger.i("[SendBirdCall] createDirectCallLogListQuery()")
        return getInstance()?.createDirectCallLogListQuery(params)
            ?: throw SendBirdException.getInitRuntimeException()
    }

    @JvmStatic
    val currentUser: User?
        get() {
            Logger.i("[SendBirdCall] getCurrentUser()")
            return getInstance()?.getCurrentUser()
        }

    /**
     * This always posts, even when the caller is already on the main thread. The runnable
     * therefore runs later on the loop and never inline.
     */
    @JvmStatic
    internal fun runOnUIThread(runnable: () -> Unit) {
        uiThreadHandler.post { runnable() }
    }

    @JvmStatic
    internal fun runOnThreadOption(runnable: () -> Unit) {
        // This chooses the callback thread from Options. If HANDLER is selected but no handler is
        // stored, nothing is posted and the runnable never runs.
        when (Options.threadOption) {
            Options.ThreadOption.UI_THREAD -> {
                runOnUIThread(runnable)
            }
            Options.ThreadOption.HANDLER -> {
                Options.handlerForThreadOption?.apply { post { runnable() } }
            }
        }
    }

    @JvmStatic
    internal fun runOnThreadOption(runnable: Runnable) = runOnThreadOption { runnable.run() }

    /**
     * This shares init's lock, so a thread calling it sees the instance stored by init on another
     * thread.
     */
    @Synchronized
    internal fun getInstance(): SendBirdCallMain {
        return _instance ?: run {
            Logger.e("[SendBirdCall] SendBirdCall instance hasn't been initialized. Try init().")
            throw SendBirdException.getInitRuntimeException()
        }
    }

    /**
     * These values are the keys of Options.soundResIdMap, one resource per call phase.
     */
    enum class SoundType {
        DIALING,
        RINGING,
        RECONNECTING,
        RECONNECTED
    }

    object Options {
        internal var threadOption: ThreadOption = ThreadOption.UI_THREAD
        internal var handlerForThreadOption: Handler? = null

        @JvmStatic
        fun setThreadOption(threadOption: ThreadOption, handler: Handler) {
            Logger.i("[SendBirdCall] setThreadOption(threadOption: $threadOption, handler: $handler)")
            this.threadOption = threadOption
            if (threadOption == ThreadOption.HANDLER) {
                this.handlerForThreadOption = handler
            }
        }

        enum class ThreadOption {
            UI_THREAD,
            HANDLER
        }

        /**
         * The default is 60 seconds. The setter below accepts only positive values, so
         * setRingingTimeout(0) or setRingingTimeout(-5) keeps the current value.
         */
        internal var ringingTimeoutSec: Int = 60

        @JvmStatic
        fun setRingingTimeout(timeout: Int) {
            Logger.i("[SendBirdCall] setRingingTimeout(timeout: $timeout)")
            if (timeout > 0) {
                this.ringingTimeoutSec = timeout
            }
        }

        /**
         * The default is 60 seconds, and the setter below applies the same positive-only rule as
         * the ringing timeout.
         */
        internal var callConnectionTimeoutSec: Int = 60

        @JvmStatic
        fun setCallConnectionTimeout(timeout: Int) {
            Logger.i("[SendBirdCall] setCallConnectionTimeout(timeout: $timeout)")
            if (timeout > 0) {
                this.callConnectionTimeoutSec = timeout
            }
        }

        /**
         * This is a concurrent map, so sounds can be added or removed from any thread. It holds
         * one resource ID per SoundType, and adding the same type again replaces the earlier ID.
         */
        internal var soundResIdMap: ConcurrentHashMap<SoundType, Int> = ConcurrentHashMap()

        @JvmStatic
        fun addDirectCallSound(soundType: SoundType, resId: Int) {
            Logger.i("[SendBirdCall] addDirectCallSound(soundType: $soundType, resId: $resId)")
            this.soundResIdMap[soundType] = resId
        }

        @JvmStatic
        fun removeDirectCallSound(soundType: SoundType) {
            Logger.i("[SendBirdCall] removeDirectCallSound(soundType: $soundType)")
            this.soundResIdMap.remove(soundType)
        }

        /**
         * This is off by default and can be turned on only through the setter below.
         */
        internal var dialingSoundOnWhenSilentOrVibrateMode: Boolean = false

        @JvmStatic
        fun setDirectCallDialingSoundOnWhenSilentOrVibrateMode(enabled: Boolean) {
            Logger.i("[SendBirdCall] setDirectCallDialingSoundOnWhenSilentOrVibrateMode(enabled: $enabled)")
            this.dialingSoundOnWhenSilentOrVibrateMode = enabled
        }

        /**
         * The default is VOICE_COMMUNICATION. It changes only when setPreferredAudioSource
         * receives one of the MediaRecorder constants it lists.
         */
        internal var preferredAudioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION

        @JvmStatic
        fun setPreferredAudioSource(audioSource: Int) {
            Logger.i("[SendBirdCall] setPreferredAudioSource(audioSource: $audioSource)")
            // Only the listed MediaRecorder.AudioSource constants are accepted. Any other integer
            // logs a warning and keeps the previous source.
            when (audioSource) {
                MediaRecorder.AudioSource.DEFAULT,
                MediaRecorder.AudioSource.MIC,
                MediaRecorder.AudioSource.VOICE_UPLINK,
                MediaRecorder.AudioSource.VOICE_DOWNLINK,
                MediaRecorder.AudioSource.VOICE_CALL,
                MediaRecorder.AudioSource.CAMCORDER,
                MediaRecorder.AudioSource.VOICE_RECOGNITION,
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                MediaRecorder.AudioSource.REMOTE_SUBMIX,
                MediaRecorder.AudioSource.UNPROCESSED -> {
                    this.preferredAudioSource = audioSource
                }
                else -> {
                    Logger.w("[SendBirdCall] setPreferredAudioSource(audioSource: $audioSource) failed due to an invalid parameter.")
                }
            }
        }
    }
}
