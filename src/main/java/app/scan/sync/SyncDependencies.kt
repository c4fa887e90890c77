/*
 * Uploads each locally stored scan event. Each event is mapped to an EventPayload, serialized with
 * Gson, Base64-encoded, sent with Basic auth, and deleted on success. A failed send has three
 * outcomes: the event is stored again with one more attempt, dropped after ten attempts, or
 * deleted and rethrown when the HTTP status is non-retryable. The result is false when any event
 * was kept for retry.
 */
package app.scan.sync

import app.scan.store.EventDao
import app.scan.store.EventEntityFactory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import utils.StringUtils
import retrofit2.HttpException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import galnoren.EventRequest
import galnoren.GalnorenService
import retry.RetryPolicyManager
import logging.Logger

class SyncDependencies(
    val networkService: GalnorenService,
    val localDataSource: EventDao,
    val stringUtils: StringUtils,
    val retryPolicyManager: RetryPolicyManager,
    val logger: Logger,
    val ioScope: CoroutineScope,
    val apiKey: String
) {
    suspend fun syncPendingEvents(): Boolean {
        var allSent = true
        for (event in localDataSource.getEvents() ?: emptyList()) {
            // The fingerprint column holds a JSON object of strings; parsing runs outside the try
            // below, so a parse error ends the whole pass.
            val payload = EventPayload(
                sessionId = event.sessionId,
                scanId = event.id,
                customerEventName = event.customerEventName,
                customerEventId = event.customerEventId,
                platform = event.platform,
                scannedAt = event.scannedAt,
                fingerprintData = Gson().fromJson(event.fingerprintData, object : TypeToken<Map<String, String>>() {}.type)
            )
            var handled = withContext(ioScope.coroutineContext) {
                try {
                    val bodyJson = Gson().toJson(payload)
                    val encodedPayload = stringUtils.encodeBase64(bodyJson)
                    val request = EventRequest(encodedPayload, "android-1.0.1")
                    logger.log("sending scan event ${payload.customerEventName}")
                    // The Basic credentials use the API key as the user name and an empty
                    // password: key abc encodes the text abc:.
                    val auth = "Basic ${stringUtils.encodeBase64("$apiKey:")}"
                    networkService.sendScanEvent(auth, request)
                    logger.log("scan event sent successfully: ${payload.customerEventName}")
                    true
                }
                catch (e: Exception) {
                    logger.logError("failed to send scan event: ${payload.customerEventName}")
                    withContext(ioScope.coroutineContext) {
                        val existing = localDataSource.getEventById(payload.scanId)
                        // events that already failed 10 times are dropped instead of retried
                        if (existing == null || existing.attempts < 10) {
                            // Non-HTTP errors always count as retryable; HTTP errors count only
                            // when their status is outside the policy's non-retryable set.
                            val shouldRetry = if (e is HttpException) {
                                !RetryPolicyManager.nonRetryableStatusCodes.contains(e.code())
                            } else true
                            if (shouldRetry) {
                                withContext(ioScope.coroutineContext) {
                                    try {
                                        // A missing row reads as -1, so the reinserted event
                                        // starts at 0 attempts; a row at 3 comes back with 4.
                                        val attempts = localDataSource.getEventById(payload.scanId)?.attempts ?: -1
                                        localDataSource.insertEvent(EventEntityFactory.create(payload, attempts + 1))
                                    } catch (e: Exception) {
                                        println(e)
                                    }
                                }
                            } else {
                                // The event is deleted before rethrowing, and the events after it
                                // in this pass are not attempted.
                                localDataSource.deleteEventById(event.id)
                                throw e // non-retryable HTTP failures propagate to the caller
                            }
                            return@withContext false
                        }
                        // At ten or more attempts the row is removed and true is returned, so the
                        // drop does not clear allSent.
                        localDataSource.deleteEvent(existing)
                        true
                    }
                }
            }
            if (handled) localDataSource.deleteEventById(event.id) else allSent = false
        }
        return allSent
    }
}
