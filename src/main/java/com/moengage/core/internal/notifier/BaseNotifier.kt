package com.moengage.core.internal.notifier

import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import java.util.Collections
import java.util.LinkedHashSet

/**
 * Base class for custom notifications.
 */
abstract class BaseNotifier<R : BaseData, T : BaseObserver> constructor(
    private val sdkInstance: SdkInstance,
    val tag: String
) {

    /**
     * Set of observers interested in observing the [BaseData].
     */
    private val observers: MutableSet<T> = Collections.synchronizedSet(LinkedHashSet())

    /**
     * Get the registered observers.
     * **NOTE: Only use for check operations and don't modify the returned value.
     * @return [MutableSet] Set of observers
     */
    fun getObservers(): Set<T> {
        // This is the live set, not a copy. Iterating it requires synchronizing on it.
        return observers
    }

    /**
     * Add [observer] for notifications.
     */
    fun addObserver(observer: T) {
        try {
            sdkInstance.logger.log {
                "$tag addObserver(): "
            }
            // Adding an observer that is already present does nothing. Observers are notified in
            // the order they were first added.
            observers.add(observer)
        } catch (exception: Throwable) {
            sdkInstance.logger.log(
                logLevel = LogLevel.ERROR,
                throwable = exception
            ) {
                "$tag addObserver() : "
            }
        }
    }

    /**
     * Notify observers.
     * @param data [R] Data to be sent to observers.
     */
    fun notifyObservers(data: R) {
        try {
            sdkInstance.logger.log {
                "$tag notifyObservers() : Notifying observers - $data"
            }

            // Iterating a synchronized set needs a manual lock on the set itself. Holding it also
            // blocks addObserver() and removeObserver() until every observer has been notified.
            synchronized(observers) {
                for (eachObserver in observers) {
                    // Each observer is isolated, so one that throws does not stop the rest from
                    // being notified.
                    try {
                        notifyStateChange(eachObserver, data)
                    } catch (exception: Throwable) {
                        sdkInstance.logger.log(
                            logLevel = LogLevel.ERROR,
                            throwable = exception
                        ) {
                            "$tag notifyObservers() : "
                        }
                    }
                }
            }
        } catch (exception: Throwable) {
            sdkInstance.logger.log(
                logLevel = LogLevel.ERROR,
                throwable = exception
            ) {
                "$tag notifyObservers() : "
            }
        }
    }

    /**
     * Send the [data] to [observer]
     */
    abstract fun notifyStateChange(observer: T, data: R)

    /**
     * Remove [observer] from the notification process.
     */
    fun removeObserver(observer: T) {
        try {
            sdkInstance.logger.log {
                "$tag removeObserver(): "
            }
            observers.remove(observer)
        } catch (exception: Throwable) {
            sdkInstance.logger.log(
                logLevel = LogLevel.ERROR,
                throwable = exception
            ) {
                "$tag removeObserver() : "
            }
        }
    }
}
