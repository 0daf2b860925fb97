/*
 * Writes one error line to the Android log; ImageLoader and TrackReporter use it for failed
 * downloads and requests.
 */
package com.bridetra.alone.ssp.obf;

import android.util.Log;

public class AdLog
{
  public static void error(String tag, String msg) {
    Log.e(tag, msg);
  }
}
