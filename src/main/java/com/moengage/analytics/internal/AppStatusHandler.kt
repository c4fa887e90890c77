/*
 * Sends the app's INSTALL or UPDATE event through the instance's AnalyticsController.
 * trackAppStatus returns false when user activity isn't allowed; otherwise it reads the current
 * version code and picks the branch for the given status. It then saves that version code, which
 * becomes the baseline a later UPDATE compares against.
 */
package com.moengage.analytics.internal

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.Properties
import com.moengage.core.internal.global.GlobalCache
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.repository.CoreRepository
import com.moengage.core.internal.state.isUserActivityAllowed
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.coreRepository
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.model.AppStatus
import java.util.Date

internal class AppStatusHandler(private val sdkInstance: SdkInstance) {
	private val tag = "Core_AppStatusHandler"

	private fun trackInstall(
		context: Context,
		repository: CoreRepository,
		versionCode: Int
	): Boolean {
		// The install flag is kept in the repository, so once it is stored as true every later
		// INSTALL call returns false without sending an event.
		if (repository.getInstallStatus()) {
			sdkInstance.logger.log {
				"$tag trackInstall() : Install is already tracked will not be tracked again."
			}
			return false
		}

		val platformInfo = GlobalCache.getPlatformInfo(context)
		val properties = Properties()
			.addAttribute("VERSION", versionCode)
			.addAttribute("sdk_ver", CoreUtils.getSdkVersion())
			.addAttribute("INSTALLED_TIME", currentMillis())
			.addAttribute("os", platformInfo.platformType)
			.addAttribute("moe_os_type", platformInfo.osType)
		AnalyticsController.getInstance(sdkInstance).trackEvent(context, "INSTALL", properties)
		// mark install as tracked
		repository.storeInstallStatus(true)
		return true
	}

	private fun trackUpdate(
		context: Context,
		repository: CoreRepository,
		versionCode: Int
	): Boolean {
		val previousVersionCode = repository.getAppVersionCode()
		// Example: stored 12, current 12 returns false; stored 12, current 13 sends UPDATE with
		// VERSION_FROM 12 and VERSION_TO 13. This method never saves the version; trackAppStatus
		// does.
		if (versionCode == previousVersionCode) {
			sdkInstance.logger.log(LogLevel.WARN) {
				"$tag trackUpdate() : Update already tracked for this version. Will not track again"
			}
			return false
		}

		val properties = Properties()
			.addAttribute("VERSION_FROM", previousVersionCode)
			.addAttribute("VERSION_TO", versionCode)
			.addAttribute("UPDATED_ON", Date())
		AnalyticsController.getInstance(sdkInstance).trackEvent(context, "UPDATE", properties)
		return true
	}

	fun trackAppStatus(context: Context, appStatus: AppStatus): Boolean {
		try {
			sdkInstance.logger.log { "$tag trackAppStatus() : Status: $appStatus" }
			if (!sdkInstance.isUserActivityAllowed()) {
				sdkInstance.logger.log {
					"$tag trackAppStatus() : sdk disabled or user not registered."
				}
				return false
			}
			var trackResult = false
			val repository = sdkInstance.coreRepository(context)
			val versionCode = GlobalCache.getAppMeta(context).versionCode
			when (appStatus) {
				AppStatus.INSTALL -> trackResult = trackInstall(context, repository, versionCode)
				AppStatus.UPDATE  -> trackResult = trackUpdate(context, repository, versionCode)
			}
			// Saved after either branch, even when no event was sent, so an INSTALL call also sets
			// the baseline that a later update compares against.
			repository.storeAppVersionCode(versionCode)
			return trackResult
		} catch (throwable: Throwable) {
			sdkInstance.logger.log(LogLevel.ERROR, throwable) {
				"$tag trackAppStatus() : "
			}
		}
		return false
	}
}
