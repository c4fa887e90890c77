/*
 * Declares the LocalDbEvent store as Kotlin suspend functions seen from Java: each one takes a
 * Continuation and returns Object. observeEvents and retryEvents instead return Flows that emit
 * updated lists.
 */
package app.scan.store;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public interface EventDao {

    Flow<List<LocalDbEvent>> observeEvents();

    Flow<List<RetryEvent>> retryEvents();

    Object insertEvent(LocalDbEvent event, Continuation<? super Unit> $completion);

    Object getEvents(Continuation<? super List<LocalDbEvent>> $completion);

    Object getEventById(String scanId, Continuation<? super LocalDbEvent> $completion);

    Object deleteEvent(LocalDbEvent event, Continuation<? super Unit> $completion);

    Object deleteEventById(String scanId, Continuation<? super Unit> $completion);
}
