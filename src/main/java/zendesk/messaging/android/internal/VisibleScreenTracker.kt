package zendesk.messaging.android.internal

/**
 * Tracks which messaging screen is visible.
 */
internal class VisibleScreenTracker
