/*
 * Builds the conversation screens' theme. It picks the integrator's dark or light colors from the
 * night-mode bits of the current configuration. Then each of the three colors falls back in turn
 * from the integrator's value to the server's setting to a fixed default.
 */
package zendesk.messaging.android.internal.di

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import zendesk.android.messaging.model.MessagingSettings
import zendesk.android.messaging.model.UserColors
import zendesk.messaging.android.internal.model.MessagingTheme

/**
 * Provides the theme: each color is the integrator's for the current night mode, else the
 * server's setting, else the default.
 */
internal class ColorThemeModule {
    fun providesMessagingTheme(
        context: Context,
        messagingSettings: MessagingSettings,
        userDarkColors: UserColors,
        userLightColors: UserColors
    ): MessagingTheme {
        // Only UI_MODE_NIGHT_YES picks the dark colors. NO and UNDEFINED both fall to the light
        // ones.
        val nightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val userColors = if (nightMode == Configuration.UI_MODE_NIGHT_YES) userDarkColors else userLightColors
        // An integrator color wins even over a server setting. A server string is parsed only when
        // no integrator color is set, and a malformed one makes parseColor throw
        // IllegalArgumentException.
        fun color(user: Int?, setting: String?, default: Int) = user ?: setting?.let(Color::parseColor) ?: default
        return MessagingTheme(
            primaryColor = color(userColors.primaryColor, messagingSettings.brandColor, Color.parseColor("#17494D")),
            messageColor = color(userColors.messageColor, messagingSettings.conversationColor, Color.parseColor("#E9EBED")),
            actionColor = color(userColors.actionColor, messagingSettings.actionColor, Color.parseColor("#1F73B7"))
        )
    }
}
