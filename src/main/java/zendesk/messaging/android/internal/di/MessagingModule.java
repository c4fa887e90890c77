package zendesk.messaging.android.internal.di;

import zendesk.messaging.android.internal.VisibleScreenTracker;

/**
 * Provides the messaging screens' shared objects; one screen tracker for the module.
 */
public class MessagingModule {
  /**
   * There is one tracker per module instance, and every caller of the getter shares it.
   */
  private final VisibleScreenTracker screenTracker = new VisibleScreenTracker();

  public VisibleScreenTracker screenTracker$zendesk_messaging_messaging_android() {
    return screenTracker;
  }
}
