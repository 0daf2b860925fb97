/*
 * Drives AdOverlayView through each ad type, placement, click action and failure against a local
 * AdServer that serves the files in stubs/creatives. The tests check listener calls in order, view
 * ids, sizes, and the requests the server received. Every test follows the host's order: build the
 * popup and the overlay, set a 200 by 50 size, show the popup, then start a load. Each test then
 * waits on the main looper, because creatives and tracking arrive from worker threads. The
 * listener appends one string per callback to calls, so assertions compare the whole sequence.
 */
package com.bridetra.alone.ssp.obf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adserver.AdServer;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Native graphics mode gives decoded bitmaps and GIFs real dimensions, which the size assertions
 * need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdOverlayViewTest
{
  /**
   * One server for the whole class, which serves the files under stubs/creatives and logs request
   * paths.
   */
  private static AdServer server;
  /**
   * One entry per listener callback in arrival order, e.g. "success bid" then "click 1".
   */
  private final List<String> calls = new ArrayList<>();
  private final TimeOutListener listener = new TimeOutListener() {
    @Override
    public void onSuccess(String bidId) {
      calls.add("success " + bidId);
    }

    @Override
    public void onFailed(int code) {
      calls.add("failed " + code);
    }

    @Override
    public void onClick(int type) {
      calls.add("click " + type);
    }
  };
  private Activity activity;
  private AdPopupWindow popup;
  private ViewData data;
  private ViewEntity entity;

  @BeforeClass
  public static void startServer() throws Exception {
    server = new AdServer(0, Paths.get("stubs/creatives"));
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void setUp() {
    // The request log carries over between tests, so it is emptied first.
    server.requests.clear();
    // Reports go to the same server, so assertRequested can see them.
    AdConfig.reportUrl = server.url("report");
    // Each test gets a fresh activity and fresh ad data; each show call replaces popup and entity.
    activity = Robolectric.setupActivity(Activity.class);
    data = new ViewData();
    data.setBidId("bid");
    data.setTitle("Title");
    data.setDes("Description");
    data.setHtmlCode("<p>ad</p>");
    data.setJumpAction(server.url("landing"));
    data.setImpTrack(Arrays.asList(server.url("imp")));
    data.setNurls(Arrays.asList(server.url("notice")));
    data.setClkTrack(Arrays.asList(server.url("clk")));
    data.setCurls(Arrays.asList(server.url("curl")));
  }

  /** Does the host's part: the popup over the Activity, the overlay, its first load; waits for the listener. */
  private AdOverlayView show(int state, int btype, String creative) throws Exception {
    data.setBtype(btype);
    data.setResUrl(server.url(creative));
    entity = new ViewEntity();
    entity.setState(state);
    // Type mirrors state, so state 1 is also type 1.
    entity.setType(state);
    // Remembered so that waitFor stops after exactly one new callback.
    int before = calls.size();
    popup = new AdPopupWindow();
    // State 2 builds a SplashAdView, which sets AdStatManager.isSplashShowing.
    AdOverlayView overlay = state == 2 ? new SplashAdView(activity, popup, data, entity, listener)
      : new AdOverlayView(activity, popup, data, entity, listener);
    overlay.setAdSize(activity, 200, 50);
    popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    // Starts the load through handleLoadType with the creative URL rather than through loadAd.
    overlay.handleLoadType(data.getResUrl(), entity, btype);
    waitFor(before + 1);
    return overlay;
  }

  /**
   * Polls up to 500 times, 10 ms apart. Idling runs callbacks that ImageLoader posted, the sleep
   * lets fetch threads progress, and a last idle runs work posted after the count was reached. It
   * never fails by itself; the next assertion does.
   */
  private void waitFor(int count) throws InterruptedException {
    for (int i = 0; i < 500 && calls.size() < count; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Tracking requests run on their own threads, so this polls the server log for up to about 5 s
   * and then fails with the log as its message.
   */
  private void assertRequested(String... requests) throws InterruptedException {
    for (int i = 0; i < 500 && !server.requests.containsAll(Arrays.asList(requests)); i++) {
      Thread.sleep(10);
    }
    assertTrue(server.requests.toString(), server.requests.containsAll(Arrays.asList(requests)));
  }

  /**
   * The report path AdStatManager builds for this data, e.g. event 1040502 gives
   * /report?event=1040502&bidId=bid&source=adsdk&value=0&extra=0.
   */
  private static String report(int event) {
    return "/report?event=" + event + "&bidId=bid&source=adsdk&value=0&extra=0";
  }

  @Test
  public void bannerShowsTheImageWithACloseButtonAndTracksTheImpression() throws Exception {
    AdOverlayView overlay = show(0, 1, "ad.png");
    assertEquals(Arrays.asList("success bid"), calls);
    ImageView image = overlay.findViewById(10282);
    // The creative is expected as the view's background; 64 is the width of ad.png.
    assertEquals(64, image.getBackground().getIntrinsicWidth());
    // Stretched to the 200 px width given to setAdSize.
    assertEquals(200, image.getLayoutParams().width);
    assertTrue(overlay.findViewById(10281).isShown());
    // The creative and both impression lists are expected to have been requested.
    assertRequested("/ad.png", "/imp", "/notice");
  }

  @Test
  public void interstitialDimsTheWindowShowsTheTitleAndBackClosesIt() throws Exception {
    AdOverlayView overlay = show(1, 3, "ad.png");
    // An interstitial is expected to dim the activity window to half alpha, and closing it is
    // expected to restore 1.
    assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0);
    assertEquals(100, overlay.findViewById(10282).getLayoutParams().height);
    // The title is the second child of the creative's parent, after the creative.
    TextView title = (TextView) ((ViewGroup) overlay.findViewById(10282).getParent()).getChildAt(1);
    assertEquals("Title", title.getText().toString());
    // Focus is needed for the Back key to reach the overlay.
    overlay.requestFocus();
    overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertFalse(popup.isShowing());
    // Back is reported as click 1, the close callback.
    assertEquals(Arrays.asList("success bid", "click 1"), calls);
    assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
  }

  @Test
  public void splashCountsDownThenDismissesItself() throws Exception {
    data.setShowTime(2);
    data.setClose(2);
    // showTime 2 with close 2 is expected to give a countdown, with the skip label on the close
    // button.
    AdOverlayView overlay = show(2, 1, "ad.png");
    assertTrue(AdStatManager.isSplashShowing);
    assertEquals("跳过", ((TextView) overlay.findViewById(10281)).getText().toString());
    // idleFor advances Robolectric's clock, so the countdown runs out with no real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    assertFalse(popup.isShowing());
    // Closing itself is reported as click 1, as a manual close is.
    assertEquals(Arrays.asList("success bid", "click 1"), calls);
    assertRequested(report(1062501));
  }

  @Test
  public void gifCreativeIsShownThroughTheGifLibrary() throws Exception {
    // An interstitial GIF; 40 is the width of ad.gif, and 100 is its expected laid-out height.
    AdOverlayView overlay = show(1, 2, "ad.gif");
    GifImageView gifView = overlay.findViewById(10282);
    assertEquals(40, gifView.getBackground().getIntrinsicWidth());
    assertEquals(100, gifView.getLayoutParams().height);
    assertEquals(Arrays.asList("success bid"), calls);
  }

  @Test
  public void nativeBannerLaysOutImageTitleAndDescriptionAndIsClickable() throws Exception {
    // A native banner, laid out by AdRenderer as row 10284 with the close button on it.
    AdOverlayView overlay = show(0, 3, "ad.png");
    View nativeAd = overlay.findViewById(10284);
    ArrayList<View> texts = new ArrayList<>();
    nativeAd.findViewsWithText(texts, "Description", View.FIND_VIEWS_WITH_TEXT);
    assertEquals(1, texts.size());
    assertNotNull(overlay.findViewById(10281));
    // A tap on the row reaches the overlay and is reported as click 2, with its click tracking.
    nativeAd.performClick();
    assertEquals(Arrays.asList("success bid", "click 2"), calls);
    assertRequested("/clk", "/curl", report(1040400));
  }

  @Test
  public void webAdsLoadHtmlOrUrlAndATouchIsAClick() throws Exception {
    // btype 5 shows htmlCode as page data, not resUrl.
    AdOverlayView overlay = show(0, 5, "page.html");
    WebView web = overlay.findViewById(10286);
    assertEquals("<p>ad</p>", shadowOf(web).getLastLoadData().data);
    assertNotNull(overlay.findViewById(10281));
    long now = SystemClock.uptimeMillis();
    // A bare touch-down on the WebView already counts as a click.
    web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    assertEquals(Arrays.asList("success bid", "click 2"), calls);

    // btype 4, here as an interstitial, loads resUrl as the page URL.
    web = show(1, 4, "page.html").findViewById(10286);
    assertEquals(server.url("page.html"), shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void loadAdRefusesNonBannersAndMissingDataElseShowsTheNewCreative() throws Exception {
    AdOverlayView overlay = show(0, 2, "ad.gif");
    GifDrawable first = (GifDrawable) overlay.findViewById(10282).getBackground();
    ViewEntity interstitial = new ViewEntity();
    interstitial.setState(1);
    // A non-banner state, and then null data, are each expected to fail with 10031 without loading
    // anything.
    overlay.loadAd(activity, popup, interstitial, data, listener);
    overlay.loadAd(activity, popup, entity, null, listener);
    assertEquals(Arrays.asList("success bid", "failed 10031", "failed 10031"), calls);
    overlay.loadAd(activity, popup, entity, data, listener);
    // The valid call loads again and gives the fourth callback.
    waitFor(4);
    assertEquals("success bid", calls.get(3));
    // A new GifDrawable shows that the creative was fetched again rather than kept.
    assertNotSame(first, overlay.findViewById(10282).getBackground());
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlay.findViewById(10282).getLayoutParams();
    // The reloaded creative is expected to be centred horizontally.
    assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));
  }

  @Test
  public void closeReportsForTheStateAndClearsTheSplash() throws Exception {
    AdOverlayView banner = show(0, 1, "ad.png");
    banner.findViewById(10281).performClick();
    assertFalse(popup.isShowing());
    // A banner close has its own report event.
    assertRequested(report(1040502));

    data.setClose(2);
    data.setShowTime(5);
    AdOverlayView splash = show(2, 1, "ad.png");
    // The host's splash timer; closing the splash is expected to cancel it and null the field.
    AdStatManager.getInstance().splashTimer = new CountDownTimer(5000, 1000) {
      public void onTick(long millisUntilFinished) {
      }

      public void onFinish() {
      }
    }.start();
    splash.findViewById(10281).performClick();
    assertFalse(popup.isShowing());
    assertFalse(AdStatManager.isSplashShowing);
    assertNull(AdStatManager.getInstance().splashTimer);
    // Idling past showTime checks that the closed splash sends no late callback, leaving exactly
    // one click 1 per ad.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    assertEquals(Arrays.asList("success bid", "click 1", "success bid", "click 1"), calls);
    // A manual splash close reports a different event from a self-dismissal.
    assertRequested(report(1062503));
  }

  /**
   * A negative type means no active network; any other value means a connected network of that
   * ConnectivityManager type.
   */
  private void setNetwork(int type) {
    ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
      NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
  }

  /**
   * Counts the requests enqueued on the shadow DownloadManager during this test.
   */
  private int downloads() {
    return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
  }

  @Test
  public void eachClickTypeDoesItsActionThenTracksTheClick() throws Exception {
    View ad = show(0, 1, "ad.png").findViewById(10282);
    // The click type is read at click time, so one loaded view serves every case below.
    data.setClickThrut(1);
    ad.performClick();
    // Type 1 opens the landing page dialog, whose WebView is the first child of its content.
    ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    assertEquals(server.url("landing"), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

    data.setClickThrut(2);
    // Type 2 downloads at once on Wi-Fi.
    setNetwork(ConnectivityManager.TYPE_WIFI);
    ad.performClick();
    assertEquals(1, downloads());
    setNetwork(ConnectivityManager.TYPE_MOBILE);
    // On mobile it asks first, and nothing downloads until the positive button is pressed.
    ad.performClick();
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(1, downloads());
    confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, downloads());
    // With no network it shows a toast and downloads nothing.
    setNetwork(-1);
    ad.performClick();
    assertEquals("本地无可用网络，请检测网络连接", ShadowToast.getTextOfLatestToast());

    // Type 32 starts an outside view intent on the landing URL.
    data.setClickThrut(32);
    ad.performClick();
    Intent link = shadowOf(activity).getNextStartedActivity();
    assertEquals(server.url("landing"), link.getDataString());

    // Type 8 shows the detail dialog with the description, and its positive button downloads.
    data.setClickThrut(8);
    ad.performClick();
    AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Description", shadowOf(detail).getMessage().toString());
    detail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(3, downloads());

    // Type 64 starts a video intent.
    data.setClickThrut(64);
    ad.performClick();
    assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
    // With activity checks on, the next start finds no video handler, and a callback is still
    // expected.
    shadowOf(activity.getApplication()).checkActivities(true);
    ad.performClick();
    // Success plus one click per performClick makes nine: eight clicks, counting the offline click
    // and the one with no handler.
    assertEquals(9, calls.size());
    // Each click type reports its own event, and the click trackers are requested.
    assertRequested(report(1040410), report(1040420), report(1040440), report(1040430), report(1040450), "/clk", "/curl");
  }

  @Test
  public void interstitialClickClosesThePopup() throws Exception {
    // A click on an interstitial image also closes its popup.
    show(1, 1, "ad.png").findViewById(10282).performClick();
    assertFalse(popup.isShowing());
    assertRequested(report(1051400));
  }

  @Test
  public void failuresGiveTheirCodes() throws Exception {
    // A popup cached under "missing" must be dropped when a load fails.
    AdOverlayView.cachePopup("missing", popup);
    // The missing PNG and GIF share a code; btype 6, with nothing to show, and state 3, with no
    // known placement, each have their own.
    show(0, 1, "missing.png");
    show(0, 2, "missing.gif");
    show(0, 6, "ad.png");
    show(3, 1, "ad.png");
    assertEquals(Arrays.asList("failed 10008", "failed 10008", "failed 10006", "failed 10007"), calls);
    assertFalse(AdOverlayView.activeAdViews.containsKey("missing"));
  }

  @Test
  public void overlaysInTwoActivitiesKeepTheirOwnAndDismissAllClosesBoth() throws Exception {
    AdOverlayView first = show(0, 1, "ad.png");
    AdPopupWindow firstPopup = popup;
    Activity firstActivity = activity;
    activity = Robolectric.setupActivity(Activity.class);
    show(0, 1, "ad.png");
    // Reloads the first overlay with its own activity and popup after the second overlay was
    // shown.
    first.loadAd(firstActivity, firstPopup, entity, data, listener);
    waitFor(3);
    // The close button's context shows which activity the views were built for.
    assertSame(firstActivity, first.findViewById(10281).getContext());
    // Called on one overlay, it is expected to close the other overlay's popup too.
    first.dismissAllPopups();
    assertFalse(firstPopup.isShowing());
    assertFalse(popup.isShowing());
  }
}
