/*
 * Builds WorkManager with the injected RetryWorkerFactory, so RetryScanWorker receives the shared
 * sync dependencies.
 */
package app.retry

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

class WorkManagerFactory(
    private val module: WorkManagerModule,
    private val providerContext: Provider<Context>,
    private val workerFactory: Provider<RetryWorkerFactory>
): Factory<WorkManager> {
    override fun get(): WorkManager {
        val context = providerContext.get()
        val workerFactory = this.workerFactory.get()
        val config = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
        // WorkManager.initialize throws if WorkManager is already initialized, so get must run
        // only once per process.
        WorkManager.initialize(context,config)
        val instance = WorkManager.getInstance(context)
        return Preconditions.checkNotNull(instance)
    }
}
