/*
 * A mutable bundle of inputs for AdRenderer.render: the container to fill, width and height in
 * pixels, the bitmap and texts, and closeType, where 1 leaves out the close button.
 */
package com.bridetra.alone.ssp.obf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

/** What AdRenderer needs to lay out a native ad. */
public class AdParams
{
  public Activity activity;
  public RelativeLayout container;
  public AdPopupWindow popupWindow;
  public int width;
  public int height;
  public AdOverlayView adView;
  public Bitmap bitmap;
  public String title;
  public String description;
  public int clickType;
  public int closeType;
}
