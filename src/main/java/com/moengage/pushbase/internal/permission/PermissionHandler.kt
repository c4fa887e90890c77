package com.moengage.pushbase.internal.permission

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.moengage.core.internal.model.DeviceAttribute
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.coreRepository
import com.moengage.core.internal.utils.currentMillis

/**
 * Keeps the device's notification permission state as a device attribute: a change since the
 * state last tracked is tracked for the next batch.
 */
internal class PermissionHandler(private val sdkInstance: SdkInstance) {
    fun checkNotificationPermissionState(context: Context) {
        // Kept as the text "true" or "false", to compare with the stored attribute value.
        val granted = NotificationManagerCompat.from(context).areNotificationsEnabled().toString()
        val repository = sdkInstance.coreRepository(context)
        // An unchanged state writes nothing, so the tracked time stays at the last change.
        if (repository.getDeviceAttributeByName(ATTRIBUTE)?.attrValue == granted) return
        repository.addOrUpdateDeviceAttribute(DeviceAttribute(ATTRIBUTE, granted))
        // The time is stored only when the state changed or was never stored.
        repository.storeNotificationPermissionTrackedTime(currentMillis())
    }

    private companion object {
        const val ATTRIBUTE = "MOE_PUSH_PERMISSION_STATE"
    }
}
