/*
 * Builds the data maps sent with app state events. From an activity it takes the intent URI, the
 * extras, the class name and the instance itself; from a bare intent it takes only the URI and the
 * extras.
 */
package com.moengage.core.internal.notifier

import android.app.Activity
import android.content.Intent
import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.collection.buildDataMap

internal fun getActivityStateData(activity: Activity): Data = buildDataMap {
    // A missing intent, URI or extras bundle leaves its key out of the map instead of storing
    // null.
    activity.intent?.data?.let { put("activityIntentUri", it) }
    activity.intent?.extras?.let { put("activityIntentExtras", it) }
    put("activityName", activity.javaClass.name)
    put("activityInstance", activity)
}

internal fun getOnNewIntentStateData(intent: Intent): Data = buildDataMap {
    intent.data?.let { put("activityIntentUri", it) }
    intent.extras?.let { put("activityIntentExtras", it) }
}
