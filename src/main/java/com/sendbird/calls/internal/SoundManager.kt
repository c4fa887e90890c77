/*
 * Plays call sounds: the reconnection sounds through one MediaPlayer each, and all other types
 * through a shared SoundPool. init and release are reference counted, so only the first init
 * builds the pool and only the last release unloads everything and frees it. Every init also
 * reloads the resources set in SendBirdCall.Options. Per-type handles live in a metadata map.
 * SoundPool loads in the background, so a play request for a sample that is not yet ready is
 * queued and replayed by the load-complete listener, while a separate flag map records play and
 * stop requests for the query methods.
 */
package com.sendbird.calls.internal

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdCall.SoundType
import com.sendbird.calls.internal.util.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

internal class SoundManager(private val context: Context) {

    private val audioManager: AudioManager
    private var soundPool: SoundPool? = null
    /**
     * Counts init calls not yet matched by release; only the moves from 0 to 1 and from 1 to 0
     * create or tear down the pool.
     */
    private val refCount = AtomicInteger(0)
    private val soundTypeAndMetaDataMap = ConcurrentHashMap<SoundType, SoundMetaData>()
    /**
     * Set true by playSound and false by stopSound whether or not audio actually starts, e.g. a
     * skipped play in silent mode still marks the type playing.
     */
    private val soundTypeAndIsPlayingMap = ConcurrentHashMap<SoundType, Boolean>()
    /**
     * Holds sound types requested before their SoundPool sample finished loading; the
     * load-complete listener drains it.
     */
    private val playQueue = ConcurrentLinkedQueue<SoundType>()

    /**
     * soundId is the SoundPool sample id, streamId is the id returned by SoundPool.play, and
     * mediaPlayer is set only for reconnection sounds.
     */
    private class SoundMetaData(var resId: Int, var soundId: Int?, var streamId: Int?, var mediaPlayer: MediaPlayer?) {
        // Becomes true only when the load-complete listener reports this soundId; until then
        // playSound queues the type.
        var isLoadedInSoundPool = false

        fun isLoaded(): Boolean {
            // Loaded here means a handle exists, not that SoundPool has finished decoding it.
            return soundId != null || mediaPlayer != null
        }

        fun isLoaded(resId: Int): Boolean {
            return isLoaded() && this.resId == resId
        }
    }

    init {
        Logger.v("[SoundManager] SoundManager()")
        this.audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    private fun isPlaying(soundType: SoundType): Boolean {
        val soundMetaData = soundTypeAndMetaDataMap[soundType] ?: return false
        // Reconnection types ask the player itself; pool types count as playing while a streamId
        // is stored, which stopSound clears.
        return if (soundType == SoundType.RECONNECTING || soundType == SoundType.RECONNECTED) {
            soundMetaData.mediaPlayer?.isPlaying == true
        } else {
            soundMetaData.streamId != null
        }
    }

    private fun isPlayingForTest(soundType: SoundType): Boolean {
        return soundTypeAndIsPlayingMap[soundType] == true
    }

    private fun loadDefaultSounds() {
        // Before init has created the pool nothing is loaded, so an earlier call does nothing.
        if (soundPool != null) {
            Logger.v("[SoundManager] loadDefaultSounds()")
            for (soundType in SoundType.values()) {
                val resId = SendBirdCall.Options.soundResIdMap[soundType]
                if (resId != null) {
                    loadSound(soundType, resId)
                } else {
                    unloadSound(soundType)
                }
            }
        }
    }

    private fun loadSound(soundType: SoundType, resId: Int) {
        val soundMetaData = soundTypeAndMetaDataMap[soundType]
        if (soundMetaData != null) {
            // The same resource is already loaded, so it is kept and not reloaded on every init.
            if (soundMetaData.isLoaded(resId)) {
                return
            }
            // A different resource replaces the old handle, which is stopped and freed first.
            if (soundMetaData.isLoaded()) {
                unloadSound(soundType)
            }
        }
        // Reconnection sounds are played through MediaPlayer, all others through the SoundPool
        if (soundType == SoundType.RECONNECTING || soundType == SoundType.RECONNECTED) {
            try {
                val mediaPlayer = MediaPlayer.create(context, resId)
                // MediaPlayer.create returns null when the resource cannot be prepared, and the
                // type then gets no new entry.
                if (mediaPlayer != null) {
                    mediaPlayer.isLooping = false
                    Logger.v("[SoundManager] loadSound(soundType: $soundType, resId: $resId)")
                    soundTypeAndMetaDataMap[soundType] = SoundMetaData(resId, null, null, mediaPlayer)
                }
            } catch (e: Exception) {
                Logger.w("[SoundManager] loadSound(soundType: $soundType, resId: $resId) => e: ${e.message}")
            }
        } else {
            try {
                // load returns at once, and readiness arrives later through the listener, so the
                // new entry starts with isLoadedInSoundPool false.
                val soundId = soundPool?.load(context, resId, 1)
                Logger.v("[SoundManager] loadSound(soundType: $soundType, soundId: $soundId, resId: $resId)")
                soundTypeAndMetaDataMap[soundType] = SoundMetaData(resId, soundId, null, null)
            } catch (e: Exception) {
                Logger.w("[SoundManager] loadSound(soundType: $soundType, resId: $resId) => e: ${e.message}")
            }
        }
    }

    private fun unloadSound(soundType: SoundType) {
        val soundMetaData = soundTypeAndMetaDataMap[soundType] ?: return
        // Stopping first keeps a player or sample from being freed while it is still sounding.
        stopSound(soundType)
        if (soundType == SoundType.RECONNECTING || soundType == SoundType.RECONNECTED) {
            val mediaPlayer = soundMetaData.mediaPlayer
            if (mediaPlayer != null) {
                Logger.v("[SoundManager] unloadSound(soundType: $soundType)")
                mediaPlayer.release()
                soundMetaData.mediaPlayer = null
            }
        } else {
            val soundId = soundMetaData.soundId
            if (soundId != null) {
                Logger.v("[SoundManager] unloadSound(soundType: $soundType, soundId: $soundId)")
                soundPool?.unload(soundId)
                soundMetaData.soundId = null
                soundMetaData.isLoadedInSoundPool = false
            }
        }
    }

    internal fun init() {
        // getAndIncrement returns the old count, so only the caller moving it from 0 to 1 builds
        // the pool.
        if (refCount.getAndIncrement() == 0) {
            if (soundPool == null) {
                Logger.v("[SoundManager] init()")
                // No more than two pool streams can play at once.
                soundPool = SoundPool.Builder().setMaxStreams(2).build()
                soundPool?.setOnLoadCompleteListener { _, sampleId, status ->
                    Logger.v("[SoundManager] setOnLoadCompleteListener() => sampleId: $sampleId, status: $status")
                    // Marks the first entry whose sample id matches as ready to play.
                    for (soundMetaData in soundTypeAndMetaDataMap.values) {
                        if (soundMetaData.soundId != null && soundMetaData.soundId == sampleId) {
                            soundMetaData.isLoadedInSoundPool = true
                            break
                        }
                    }
                    // Then replays at most one queued type waiting for this sample; removing
                    // inside the loop works because ConcurrentLinkedQueue iterators are weakly
                    // consistent.
                    for (soundType in playQueue) {
                        val soundMetaData = soundTypeAndMetaDataMap[soundType]
                        if (soundMetaData?.soundId != null && soundMetaData.soundId == sampleId) {
                            playQueue.remove(soundType)
                            playSound(soundType)
                            break
                        }
                    }
                }
            }
        } else {
            Logger.v("[SoundManager] init() => mRefCount: $refCount")
        }
        // Runs on every init, not just the first, so later inits pick up changed resource ids in
        // the options.
        loadDefaultSounds()
    }

    internal fun isNotPlayingAnySoundType(): Boolean {
        for (soundType in SoundType.values()) {
            if (isPlayingForTest(soundType)) {
                return false
            }
        }
        return true
    }

    internal fun isOnlySoundTypePlaying(soundType: SoundType): Boolean {
        for (type in SoundType.values()) {
            // xor is true when a type's flag disagrees with whether it is the requested type, e.g.
            // asking about DIALING while RINGING is flagged gives false.
            if ((type == soundType) xor isPlayingForTest(type)) {
                return false
            }
        }
        return true
    }

    internal fun playSound(soundType: SoundType) {
        val soundMetaData = soundTypeAndMetaDataMap[soundType] ?: return
        // Dialing and ringing exclude each other; starting either stops both first, which also
        // restarts a repeated type from the beginning.
        if (soundType == SoundType.DIALING || soundType == SoundType.RINGING) {
            stopSound(SoundType.DIALING)
            stopSound(SoundType.RINGING)
        }
        soundTypeAndIsPlayingMap[soundType] = true
        if (soundType == SoundType.RECONNECTING || soundType == SoundType.RECONNECTED) {
            val mediaPlayer = soundMetaData.mediaPlayer
            if (mediaPlayer != null) {
                Logger.v("[SoundManager] playSound(soundType: $soundType)")
                mediaPlayer.start()
            }
        } else {
            val soundId = soundMetaData.soundId
            if (soundId != null) {
                if (soundMetaData.isLoadedInSoundPool) {
                    // The volume is the music stream's share of its maximum, e.g. 6 of 15 gives
                    // 0.4 for both channels.
                    val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                    val streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
                    val volume = streamVolume / streamMaxVolume
                    // -1 loops dialing and ringing until they are stopped, and 0 plays every other
                    // type once.
                    val loop = (if (soundType == SoundType.DIALING || soundType == SoundType.RINGING) -1 else 0)
                    // Outside normal ringer mode only dialing can sound, and only when the option
                    // allows it; otherwise the play is skipped though the type stays flagged as
                    // playing.
                    if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL || soundType == SoundType.DIALING && SendBirdCall.Options.dialingSoundOnWhenSilentOrVibrateMode) {
                        val streamId = soundPool?.play(soundId, volume, volume, 1, loop, 1.0f)
                        Logger.v("[SoundManager] playSound(soundType: $soundType) => soundId: $soundId, volume: $volume, streamVolume: $streamVolume, streamMaxVolume: $streamMaxVolume")
                        Logger.v("[SoundManager] playSound(soundType: $soundType) => streamId: $streamId")
                        soundMetaData.streamId = streamId
                    } else {
                        Logger.v("[SoundManager] playSound(soundType: $soundType) => mAudioManager.getRingerMode(): ${audioManager.ringerMode}")
                    }
                } else {
                    Logger.v("[SoundManager] mPlayQueue.add(soundType: $soundType, soundId: $soundId)")
                    // Once this sample loads, the listener calls playSound again.
                    playQueue.add(soundType)
                }
            }
        }
    }

    internal fun release() {
        // getAndDecrement returns the old count, so only the release that brings it from 1 to 0
        // tears down the pool.
        if (refCount.getAndDecrement() == 1) {
            if (soundPool != null) {
                for (soundType in SoundType.values()) {
                    unloadSound(soundType)
                }
                Logger.v("[SoundManager] release()")
                // Clearing after the unloads drops the emptied entries, so the next init reloads
                // every configured sound.
                soundTypeAndMetaDataMap.clear()
                playQueue.clear()
                soundPool?.release()
                soundPool = null
            }
        } else {
            Logger.v("[SoundManager] release() => mRefCount: $refCount")
        }
    }

    internal fun stopSound(soundType: SoundType) {
        val soundMetaData = soundTypeAndMetaDataMap[soundType]
        if (soundMetaData == null) {
            Logger.v("[SoundManager] soundMetaData is null")
            return
        }
        soundTypeAndIsPlayingMap[soundType] = false
        if (soundType == SoundType.RECONNECTING || soundType == SoundType.RECONNECTED) {
            val mediaPlayer = soundMetaData.mediaPlayer
            // A stopped MediaPlayer must be prepared again before it can start, so prepare runs
            // right away and the next playSound can work.
            if (mediaPlayer != null && mediaPlayer.isPlaying) {
                Logger.v("[SoundManager] stopSound(soundType: $soundType)")
                mediaPlayer.stop()
                try {
                    mediaPlayer.prepare()
                } catch (e: Exception) {
                    Logger.w("[SoundManager] stopSound(soundType: $soundType) => e: ${e.message}")
                }
            }
        } else {
            val streamId = soundMetaData.streamId
            if (streamId != null) {
                Logger.v("[SoundManager] stopSound(soundType: $soundType, streamId: $streamId)")
                soundPool?.stop(streamId)
                soundMetaData.streamId = null
            }
            // This also drops a pending queued play, so a sample that finishes loading later does
            // not start a sound that was stopped.
            playQueue.remove(soundType)
        }
    }
}
