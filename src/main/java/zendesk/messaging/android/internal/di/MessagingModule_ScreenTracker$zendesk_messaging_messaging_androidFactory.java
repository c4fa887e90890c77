/*
 * Dagger factory that supplies the VisibleScreenTracker held by a MessagingModule. get takes no
 * dependencies and forwards to the static helper, which calls the module's method and turns a null
 * result into a NullPointerException through Dagger's preconditions.
 */
package zendesk.messaging.android.internal.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import zendesk.messaging.android.internal.VisibleScreenTracker;

public final class MessagingModule_ScreenTracker$zendesk_messaging_messaging_androidFactory implements Factory<VisibleScreenTracker> {
  private final MessagingModule module;

  public MessagingModule_ScreenTracker$zendesk_messaging_messaging_androidFactory(
      MessagingModule module) {
    this.module = module;
  }

  public static MessagingModule_ScreenTracker$zendesk_messaging_messaging_androidFactory create(
      MessagingModule module) {
    return new MessagingModule_ScreenTracker$zendesk_messaging_messaging_androidFactory(module);
  }

  public static VisibleScreenTracker screenTracker$zendesk_messaging_messaging_android(
      MessagingModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.screenTracker$zendesk_messaging_messaging_android());
  }

  @Override
  public VisibleScreenTracker get() {
    // Keeps no instance of its own, so each call goes back to the module.
    return screenTracker$zendesk_messaging_messaging_android(module);
  }
}
