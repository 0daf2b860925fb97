/*
 * Downloads one creative per call on a new thread through TrackReporter.fetch, decodes it as a
 * Bitmap or a GifDrawable, and posts the result to the main looper. Any network or decoding
 * failure is logged and delivered as null, so callbacks must handle null; onFileLoaded is never
 * called here.
 */
package com.bridetra.alone.ssp.obf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import pl.droidsonroids.gif.GifDrawable;

/** Fetches creatives off the main thread and hands them to the callback on it, null where that failed. */
public class ImageLoader
{
  public interface Callback
  {
    void onBitmapLoaded(Bitmap bitmap, String url);

    void onGifLoaded(GifDrawable gif, String url);

    void onFileLoaded(String url, String path);
  }

  private static final ImageLoader instance = new ImageLoader();
  /**
   * Bound to the main looper, so posted callbacks run on the thread where views may be touched.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static ImageLoader getInstance() {
    return instance;
  }

  public void loadImage(String url, Context context, Callback callback, int flag, int timeout) {
    load(url, false, callback, timeout);
  }

  public void loadGif(String url, Context context, Callback callback, int flag, int timeout) {
    load(url, true, callback, timeout);
  }

  private void load(final String url, final boolean gif, final Callback callback, final int timeout) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Stays null when fetch or decoding throws; decodeByteArray also returns null for bytes it
        // cannot read.
        Object creative = null;
        try {
          byte[] bytes = TrackReporter.fetch(url, timeout);
          creative = gif ? new GifDrawable(bytes) : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
          AdLog.error(ImageLoader.class.getSimpleName(), url + ": " + e);
        }
        // A final copy that the posted Runnable can capture.
        final Object result = creative;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (gif) {
              // Casting null succeeds, so a failure reaches the same callback with null.
              callback.onGifLoaded((GifDrawable) result, url);
            } else {
              callback.onBitmapLoaded((Bitmap) result, url);
            }
          }
        });
      }
    }).start();
  }
}
