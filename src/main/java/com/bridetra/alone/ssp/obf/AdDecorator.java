/*
 * Places a close button over the top-right corner of a creative and a title under it, using
 * RelativeLayout rules against fixed view ids. The creative must already be in the container, as
 * 10282 for images and GIFs or 10286 for web views, so that the rules can find it.
 */
package com.bridetra.alone.ssp.obf;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.alone.ssp.data.ViewData;

/** Adds the close button and the title to an ad's container. */
public class AdDecorator
{
  public static void attachCloseButton(Context context, CloseButton button, AdOverlayView adView, RelativeLayout container, boolean interstitial, ViewData data) {
    attach(context, button, adView, container, 10282);
  }

  public static void attachWebCloseButton(Context context, CloseButton button, AdOverlayView adView, RelativeLayout container, boolean interstitial, ViewData data) {
    attach(context, button, adView, container, 10286);
  }

  /** Puts the button, as view 10281, at the top right of the view anchorId. */
  static void attach(Context context, CloseButton button, View.OnClickListener listener, RelativeLayout container, int anchorId) {
    button.setId(10281);
    button.setOnClickListener(listener);
    // A 24 dp square, e.g. 48 px at density 2.0.
    int size = DisplayHelper.dipToPx(context, 24);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
    // Aligning the button's top and right edges with the anchor's puts it inside the creative's
    // corner, not beside it.
    params.addRule(RelativeLayout.ALIGN_TOP, anchorId);
    params.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
    container.addView(button, params);
  }

  public static void addTitle(Context context, String title, RelativeLayout container) {
    TextView titleView = new TextView(context);
    titleView.setText(title);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Anchored to the creative with id 10282; the interstitial test then finds the title as the
    // second child of that container.
    params.addRule(RelativeLayout.BELOW, 10282);
    container.addView(titleView, params);
  }
}
