/*
 * Marks a splash as showing as soon as one is constructed, before its creative loads; the close
 * test expects closing it to clear the flag again.
 */
package com.bridetra.alone.ssp.obf;

import android.app.Activity;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

/** The splash overlay: while it shows, AdStatManager.isSplashShowing is set. */
public class SplashAdView extends AdOverlayView
{
  public SplashAdView(Activity activity, AdPopupWindow popupWindow, ViewData viewData, ViewEntity entity, TimeOutListener listener) {
    super(activity, popupWindow, viewData, entity, listener);
    AdStatManager.isSplashShowing = true;
  }
}
