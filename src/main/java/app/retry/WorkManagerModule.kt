package app.retry

/**
 * The module that provides the SDK's WorkManager.
 */
class WorkManagerModule
