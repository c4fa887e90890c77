/*
 * Relays each audio device change, with the call itself, to the call's internal listener if one is
 * set.
 */
package com.sendbird.calls

internal class AudioDeviceChangedListener(
    private val impl: DirectCallImpl
) :
    (AudioDevice?, Set<AudioDevice>) -> Unit by { currentDevice, availableDevices ->
        impl.internalListener?.onCallAudioDeviceChanged(
            impl,
            currentDevice,
            availableDevices
        )
    }
