package com.moengage.core;

/**
 * The older static error log; it writes through the SDK's logger.
 */
public final class Logger {
  private Logger() {}

  /**
   * Always logs at ERROR, passing the message as a supplier.
   */
  public static void f(String message, Throwable throwable) {
    com.moengage.core.internal.logger.Logger.Companion.print(LogLevel.ERROR, throwable, () -> message);
  }
}
