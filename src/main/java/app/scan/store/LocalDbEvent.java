package app.scan.store;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A stored scan event, keyed by scanId; fingerprintData is the JSON of a string map and
 * retryCount counts the failed sends.
 */
@Entity
public class LocalDbEvent {
    @PrimaryKey
    @NonNull
    private final String scanId;
    private final String sessionId;
    private final String customerEventName;
    private final String customerEventId;
    private final String platform;
    private final String scannedAt;
    private final String fingerprintData;
    private final int retryCount;

    public LocalDbEvent(@NonNull String scanId, String sessionId, String customerEventName,
            String customerEventId, String platform, String scannedAt, String fingerprintData,
            int retryCount) {
        this.scanId = scanId;
        this.sessionId = sessionId;
        this.customerEventName = customerEventName;
        this.customerEventId = customerEventId;
        this.platform = platform;
        this.scannedAt = scannedAt;
        this.fingerprintData = fingerprintData;
        this.retryCount = retryCount;
    }

    @NonNull
    public String getScanId() {
        return scanId;
    }

    /** The scanId, as the sync reads it. */
    @NonNull
    public String getId() {
        return scanId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getCustomerEventName() {
        return customerEventName;
    }

    public String getCustomerEventId() {
        return customerEventId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getScannedAt() {
        return scannedAt;
    }

    public String getFingerprintData() {
        return fingerprintData;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** The retryCount, as the sync reads it. */
    public int getAttempts() {
        return retryCount;
    }
}
