/*
 * Builds the in-session attributes for the current SDK instance: whether this is a new or
 * returning visit, the day of the week, the time of day and the source of the active session.
 * getInSessionAttributes calls getVisitType, which reads the first-app-open flag from common
 * storage, and then asks the session handler for the current session.
 */
package com.moengage.core.internal

import android.content.Context
import com.moengage.analytics.internal.SessionHandler
import com.moengage.core.internal.model.InSessionAttributes
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.VisitType
import com.moengage.core.internal.model.analytics.UserSession
import com.moengage.core.internal.storage.StorageProvider
import com.moengage.core.internal.utils.getDayOfTheWeek
import com.moengage.core.internal.utils.getTimeOfTheDay

class MoEngageInSessionAttributesHandler(val sdkInstance: SdkInstance) {

    fun getInSessionAttributes(context: Context): InSessionAttributes {
        val visitType = getVisitType(context)
        val dayOfTheWeek = getDayOfTheWeek()
        val timeOfTheDay = getTimeOfTheDay()
        val currentSession: UserSession? = SessionHandler.getHandler(context, sdkInstance).getSession()
        // Null when there is no current session or when that session has no source.
        val source: String? = currentSession?.source?.source
        return InSessionAttributes(visitType, dayOfTheWeek, timeOfTheDay, source)
    }

    fun getVisitType(context: Context): VisitType {
        val isFirstAppOpen = StorageProvider.getCommonStorageHelper().getIsFirstAppOpen(context)
        return if (isFirstAppOpen) VisitType.NEW else VisitType.RETURNING
    }
}
