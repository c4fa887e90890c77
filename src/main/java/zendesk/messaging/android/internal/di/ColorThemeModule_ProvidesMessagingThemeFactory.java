/*
 * Dagger factory that builds the MessagingTheme from five inputs: the ColorThemeModule instance
 * and providers for Context, MessagingSettings, dark UserColors and light UserColors. A caller
 * takes the instance from create, then calls get. Each get pulls a fresh value from every provider
 * and passes them to the static providesMessagingTheme, which asks the module for the theme and
 * rejects a null result.
 */
package zendesk.messaging.android.internal.di;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import zendesk.android.messaging.model.MessagingSettings;
import zendesk.android.messaging.model.UserColors;
import zendesk.messaging.android.internal.model.MessagingTheme;

public final class ColorThemeModule_ProvidesMessagingThemeFactory implements Factory<MessagingTheme> {
  private final ColorThemeModule module;

  /**
   * Providers are stored unresolved and are only queried inside get, so nothing is built at
   * construction time.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MessagingSettings> messagingSettingsProvider;

  /**
   * Dark and light colours share the UserColors type, so argument order is the only thing that
   * keeps them apart; dark always precedes light.
   */
  private final Provider<UserColors> userDarkColorsProvider;

  private final Provider<UserColors> userLightColorsProvider;

  public ColorThemeModule_ProvidesMessagingThemeFactory(ColorThemeModule module,
      Provider<Context> contextProvider, Provider<MessagingSettings> messagingSettingsProvider,
      Provider<UserColors> userDarkColorsProvider, Provider<UserColors> userLightColorsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.messagingSettingsProvider = messagingSettingsProvider;
    this.userDarkColorsProvider = userDarkColorsProvider;
    this.userLightColorsProvider = userLightColorsProvider;
  }

  public static ColorThemeModule_ProvidesMessagingThemeFactory create(ColorThemeModule module,
      Provider<Context> contextProvider, Provider<MessagingSettings> messagingSettingsProvider,
      Provider<UserColors> userDarkColorsProvider, Provider<UserColors> userLightColorsProvider) {
    return new ColorThemeModule_ProvidesMessagingThemeFactory(module, contextProvider, messagingSettingsProvider, userDarkColorsProvider, userLightColorsProvider);
  }

  public static MessagingTheme providesMessagingTheme(ColorThemeModule instance, Context context,
      MessagingSettings messagingSettings, UserColors userDarkColors, UserColors userLightColors) {
    // Dagger's checkNotNullFromProvides throws NullPointerException if the module method returns
    // null, rather than passing null on.
    return Preconditions.checkNotNullFromProvides(instance.providesMessagingTheme(context, messagingSettings, userDarkColors, userLightColors));
  }

  @Override
  public MessagingTheme get() {
    // Providers are called in parameter order each time, so this class keeps no cached theme.
    return providesMessagingTheme(module, contextProvider.get(), messagingSettingsProvider.get(), userDarkColorsProvider.get(), userLightColorsProvider.get());
  }
}
