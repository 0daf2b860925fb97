/*
 * Global static settings: TrackReporter uses loadTimeout for tracking requests, and AdStatManager
 * prefixes every report with reportUrl, so reportUrl must be set first.
 */
package com.bridetra.alone.ssp.obf;

/** Settings the host sets before showing ads. */
public class AdConfig
{
  /** How long a creative may take to fetch, in ms. */
  public static int loadTimeout = 5000;
  public static int splashLoadTimeout = 3000;
  /** Where AdStatManager sends its stats reports. */
  public static String reportUrl;
}
