/*
 * Converts SDK user and event data into forms used by campaigns. Attribute maps become tracking
 * Properties, the stored unique id and identities become an Identifiers model, and user-state
 * notifications become UserIdentifiers. It also asks the accessibility service whether a
 * spoken-feedback screen reader is running. The functions share no state and need no call order.
 */
package com.moengage.campaigns.core.internal.utils

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.accessibility.AccessibilityManager
import com.moengage.campaigns.core.model.Identifiers
import com.moengage.core.Properties
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.UserIdentifiers
import com.moengage.core.internal.notifier.userstate.UserState
import com.moengage.core.internal.notifier.userstate.UserStateData

private const val TAG = "CAMPAIGNS_CORE_1.6.0_Utils"

internal fun attributesToProperties(attributes: Map<String, Any?>, isInteractive: Boolean): Properties {
    val properties = Properties()
    // Every entry is copied as given, including null values.
    attributes.forEach { (key, value) ->
        properties.addAttribute(key, value)
    }
    // The event is marked non-interactive only when isInteractive is false; otherwise Properties
    // keeps its default.
    if (!isInteractive) properties.setNonInteractive()
    return properties
}

internal fun getIdentifiers(context: Context, sdkInstance: SdkInstance): Identifiers? {
    val uniqueId = CoreInternalHelper.getUserUniqueId(context, sdkInstance)
    val identities = CoreInternalHelper.getUserIdentities(context, sdkInstance)
    // Null only when there is neither a unique id nor any identity; for example, uniqueId "u1"
    // with empty identities still gives Identifiers("u1", {}).
    return if (uniqueId == null && identities.isNullOrEmpty()) null else Identifiers(uniqueId, identities)
}

/**
 * Returns true if talkback is enabled.
 */
@Suppress("TooGenericExceptionCaught")
internal fun isTalkbackEnabled(context: Context): Boolean {
    return try {
        // Any failure here, including the cast, is caught below and reported as false.
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

        // True needs both accessibility to be enabled and at least one enabled service that gives
        // spoken feedback.
        manager.isEnabled && manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
            .isNotEmpty()
    } catch (t: Throwable) {
        Logger.print(1, t) { "$TAG isTalkbackEnabled(): Error while checking screen reader status" }
        false
    }
}

/**
 * Converts [UserStateData] to [UserIdentifiers]
 * @throws IllegalStateException if the state of [UserStateData] is not ready to maps to [UserIdentifiers]
 */
internal fun mapToUserIdentifiers(userStateData: UserStateData): UserIdentifiers {
    // Only the identity-set, identity-updated and unique-id-set states are accepted; any other
    // state throws.
    return if (userStateData.state !in arrayOf(
            UserState.USER_IDENTITY_SET, UserState.USER_IDENTITY_UPDATED, UserState.USER_UNIQUE_ID_SET
        )
    ) {
        throw IllegalStateException("Cannot map data with ${userStateData.state} to UserIdentifiers")
    } else {
        // Reads the keys "uid", "identities" and "previousIdentities" from the state's data.
        UserIdentifiers(
            userStateData.data.getString("uid"),
            userStateData.data.getMap("identities"),
            userStateData.data.getMap("previousIdentities")
        )
    }
}
