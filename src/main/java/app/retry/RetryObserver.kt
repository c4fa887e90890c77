/*
 * Turns the stored list of retry events into background work. LatestEventFlow reduces each list to
 * one event, nulls and same-id repeats are dropped, and RetryEventCollector replaces any
 * "galnoren"-tagged work with a new delayed, network-bound RetryScanWorker.
 */
package app.retry

import app.scan.store.RetryEvent
import com.galnoren.fingerprintsdk.data.retry.RetryScanWorker
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull

class RetryObserver(
    private val deps: RetryDeps,
){
    /**
     * Does not return until the source flow completes or the calling coroutine is cancelled.
     */
    suspend fun observe()  {
        val events = deps.repository.localDataSource.retryEvents()
        //only react when the id of the latest event changes

         LatestEventFlow(events)
            .filterNotNull()
            .distinctUntilChanged(areEquivalent = { oldEvent, newEvent ->
                oldEvent.id == newEvent.id
            })
             .collect(RetryEventCollector(
                 deps
             ))
    }

    class RetryEventCollector(
        private val deps: RetryDeps
    ): FlowCollector<RetryEvent>{
        override suspend fun emit(retryEvent: RetryEvent) {
            deps.logger.log("event added..scheduling a new retry worker")
            // Cancelling first means a new event replaces pending retry work rather than adding to
            // it.
            deps.workManager.cancelAllWorkByTag("galnoren")

            // The range is inclusive, so 10 to 15 seconds. The same value is the first delay and
            // the backoff base: 12 gives a first run after 12 s and retries after about 12, 24 and
            // 48 s.
            val duration = (10L..15L).random()
            deps.logger.log("scheduling retry with exponential delay = $duration seconds")

            val request = OneTimeWorkRequestBuilder<RetryScanWorker>()
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    duration,
                    TimeUnit.SECONDS
                )
                .setInitialDelay(duration, TimeUnit.SECONDS)
                .addTag("galnoren")
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
            deps.workManager.enqueue(request)
        }

    }


    class LatestEventFlow(
        private val source: Flow<List<RetryEvent>>,
    ): Flow<RetryEvent?> {
        override suspend fun collect(collector: FlowCollector<RetryEvent?>) {
            source.collect(LatestEventCollector(
                downstream = collector,
            ))
        }


        class LatestEventCollector(
            private val downstream: FlowCollector<RetryEvent?>,
        ): FlowCollector<List<RetryEvent>> {
            override suspend fun emit(retryEvent: List<RetryEvent>) {
                //find the retry event with the highest priority only
                var highestPriorityEvent: RetryEvent? = null
                // The strict comparison keeps the first of tied events, so priorities [2, 5, 5]
                // yield the first 5.
                retryEvent.forEach { event ->
                    if (highestPriorityEvent == null) {
                        highestPriorityEvent = event
                    } else if (highestPriorityEvent!!.priority < event.priority) {
                        highestPriorityEvent = event
                    }
                }
                // An empty list emits null here, which observe removes with filterNotNull.
                downstream.emit(highestPriorityEvent)
            }
        }
    }

}
