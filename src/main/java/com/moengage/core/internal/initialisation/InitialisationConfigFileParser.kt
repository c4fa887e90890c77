/*
 * Builds the SDK's initialisation settings from Android app resources instead of from code.
 * getInitConfig reads the workspace id, rejects a blank one, then fills an InitConfig by calling
 * one private builder per settings group. Each builder reads its values through the reified
 * Resources.getResource helper, and some builders nest others: push settings pull in notification,
 * FCM and PushKit settings, and network request settings pull in security, authorization and
 * domain settings. All builders share the Resources of the Context given to the constructor and
 * keep no state between calls. A blank workspace id or an unknown data center ends the build with
 * ConfigurationMismatchError.
 */
package com.moengage.core.internal.initialisation

import android.content.Context
import android.content.res.Resources

import com.moengage.core.DataCenter
import com.moengage.core.R
import com.moengage.core.config.CardConfig
import com.moengage.core.config.DataSyncConfig
import com.moengage.core.config.DomainConfig
import com.moengage.core.config.FcmConfig
import com.moengage.core.config.InAppConfig
import com.moengage.core.config.LogConfig
import com.moengage.core.config.MoEDefaultConfig
import com.moengage.core.config.MoEngageEnvironmentConfig
import com.moengage.core.config.NetworkAuthorizationConfig
import com.moengage.core.config.NetworkDataSecurityConfig
import com.moengage.core.config.NetworkRequestConfig
import com.moengage.core.config.NotificationConfig
import com.moengage.core.config.ProjectConfig
import com.moengage.core.config.PushConfig
import com.moengage.core.config.PushKitConfig
import com.moengage.core.config.RttConfig
import com.moengage.core.config.ScreenNameTrackingConfig
import com.moengage.core.config.StorageEncryptionConfig
import com.moengage.core.config.StorageSecurityConfig
import com.moengage.core.config.TrackingOptOutConfig
import com.moengage.core.config.UserRegistrationConfig
import com.moengage.core.exceptions.ConfigurationMismatchError
import com.moengage.core.internal.model.initialisation.InitialisationConfigDataType
import com.moengage.core.internal.model.initialisation.InitialisationConfigSource
import com.moengage.core.model.IntegrationPartner
import com.moengage.core.model.environment.MoEngageEnvironment

/**
 * Keeps only the Context. Every public call reads its resources again, so each result reflects the
 * resources as they are at the time of the call.
 */
class InitialisationConfigFileParser(private val context: Context) {

    /**
     * Reads one resource id as the kind named by type and casts it to the reified T, so T must
     * agree with type or the cast fails. Only the DRAWABLE and COLOR branches ever return
     * defaultValue. Every other branch reads the id directly through the Android Resources call,
     * which raises Resources.NotFoundException for an id it cannot resolve.
     */
    private inline fun <reified T> Resources.getResource(
        type: InitialisationConfigDataType, resId: Int, defaultValue: T
    ): T = when (type) {
        // Surrounding whitespace is trimmed, so a value such as " abc " becomes "abc" before
        // callers compare it or check it for blankness.
        InitialisationConfigDataType.STRING -> getString(resId).trim() as T
        InitialisationConfigDataType.INTEGER -> getInteger(resId) as T
        InitialisationConfigDataType.LONG -> getInteger(resId).toLong() as T
        InitialisationConfigDataType.BOOLEAN -> getBoolean(resId) as T
        // A list keeps the array's order and duplicates, while the STRING_SET branch below
        // collapses duplicates, so ["a","a","b"] yields a set of two entries.
        InitialisationConfigDataType.STRING_LIST -> getStringArray(resId).toList() as T
        InitialisationConfigDataType.STRING_SET -> getStringArray(resId).toSet() as T
        // getResourceTypeName is called only as an existence probe and its result is discarded.
        // When the id resolves, the id itself is returned rather than the loaded drawable.
        InitialisationConfigDataType.DRAWABLE -> try {
            getResourceTypeName(resId)
            resId as T
        } catch (e: Resources.NotFoundException) {
            defaultValue
        }
        // Uses the same probe as DRAWABLE, so the result is the color resource id, not a resolved
        // ARGB value.
        InitialisationConfigDataType.COLOR -> try {
            getResourceTypeName(resId)
            resId as T
        } catch (e: Resources.NotFoundException) {
            defaultValue
        }
    }

    /**
     * Card images are resource ids, with -1 standing for an image that could not be resolved.
     */
    private fun getCardConfig(resources: Resources): CardConfig {
        val placeHolderImage = resources.getResource(
            InitialisationConfigDataType.DRAWABLE,
            R.drawable.com_moengage_cards_ui_place_holder_image,
            -1
        )
        val emptyCardImage = resources.getResource(
            InitialisationConfigDataType.DRAWABLE,
            R.drawable.com_moengage_cards_ui_inbox_empty_image,
            -1
        )
        val dateFormat = resources.getResource(
            InitialisationConfigDataType.STRING,
            R.string.com_moengage_cards_ui_date_format,
            "MMM dd, hh:mm a"
        )
        val swipeRefreshEnabled = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_cards_ui_swipe_refresh_enabled,
            true
        )
        return CardConfig(placeHolderImage, emptyCardImage, dateFormat, swipeRefreshEnabled)
    }

    /**
     * Maps the configured integer onto a DataCenter. Only 1 to 6 and 101 are accepted; a value
     * such as 0 or 7 throws, which stops getInitConfig before any later settings are read.
     */
    private fun getDataCenter(resources: Resources): DataCenter {
        val dataCenter = resources.getResource(
            InitialisationConfigDataType.INTEGER, R.integer.com_moengage_core_data_center, -1
        )
        return when (dataCenter) {
            1 -> DataCenter.DATA_CENTER_1
            2 -> DataCenter.DATA_CENTER_2
            3 -> DataCenter.DATA_CENTER_3
            4 -> DataCenter.DATA_CENTER_4
            5 -> DataCenter.DATA_CENTER_5
            6 -> DataCenter.DATA_CENTER_6
            101 -> DataCenter.DATA_CENTER_101
            else -> throw ConfigurationMismatchError("Data center not configured properly")
        }
    }

    /**
     * The values are passed to DataSyncConfig by position, so the order periodic flag, interval,
     * background flag must match its constructor.
     */
    private fun getDataSyncConfig(resources: Resources): DataSyncConfig {
        val manualEvaluate = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_core_periodic_data_sync_enabled,
            true
        )
        // The integer resource is widened to Long by the LONG branch of the helper.
        val syncInterval = resources.getResource(
            InitialisationConfigDataType.LONG,
            R.integer.com_moengage_core_periodic_data_sync_interval,
            -1L
        )
        val syncInBackground = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_core_background_data_sync_enabled,
            true
        )
        return DataSyncConfig(manualEvaluate, syncInterval, syncInBackground)
    }

    /**
     * The base domain string is trimmed by the helper and passed through unchanged, even when it
     * is empty.
     */
    private fun getDomainConfig(resources: Resources): DomainConfig {
        return DomainConfig(
            resources.getResource(
                InitialisationConfigDataType.STRING,
                R.string.com_moengage_core_custom_base_domain,
                ""
            )
        )
    }

    /**
     * Matching ignores case, so "Live" gives LIVE and "test" gives TEST. Any other text, including
     * an empty string, falls back to DEFAULT.
     */
    private fun getEnvironment(resources: Resources): MoEngageEnvironment {
        return when (resources.getResource(
            InitialisationConfigDataType.STRING,
            R.string.com_moengage_core_environment,
            "DEFAULT"
        ).lowercase()) {
            "LIVE".lowercase() -> MoEngageEnvironment.LIVE
            "TEST".lowercase() -> MoEngageEnvironment.TEST
            else -> MoEngageEnvironment.DEFAULT
        }
    }

    private fun getEnvironmentConfig(resources: Resources): MoEngageEnvironmentConfig {
        return MoEngageEnvironmentConfig(getEnvironment(resources))
    }

    private fun getFcmConfig(resources: Resources): FcmConfig {
        val fcmRegistration = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_fcm_registration_enabled,
            true
        )
        return FcmConfig(fcmRegistration)
    }

    /**
     * The opt-out activity names keep their resource order. Only the drawable and color kinds fall
     * back to defaults, so the MoEDefaultConfig list passed here is not returned by the
     * STRING_LIST branch.
     */
    private fun getInAppConfig(resources: Resources): InAppConfig {
        val opt_out_activities = resources.getResource(
            InitialisationConfigDataType.STRING_LIST,
            R.array.com_moengage_inapp_display_opt_out_activities,
            MoEDefaultConfig.getINAPP_CONFIG_DEFAULT_INAPP_OPT_OUT_ACTIVITIES()
        )
        val showInNewActivity = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_inapp_show_in_new_activity_enabled,
            false
        )
        return InAppConfig(opt_out_activities, showInNewActivity)
    }

    /**
     * The trimmed string is lowercased and compared with each IntegrationPartner's value. Any text
     * that matches neither SEGMENT nor M_PARTICLE gives null, which getInitConfig stores as no
     * partner.
     */
    private fun getIntegrationPartner(resources: Resources): IntegrationPartner? {
        val value = resources.getResource<String?>(
            InitialisationConfigDataType.STRING, R.string.com_moengage_core_integration_partner, null
        )?.lowercase()
        return when (value) {
            IntegrationPartner.SEGMENT.value -> IntegrationPartner.SEGMENT
            IntegrationPartner.M_PARTICLE.value -> IntegrationPartner.M_PARTICLE
            else -> null
        }
    }

    /**
     * The log level integer is passed through without a range check.
     */
    private fun getLogConfig(resources: Resources): LogConfig {
        val logLevel = resources.getResource(
            InitialisationConfigDataType.INTEGER,
            R.integer.com_moengage_core_log_level,
            3
        )
        val enableLogForRelease = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_core_log_enabled_for_release_build,
            false
        )
        return LogConfig(logLevel, enableLogForRelease)
    }

    private fun getNetworkAuthorizationConfig(resources: Resources): NetworkAuthorizationConfig {
        val jwtAuth =
            resources.getResource(
                InitialisationConfigDataType.BOOLEAN,
                R.bool.com_moengage_core_jwt_authorization_enabled,
                false
            )
        val forAllUsers = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_core_authorization_enabled_all_users,
            false
        )
        return NetworkAuthorizationConfig(jwtAuth, forAllUsers)
    }

    /**
     * The debug and release keys are kept as the trimmed resource strings. This method does not
     * decode or validate them.
     */
    private fun getNetworkDataSecurityConfig(resources: Resources): NetworkDataSecurityConfig {
        val encryptionEnabled = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_core_network_encryption_enabled,
            false
        )
        val debugKey = resources.getResource(
            InitialisationConfigDataType.STRING,
            R.string.com_moengage_core_encryption_encoded_debug_key,
            ""
        )
        val releaseKey = resources.getResource(
            InitialisationConfigDataType.STRING,
            R.string.com_moengage_core_encryption_encoded_release_key,
            ""
        )
        return NetworkDataSecurityConfig(encryptionEnabled, debugKey, releaseKey)
    }

    /**
     * Composes four settings groups; each sub-builder reads its own resources, so their order here
     * does not change the result.
     */
    private fun getNetworkRequestConfig(resources: Resources): NetworkRequestConfig {
        val dataSecurity = getNetworkDataSecurityConfig(resources)
        val authorization = getNetworkAuthorizationConfig(resources)
        val enableCache = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_core_should_cache_connection,
            true
        )
        val domainConfig = getDomainConfig(resources)
        return NetworkRequestConfig(dataSecurity, authorization, enableCache, domainConfig)
    }

    /**
     * Icon and color fields hold resource ids, with -1 standing for an id that could not be
     * resolved by the existence probe.
     */
    private fun getNotificationConfig(resources: Resources): NotificationConfig {
        val smallIcon = resources.getResource(
            InitialisationConfigDataType.DRAWABLE,
            R.drawable.com_moengage_push_notification_small_icon,
            -1
        )
        val largeIcon = resources.getResource(
            InitialisationConfigDataType.DRAWABLE,
            R.drawable.com_moengage_push_notification_large_icon,
            -1
        )
        // COLOR yields the color's resource id, which NotificationConfig receives as
        // smallIconColor.
        val smallIconBgColor = resources.getResource(
            InitialisationConfigDataType.COLOR,
            R.color.com_moengage_push_notification_color,
            -1
        )
        val multipleDrawerEnabled = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_push_multiple_notification_in_drawer_enabled,
            false
        )
        val buildingBackStackEnabled = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_push_building_back_stack_enabled,
            true
        )
        val largeIconDisplayEnabled = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_push_large_icon_display_enabled,
            true
        )
        val directPostForHeadsUpEnabled = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_push_direct_posting_for_heads_up_enabled,
            false
        )
        return NotificationConfig(
            smallIcon = smallIcon,
            largeIcon = largeIcon,
            smallIconColor = smallIconBgColor,
            isMultiplePushInDrawerEnabled = multipleDrawerEnabled,
            isBuildingBackStackEnabled = buildingBackStackEnabled,
            isLargeIconDisplayEnabled = largeIconDisplayEnabled,
            isDirectPostForHeadsUpEnabled = directPostForHeadsUpEnabled
        )
    }

    private fun getProjectConfig(resources: Resources): ProjectConfig {
        return ProjectConfig(
            resources.getResource(
                InitialisationConfigDataType.STRING,
                R.string.com_moengage_core_project_id,
                ""
            )
        )
    }

    /**
     * The retry interval comes from an integer resource widened to Long; notification, FCM and
     * PushKit settings are built alongside it from the same resources.
     */
    private fun getPushConfig(resources: Resources): PushConfig {
        val retryInterval = resources.getResource(
            InitialisationConfigDataType.LONG,
            R.integer.com_moengage_push_notification_token_retry_interval,
            20L
        )
        val notificationConfig = getNotificationConfig(resources)
        val fcmConfig = getFcmConfig(resources)
        val pushKitConfig = getPushKitConfig(resources)
        return PushConfig(
            retryInterval = retryInterval,
            notificationConfig = notificationConfig,
            fcmConfig = fcmConfig,
            pushKitConfig = pushKitConfig
        )
    }

    private fun getPushKitConfig(resources: Resources): PushKitConfig {
        val pushKitRegistration = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_push_kit_registration_enabled,
            false
        )
        return PushKitConfig(pushKitRegistration)
    }

    private fun getRttConfig(resources: Resources): RttConfig {
        val enabled = resources.getResource(
            InitialisationConfigDataType.BOOLEAN, R.bool.com_moengage_rtt_background_sync_enabled, true
        )
        return RttConfig(enabled)
    }

    /**
     * The allowed packages are read as a set, so a package listed twice in the array appears once.
     */
    private fun getScreenNameTrackingConfig(resources: Resources): ScreenNameTrackingConfig {
        val packageFilteringEnabled = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_core_screen_tracking_package_filtering_enabled,
            false
        )
        val packages = resources.getResource(
            InitialisationConfigDataType.STRING_SET,
            R.array.com_moengage_core_screen_tracking_whitelisted_packages,
            MoEDefaultConfig.getTRACKING_CONFIG_WHITE_LISTED_PACKAGES()
        )
        return ScreenNameTrackingConfig(packageFilteringEnabled, packages)
    }

    private fun getStorageEncryptionConfig(resources: Resources): StorageEncryptionConfig {
        val encryptionEnabled = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_core_storage_encryption_enabled,
            false
        )
        return StorageEncryptionConfig(encryptionEnabled)
    }

    /**
     * Wraps the storage encryption flag, which is the only value read for storage security.
     */
    private fun getStorageSecurityConfig(resources: Resources): StorageSecurityConfig {
        return StorageSecurityConfig(getStorageEncryptionConfig(resources))
    }

    /**
     * Nests the screen name tracking settings inside the opt-out settings, so both the opted-out
     * activity list and the package filter come from this one call.
     */
    private fun getTrackingOptOutConfig(resources: Resources): TrackingOptOutConfig {
        val carrierTrackingEnabled = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_core_carrier_tracking_enabled,
            true
        )
        val deviceAttrTrackingEnabled = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_core_device_attribute_tracking_enabled,
            true
        )
        // The opted-out activity names are read as an ordered list, so duplicates in the resource
        // array are kept.
        val optedOutActivities = resources.getResource(
            InitialisationConfigDataType.STRING_LIST,
            R.array.com_moengage_core_screen_tracking_opt_out_activities,
            MoEDefaultConfig.getTRACKING_CONFIG_DEFAULT_OPTED_OUT_ACTIVITIES()
        )
        val screenNameTrackingConfig = getScreenNameTrackingConfig(resources)
        return TrackingOptOutConfig(
            carrierTrackingEnabled = carrierTrackingEnabled,
            deviceAttributeTrackingEnabled = deviceAttrTrackingEnabled,
            optedOutActivityNames = optedOutActivities,
            screenNameTrackingConfig = screenNameTrackingConfig
        )
    }

    private fun getUserRegistrationConfig(resources: Resources): UserRegistrationConfig {
        val registration = resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_core_user_registration_enabled,
            false
        )
        return UserRegistrationConfig(registration)
    }

    /**
     * SDK Initialisation
     * @return [InitConfig]
     */
    public fun getInitConfig(): InitConfig {
        // The workspace id is checked before anything else is read, so a blank id throws before
        // the data center or any other resource is touched. An id of only spaces also counts as
        // blank.
        val workspaceId = getWorkspaceId()
        if (workspaceId.isBlank()) {
            throw ConfigurationMismatchError("Workspace id can't be empty")
        }
        // InitConfig is created with only the workspace id; every other setting is assigned below
        // and replaces whatever InitConfig set up for it.
        val initConfig = InitConfig(workspaceId)

        // Inside apply, this is the Resources object, which every builder receives.
        context.resources.apply {
            // The data center is resolved first, so an unknown value throws before any other group
            // is built and no partial InitConfig is returned.
            initConfig.dataCenter = getDataCenter(this)
            initConfig.cardConfig = getCardConfig(this)
            initConfig.push = getPushConfig(this)
            initConfig.log = getLogConfig(this)
            initConfig.trackingOptOut = getTrackingOptOutConfig(this)
            initConfig.rtt = getRttConfig(this)
            initConfig.inApp = getInAppConfig(this)
            initConfig.dataSync = getDataSyncConfig(this)
            initConfig.integrationPartner = getIntegrationPartner(this)
            initConfig.storageSecurityConfig = getStorageSecurityConfig(this)
            initConfig.networkRequestConfig = getNetworkRequestConfig(this)
            initConfig.userRegistrationConfig = getUserRegistrationConfig(this)
            initConfig.environmentConfig = getEnvironmentConfig(this)
            // Marks the result as coming from resource files rather than from code, so later code
            // can tell the two initialisation paths apart.
            initConfig.source = InitialisationConfigSource.FILE
            // The project id is read last and may be an empty string; no blank check is made here.
            initConfig.projectConfig = getProjectConfig(this)
        }

        return initConfig
    }

    /**
     * Reads Workspace id from the resources
     * @return Workspace id
     */
    public fun getWorkspaceId(): String {
        // Returns the trimmed workspace id string. It may be blank, and getInitConfig is where a
        // blank id is rejected.
        return context.resources.getResource(
            InitialisationConfigDataType.STRING,
            R.string.com_moengage_core_workspace_id,
            ""
        )
    }

    /**
     * Reads from the resources
     * @return boolean value `true` if file based initialisation is enabled
     */
    public fun isFileBasedInitialisationEnabled(): Boolean {
        // Reads the boolean flag that says whether initialisation should come from resources.
        return context.resources.getResource(
            InitialisationConfigDataType.BOOLEAN,
            R.bool.com_moengage_core_file_based_initialisation_enabled,
            true
        )
    }
}
