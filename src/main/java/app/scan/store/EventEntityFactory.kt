package app.scan.store

import app.scan.sync.EventPayload
import com.google.gson.Gson

/**
 * Turns a scan-event payload back into its stored row.
 */
object EventEntityFactory {
    fun create(payload: EventPayload, attempts: Int): LocalDbEvent = LocalDbEvent(
        payload.scanId,
        payload.sessionId,
        payload.customerEventName,
        payload.customerEventId,
        payload.platform,
        payload.scannedAt,
        Gson().toJson(payload.fingerprintData),
        attempts
    )
}
