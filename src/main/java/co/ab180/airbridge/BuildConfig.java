package co.ab180.airbridge;

/**
 * Build-time switches of the SDK.
 */
public final class BuildConfig {
  /** A restricted build reads no device identifiers. */
  public static final boolean RESTRICTED = false;
}
