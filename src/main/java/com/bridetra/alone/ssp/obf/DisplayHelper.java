/*
 * Converts dp to pixels and works out a creative's display height from its own aspect ratio.
 */
package com.bridetra.alone.ssp.obf;

import android.content.Context;
import android.graphics.Bitmap;

import pl.droidsonroids.gif.GifDrawable;

public class DisplayHelper
{
  public static int dipToPx(Context context, int dip) {
    // The result is rounded, e.g. 24 dp at density 1.5 gives 36 px.
    return Math.round(dip * context.getResources().getDisplayMetrics().density);
  }

  /** The height that keeps the bitmap's aspect ratio at this width, or the given height. */
  public static int getBitmapScaledHeight(Bitmap bitmap, int width, int height) {
    return bitmap == null ? height : scaledHeight(bitmap.getWidth(), bitmap.getHeight(), width, height);
  }

  public static int getGifScaledHeight(GifDrawable gif, int width, int height) {
    return gif == null ? height : scaledHeight(gif.getIntrinsicWidth(), gif.getIntrinsicHeight(), width, height);
  }

  private static int scaledHeight(int sourceWidth, int sourceHeight, int width, int height) {
    // Integer division truncates, e.g. a 64 by 30 image at width 200 gives 200*30/64 = 93; a zero
    // source or target width falls back to height.
    return sourceWidth > 0 && width > 0 ? width * sourceHeight / sourceWidth : height;
  }
}
