package co.ab180.airbridge.internal

import android.app.Application
import co.ab180.airbridge.AirbridgeOption

/**
 * A part of the SDK with a lifecycle: set up once, then started and stopped.
 */
internal interface Module {
    fun initialize(application: Application, option: AirbridgeOption)
    fun start()
    fun stop()
}
