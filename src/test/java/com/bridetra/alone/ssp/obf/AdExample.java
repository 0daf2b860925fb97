/*
 * Walks through a host integration end to end against a live ad server: it sets the report URL,
 * builds a banner image ad, shows the popup, starts the load, and polls until a callback arrives
 * and the close button exists. It then clicks the creative and the close button and prints whether
 * the popup still shows, and it prints every callback as it comes.
 */
package com.bridetra.alone.ssp.obf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host app's part, run under Robolectric: a banner image ad from the ad server given as
 * -Dad.server, shown, clicked and closed, with each listener callback printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample
{
  @Test
  public void showClickAndCloseABanner() throws InterruptedException {
    // Falls back to a local server on port 8089 when -Dad.server is not given.
    String server = System.getProperty("ad.server", "http://127.0.0.1:8089");
    // Must be set before any report, since AdStatManager reads it on every call.
    AdConfig.reportUrl = server + "/report";
    Activity activity = Robolectric.setupActivity(Activity.class);

    ViewData data = new ViewData();
    data.setBidId("example-bid");
    data.setBtype(1);
    data.setResUrl(server + "/ad.png");
    data.setJumpAction(server + "/landing");
    data.setImpTrack(Arrays.asList(server + "/impression"));
    data.setNurls(Arrays.asList(server + "/notice"));
    data.setClkTrack(Arrays.asList(server + "/click-track"));
    data.setCurls(Arrays.asList(server + "/click-notice"));
    ViewEntity entity = new ViewEntity();
    entity.setState(0);
    // An array so the anonymous listener can set it; success and failure both end the wait.
    final boolean[] shown = {false};
    TimeOutListener listener = new TimeOutListener() {
      @Override
      public void onSuccess(String bidId) {
        shown[0] = true;
        System.out.println("onSuccess(" + bidId + ")");
      }

      @Override
      public void onFailed(int code) {
        shown[0] = true;
        System.out.println("onFailed(" + code + ")");
      }

      @Override
      public void onClick(int type) {
        System.out.println("onClick(" + type + ")");
      }
    };

    AdPopupWindow popup = new AdPopupWindow();
    AdOverlayView overlay = new AdOverlayView(activity, popup, data, entity, listener);
    overlay.setAdSize(activity, 320, 160);
    // The popup is shown before loadAd, in the same order that AdOverlayViewTest's show helper
    // uses.
    popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    overlay.loadAd(activity, popup, entity, data, listener);
    // Up to 500 rounds of 10 ms, about 5 s: each round runs main-thread work, such as
    // ImageLoader's posted callback, and then gives the download threads time.
    for (int i = 0; i < 500 && (!shown[0] || overlay.findViewById(10281) == null); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // The creative is present only after a successful load, so a failed load skips the clicks.
    if (overlay.findViewById(10282) != null) {
      System.out.println("clicking the ad");
      overlay.findViewById(10282).performClick();
      System.out.println("clicking the close button");
      overlay.findViewById(10281).performClick();
      System.out.println("popup showing: " + popup.isShowing());
    }
    // Gives the tracking threads time to reach the server before the test ends.
    Thread.sleep(1000);
  }
}
