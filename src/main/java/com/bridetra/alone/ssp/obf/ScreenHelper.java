/*
 * Returns the display height in pixels from the activity's resources.
 */
package com.bridetra.alone.ssp.obf;

import android.app.Activity;

public class ScreenHelper
{
  public static int getScreenHeight(Activity activity) {
    return activity.getResources().getDisplayMetrics().heightPixels;
  }
}
