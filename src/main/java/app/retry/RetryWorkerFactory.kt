package app.retry

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import app.scan.sync.SyncDependencies
import com.galnoren.fingerprintsdk.data.retry.RetryScanWorker

class RetryWorkerFactory(
    private val repository: SyncDependencies
): WorkerFactory() {

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        // Only RetryScanWorker is built here, sharing this one repository; null leaves any other
        // requested worker to WorkManager's default creation.
        if (workerClassName != RetryScanWorker::class.java.name) return null
        return RetryScanWorker(
            context = appContext,
            params = workerParameters,
            repository = repository
        )
    }
}
