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
    ): ListenableWorker {
        // workerClassName is ignored; every requested worker is built as RetryScanWorker sharing
        // this one repository.
        return RetryScanWorker(
            context = appContext,
            params = workerParameters,
            repository = repository
        )
    }
}
