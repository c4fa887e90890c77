/*
 * Builds thread pool tags that start with MoEngage and, for an instance, add Instance and the
 * instance name, then reads those parts back from thread names to tell SDK threads and their
 * instance apart.
 */
package com.moengage.core.internal.thread

internal const val instanceIdentifier = "Instance"
internal const val threadIdentifier = "MoEngage"

/**
 * Without an instance name the result is just MoEngage or MoEngage-<tag>.
 */
internal fun getThreadPoolTag(tag: String?, instanceName: String? = null): String {
    if (instanceName == null) {
        if (tag != null) {
            return "$threadIdentifier-$tag"
        }
        return threadIdentifier
    }
    return if (tag != null) {
        "$threadIdentifier-$instanceIdentifier-$instanceName-$tag"
    } else {
        "$threadIdentifier-$instanceIdentifier-$instanceName"
    }
}

internal fun getThreadName(tag: String, number: Int): String {
    return "$tag-$number"
}

internal fun getThreadInstanceKey(threadName: String): String? {
    if (isInstanceLevelThread(threadName)) {
        // For "MoEngage-Instance-app-tag-3" the split gives [MoEngage, Instance, app, tag, 3], so
        // index 2 is the instance name.
        return threadName.split("-")[2]
    }
    return null
}

internal fun isMoEngageThread(threadName: String): Boolean {
    return threadName.startsWith(threadIdentifier)
}

internal fun isInstanceLevelThread(threadName: String): Boolean {
    return threadName.contains(instanceIdentifier)
}
