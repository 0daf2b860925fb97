/*
 * Fires tracking GETs: each URL gets its own thread that runs fetch with AdConfig.loadTimeout, and
 * failures are only logged. fetch is also ImageLoader's download path; it reads the whole body
 * into memory on the calling thread, so it must run off the main thread.
 */
package com.bridetra.alone.ssp.obf;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Requests an ad's impression and click tracking URLs. */
public class TrackReporter
{
  private static final TrackReporter instance = new TrackReporter();

  public static TrackReporter getInstance() {
    return instance;
  }

  public void sendImpression(Context context, ImpressionTrack track) {
    // Impression trackers start before notice URLs, but their threads may reach the server in any
    // order.
    requestAll(track.trackUrls);
    requestAll(track.noticeUrls);
  }

  public void sendClick(Context context, ClickTrack track) {
    requestAll(track.trackUrls);
    requestAll(track.clickUrls);
  }

  private static void requestAll(List<String> urls) {
    if (urls != null) {
      for (String url : urls) {
        request(url);
      }
    }
  }

  /** Sends a GET off the main thread; a failure is logged. */
  static void request(final String url) {
    // One thread per URL, never joined, so callers return before any request finishes.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          fetch(url, AdConfig.loadTimeout);
        } catch (Exception e) {
          AdLog.error(TrackReporter.class.getSimpleName(), url + ": " + e);
        }
      }
    }).start();
  }

  /** The body of a GET, on the calling thread. */
  static byte[] fetch(String url, int timeout) throws IOException {
    // A malformed URL throws here, and request logs it.
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setConnectTimeout(timeout);
    connection.setReadTimeout(timeout);
    // getInputStream throws for error statuses such as 404, so only a success body comes back; a
    // missing creative fails this way.
    try (InputStream in = connection.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // Reads 8 KB at a time until read returns -1 at the end of the stream.
      for (int n; (n = in.read(buffer)) != -1; ) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    } finally {
      // Runs on success and on failure, after the stream is closed.
      connection.disconnect();
    }
  }
}
