package com.galnoren.fingerprintsdk.data.retry

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.scan.sync.SyncDependencies

/**
 * Sends the stored scan events; asks for a retry while some remain.
 */
class RetryScanWorker(
    context: Context,
    params: WorkerParameters,
    private val repository: SyncDependencies
) : CoroutineWorker(context, params) {
    /**
     * False makes WorkManager reschedule this work with the request's backoff policy.
     */
    override suspend fun doWork(): Result =
        if (repository.syncPendingEvents()) Result.success() else Result.retry()
}
