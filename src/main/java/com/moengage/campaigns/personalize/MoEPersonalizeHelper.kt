package com.moengage.campaigns.personalize

import android.content.Context
import com.moengage.campaigns.personalize.internal.trackExperienceEvent
import com.moengage.campaigns.personalize.internal.trackOfferingEvent
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance

/**
 * Public entry point for tracking personalization experience and offering events. Every method
 * resolves the SDK instance first and only logs and returns when none is found, so a bad workspace
 * id never throws to the caller.
 */
object MoEPersonalizeHelper {

    private val tag: String = "CAMPAIGNS_CORE_1.2.1_MoEPersonalizeHelper"

    /**
     * To track personalization message click event for list of experiences
     *
     * @param context Context
     * @param experienceAttributes is list of attributes for more than one experience
     * @param workspaceId indicate the workspace account id
     */
    @JvmOverloads
    fun experienceClicked(
        context: Context,
        experienceAttributes: List<Map<String, Any?>>,
        workspaceId: String? = null,
    ) {
        // A null workspaceId is passed straight through, so which instance is used then is decided
        // by SdkInstanceManager.
        val sdkInstance: SdkInstance? = SdkInstanceManager.getSdkInstance(workspaceId)
        if (sdkInstance == null) {
            Logger.print { "$tag experienceClicked() : workspaceId is invalid" }
            return
        }
        // Clicks pass trackSource as true while shown events leave it false, so only click events
        // carry the source in their properties.
        trackExperienceEvent(
            context = context,
            sdkInstance = sdkInstance,
            eventName = "MOE_PERSONALIZATION_MESSAGE_CLICKED",
            attributes = experienceAttributes,
            trackSource = true,
        )
    }

    /**
     * To track personalization message shown event for list of experiences
     *
     * @param context Context
     * @param experienceAttributes is list of attributes for more than one experience
     * @param workspaceId indicate the workspace account id
     */
    @JvmOverloads
    fun experienceShown(
        context: Context,
        experienceAttributes: List<Map<String, Any?>>,
        workspaceId: String? = null,
    ) {
        // Same lookup and early return as the click variant; a missing instance drops the event
        // silently apart from the log line.
        val sdkInstance: SdkInstance? = SdkInstanceManager.getSdkInstance(workspaceId)
        if (sdkInstance == null) {
            Logger.print { "$tag experienceShown() : workspaceId is invalid" }
            return
        }
        trackExperienceEvent(
            context = context,
            sdkInstance = sdkInstance,
            eventName = "MOE_PERSONALIZATION_MESSAGE_SHOWN",
            attributes = experienceAttributes,
        )
    }

    /**
     * To track personalization message click event for a single experience
     *
     * @param context Context
     * @param experienceAttributes is attributes for a single experience
     * @param workspaceId indicate the workspace account id
     */
    @JvmOverloads
    fun experienceClicked(
        context: Context,
        experienceAttributes: Map<String, Any?>,
        workspaceId: String? = null,
    ) {
        // Single-experience overload; it wraps the map in a one-element list so both overloads
        // share one tracking path.
        val sdkInstance: SdkInstance? = SdkInstanceManager.getSdkInstance(workspaceId)
        if (sdkInstance == null) {
            Logger.print { "$tag experienceClicked() : workspaceId is invalid" }
            return
        }
        trackExperienceEvent(
            context = context,
            sdkInstance = sdkInstance,
            eventName = "MOE_PERSONALIZATION_MESSAGE_CLICKED",
            attributes = listOf(experienceAttributes),
            trackSource = true,
        )
    }

    /**
     * To track personalization message shown event for a single experience
     *
     * @param context Context
     * @param experienceAttributes is attributes for a single experience
     * @param workspaceId indicate the workspace account id
     */
    @JvmOverloads
    fun experienceShown(
        context: Context,
        experienceAttributes: Map<String, Any?>,
        workspaceId: String? = null,
    ) {
        // Single-experience shown overload; it differs from the click overload only in event name
        // and in not tracking the source.
        val sdkInstance: SdkInstance? = SdkInstanceManager.getSdkInstance(workspaceId)
        if (sdkInstance == null) {
            Logger.print { "$tag experienceShown() : workspaceId is invalid" }
            return
        }
        trackExperienceEvent(
            context = context,
            sdkInstance = sdkInstance,
            eventName = "MOE_PERSONALIZATION_MESSAGE_SHOWN",
            attributes = listOf(experienceAttributes),
        )
    }

    /**
     * To track offering clicked event
     *
     * @param context Context
     * @param offeringAttribute is attributes for a single offering
     * @param experienceAttributes is attributes for a single experience, tracked as
     * MOE_PERSONALIZATION_MESSAGE_CLICKED event when not empty
     * @param workspaceId indicate the workspace account id
     */
    @JvmOverloads
    fun offeringClicked(
        context: Context,
        offeringAttribute: Map<String, Any?>,
        experienceAttributes: Map<String, Any?>? = null,
        workspaceId: String? = null
    ) {
        // When experienceAttributes is null or empty, only the offering event is queued; otherwise
        // a clicked experience event is queued as well.
        val sdkInstance: SdkInstance? = SdkInstanceManager.getSdkInstance(workspaceId)
        if (sdkInstance == null) {
            Logger.print { "$tag offeringClicked() : workspaceId is invalid" }
            return
        }
        trackOfferingEvent(
            context = context,
            sdkInstance = sdkInstance,
            eventName = "MOE_OFFERING_CLICKED",
            offeringAttributes = offeringAttribute,
            trackSource = true,
            experienceAttributes = experienceAttributes,
        )
    }

    /**
     * To track offering shown event
     *
     * @param context Context
     * @param offeringAttribute is attributes for a single offering
     * @param workspaceId indicate the workspace account id
     */
    @JvmOverloads
    fun offeringShown(
        context: Context,
        offeringAttribute: Map<String, Any?>,
        workspaceId: String? = null
    ) {
        // Shown offerings never take experience attributes, so no personalization message event is
        // paired with them.
        val sdkInstance: SdkInstance? = SdkInstanceManager.getSdkInstance(workspaceId)
        if (sdkInstance == null) {
            Logger.print { "$tag offeringShown() : workspaceId is invalid" }
            return
        }
        trackOfferingEvent(
            context = context,
            sdkInstance = sdkInstance,
            eventName = "MOE_OFFERING_SHOWN",
            offeringAttributes = offeringAttribute,
        )
    }
}
