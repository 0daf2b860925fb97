/*
 * Sends event reports to AdConfig.reportUrl and holds the splash state that overlays share,
 * through one process-wide instance.
 */
package com.bridetra.alone.ssp.obf;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;

/** Sends the SDK's stats reports to AdConfig.reportUrl. */
public class AdStatManager
{
  private static final AdStatManager instance = new AdStatManager();
  /**
   * Set by SplashAdView; the close test expects closing a splash to clear it and to null
   * splashTimer.
   */
  public static boolean isSplashShowing = false;
  /** A timer the host runs while a splash shows; closing the splash cancels it. */
  public CountDownTimer splashTimer;

  public static AdStatManager getInstance() {
    return instance;
  }

  /**
   * Builds a URL such as reportUrl?event=1040400&bidId=bid&source=adsdk&value=0&extra=0 and
   * encodes only bidId and source; the GET runs on its own thread, so this returns at once.
   */
  public void report(Context context, int event, String bidId, String source, long value, int extra) {
    TrackReporter.request(AdConfig.reportUrl + "?event=" + event + "&bidId=" + Uri.encode(bidId)
      + "&source=" + Uri.encode(source) + "&value=" + value + "&extra=" + extra);
  }
}
