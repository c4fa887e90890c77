package galnoren

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The scan API. A status outside 2xx throws retrofit2.HttpException.
 */
interface GalnorenService {
    /**
     * The path is relative, so it resolves against the client's base URL.
     */
    @POST("v1/scan-events")
    suspend fun sendScanEvent(@Header("Authorization") authorization: String, @Body request: EventRequest)
}
