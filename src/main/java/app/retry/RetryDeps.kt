package app.retry

import androidx.work.WorkManager
import app.scan.sync.SyncDependencies
import app.logging.Logger2

/**
 * Bundles what the retry observer and collector need to schedule work.
 */
class RetryDeps(
    val repository: SyncDependencies,
    val workManager: WorkManager,
    val logger: Logger2
)
