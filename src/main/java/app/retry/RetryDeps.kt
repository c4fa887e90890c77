/*
 * Holds the sync dependencies, WorkManager and logger for retry scheduling.
 */
package app.retry

import androidx.work.WorkManager
import app.scan.sync.SyncDependencies
import logging.Logger

class RetryDeps(
    val repository: SyncDependencies,
    val workManager: WorkManager,
    val logger: Logger
)
