/*
 * Checks personalization attribute maps for required keys and queues analytics events for
 * experiences and offerings on the SDK instance's task handler. Each tracking function submits a
 * job that logs, validates the map, and then either tracks an event built by
 * attributesToProperties or reports an UnsupportedOperationException through validate. Throwables
 * inside a job are logged and not rethrown. For a clicked offering with non-empty experience
 * attributes, trackOfferingEvent queues its own job first and then calls trackExperienceEvent,
 * which queues a second job.
 */
package com.moengage.campaigns.personalize.internal

import android.content.Context
import com.moengage.campaigns.core.internal.utils.attributesToProperties
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.internal.debugger.validate
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance

private const val TAG: String = "CAMPAIGNS_CORE_1.2.1_Utils"

/**
 * Only presence is checked, so a key mapped to null still passes.
 */
internal fun isValidExperience(attributes: Map<String, Any?>): Boolean {
    return attributes.containsKey("experience") && attributes.containsKey("cid")
}

/**
 * All five keys must be present. A map missing any one of them, for example
 * moe_decision_policy_name, is rejected, while null values pass.
 */
internal fun isValidOffering(attributes: Map<String, Any?>): Boolean {
    return attributes.containsKey("moe_offering_id") && attributes.containsKey("moe_offering_name")
            && attributes.containsKey("moe_offering_type") && attributes.containsKey("moe_decision_policy_id")
            && attributes.containsKey("moe_decision_policy_name")
}

/**
 * All maps are handled in one job, each validated and tracked on its own. With three maps where
 * one is invalid, two events are tracked and validate is called once.
 */
internal fun trackExperienceEvent(
    context: Context,
    sdkInstance: SdkInstance,
    eventName: String,
    attributes: List<Map<String, Any?>>,
    trackSource: Boolean = false
) {
    sdkInstance.taskHandler.submit(
        Job("TRACK_EXPERIENCE_EVENT", false) {
            try {
                sdkInstance.logger.log {
                    "$TAG trackExperienceEvent(): eventName: $eventName, will track ${attributes.size} events"
                }
                // An invalid entry does not stop the loop. A throwable ends it, and the remaining
                // entries are skipped.
                attributes.forEach { attribute ->
                    sdkInstance.logger.log {
                        "$TAG trackExperienceEvent(): attributes: $attribute"
                    }
                    if (isValidExperience(attribute)) {
                        MoEAnalyticsHelper.trackEvent(
                            context = context,
                            eventName = eventName,
                            properties = attributesToProperties(attribute, trackSource),
                            instanceId = sdkInstance.instanceMeta.instanceId
                        )
                    } else {
                        validate(
                            UnsupportedOperationException(
                                "Invalid `experience_context` attributes, one or more keys are missing"
                            )
                        )
                    }
                }
            } catch (throwable: Throwable) {
                // Catching here keeps a failure inside the job from reaching the task handler.
                sdkInstance.logger.log(1, throwable) {
                    "$TAG trackExperienceEvent(): "
                }
            }
        }
    )
}

internal fun trackOfferingEvent(
    context: Context,
    sdkInstance: SdkInstance,
    eventName: String,
    offeringAttributes: Map<String, Any?>,
    trackSource: Boolean = false,
    experienceAttributes: Map<String, Any?>? = null,
) {
    // This outer try runs on the caller's thread and covers the submission and the follow-up
    // experience call. The inner catch covers only the queued job.
    try {
        sdkInstance.taskHandler.submit(
            Job("TRACK_OFFERING_EVENT", false) {
                try {
                    sdkInstance.logger.log {
                        "$TAG trackOfferingEvent(): eventName: $eventName, will track ${offeringAttributes.size}, events attributes: $offeringAttributes"
                    }
                    // An invalid offering blocks only this event. The experience click below is
                    // decided outside the job, so it is still queued.
                    if (isValidOffering(offeringAttributes)) {
                        MoEAnalyticsHelper.trackEvent(
                            context = context,
                            eventName = eventName,
                            properties = attributesToProperties(offeringAttributes, trackSource),
                            instanceId = sdkInstance.instanceMeta.instanceId
                        )
                    } else {
                        validate(
                            UnsupportedOperationException(
                                "Invalid `offering_context` attributes, one or more keys are missing"
                            )
                        )
                    }
                } catch (throwable: Throwable) {
                    sdkInstance.logger.log(1, throwable) {
                        "$TAG trackOfferingEvent(): "
                    }
                }
            }
        )
        // A clicked offering also tracks its experience as a clicked personalization message
        if (eventName == "MOE_OFFERING_CLICKED" && experienceAttributes?.isNotEmpty() == true) {
            // trackSource is forwarded unchanged, and offeringClicked passes true.
            trackExperienceEvent(
                context = context,
                sdkInstance = sdkInstance,
                eventName = "MOE_PERSONALIZATION_MESSAGE_CLICKED",
                attributes = listOf(experienceAttributes),
                trackSource = trackSource
            )
        }
    } catch (throwable: Throwable) {
        sdkInstance.logger.log(1, throwable) {
            "$TAG trackOfferingEvent(): "
        }
    }
}
