/*
 * A PopupWindow that wraps its content, which is the overlay view; the host shows it over an
 * Activity's decor view, as the tests do.
 */
package com.bridetra.alone.ssp.obf;

import android.view.ViewGroup;
import android.widget.PopupWindow;

/** The popup an overlay shows in, over the host's Activity. */
public class AdPopupWindow extends PopupWindow
{
  public AdPopupWindow() {
    super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  public void setAdView(AdOverlayView adView) {
    setContentView(adView);
  }
}
