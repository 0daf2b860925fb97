/*
 * Shows one ad creative (a static image, a GIF or a web page) in a popup window over an activity,
 * records clicks and impressions, and lets the user close it. The constructor sets the popup's
 * focus, back-key and dimming behaviour from the entity's state. handleLoadType or loadAd then
 * loads the creative: ImageLoader calls back into onBitmapLoaded, onGifLoaded or onFileLoaded, and
 * showMedia or showAd route to showImageView, showGifView or showWebView. Each of those adds its
 * view to container, attaches either a countdown (state 2) or a close button, and reports
 * onSuccess plus an impression. The static popupWindows, activeAdViews and currentAdKey are shared
 * by every instance.
 */
package com.bridetra.alone.ssp.obf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AdOverlayView extends RelativeLayout implements View.OnClickListener, ImageLoader.Callback, DialogClickListener
{
  private GifImageView gifView;
  private ImageView imageView;
  private WebView webView;
  private boolean timerRunning;
  protected WindowManager windowManager;
  protected ViewEntity entity;
  protected View adView = null;
  protected View placeholderView = null;
  protected RelativeLayout container = null;
  protected boolean visible = true;
  private AdPopupWindow popupWindow = null;
  private TextView countdownText = null;
  protected boolean closed = false;
  protected ViewData data;
  public TimeOutListener listener;
  /**
   * Pixel size of the creative, set through setAdSize. Every show method builds its layout params
   * from these, so setAdSize must run before a creative is shown; while they are still 0 the view
   * is laid out zero pixels wide and high.
   */
  public int adWidth, adHeight;
  /**
   * Key last passed to cachePopup. removeCachedPopup removes only the entry under this key, so a
   * later cachePopup from any instance changes which entry a failure removes.
   */
  public static String currentAdKey;
  /**
   * Created lazily by cachePopup; stays null until the first call.
   */
  public static HashMap<String, AdPopupWindow> activeAdViews;
  private Activity activity;
  public boolean showTitle = false;
  static int retryCount,fetchStatus;
  /**
   * Counts the one-second steps the showCountdown runnable has already shown; showCountdown resets
   * it to 0 each time it starts.
   */
  private int countdownSeconds = 0;
  /**
   * Kept so that a skip click can cancel the pending countdown runnable before the popup is
   * closed.
   */
  private Handler countdownHandler;

  /**
   * Holds every popup passed to a constructor. The list is static, so dismissAllPopups closes
   * popups created by all instances until removePopupWindow drops them.
   */
  private static volatile ArrayList<PopupWindow> popupWindows = new ArrayList<PopupWindow>();

  /**
   * Most calls read the activity through this reference rather than the activity field.
   */
  private WeakReference<Activity> activityRef;

  /**
   * Leaves container, popupWindow, data and entity unset. showAd and showMedia create a container
   * if none exists, but the click and show paths read data and entity, so loadAd must supply them
   * first.
   */
  public AdOverlayView(Context context)
  {
    super(context);
  }

  /**
   * Centers an empty container horizontally, registers the popup in the shared list and points the
   * popup back at this view. The entity field is not assigned here, so handleLoadType or loadAd
   * must set it before onClick or showMedia read it.
   */
  public AdOverlayView(final Activity activity, final AdPopupWindow popupWindow, ViewData viewData, final ViewEntity viewEntity, TimeOutListener timeoutListener)
  {
    super(activity);
    this.activity = activity;
    this.activityRef = new WeakReference<Activity>(activity);
    this.popupWindow = popupWindow;
    this.data = viewData;
    this.listener = timeoutListener;
    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    container = new RelativeLayout(activity);
    container.bringToFront();
    addView(container, containerParams);
    addPopupWindow(this.popupWindow);
    this.popupWindow.setAdView(this);
    WindowManager.LayoutParams lp;
    if (popupWindow != null)
    {
      // In state 1 the host window is dimmed to half alpha and the popup becomes full width and
      // screen height, focusable and outside-touchable. The back key is handled on this view,
      // which is why it is made focusable.
      if (viewEntity.getState() == 1) {
        lp = this.activityRef.get().getWindow().getAttributes();
        lp.alpha = 0.5f; // 透明度
        this.activityRef.get().getWindow().setAttributes(lp);
        this.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setHeight(ScreenHelper.getScreenHeight(activity));
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        setFocusable(true);//获取键盘监听对象焦点
        setFocusableInTouchMode(true);
        setOnKeyListener(new OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back dismisses the popup and reports onClick(1), the same result as the skip view.
            // Returning false lets the key event continue to other handlers.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
              if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                timeoutListener.onClick(1);
              }
            }
            return false;
          }
        });

      } else if (viewEntity.getState() == 0) {
        // update() applies the new focus flags to a popup that is already showing.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
        // If the popup has no content view yet, no back-key handling is installed in state 0.
        if(this.popupWindow.getContentView()!=null){
          this.popupWindow.getContentView().setFocusable(true);
          this.popupWindow.getContentView().setFocusableInTouchMode(true);
          this.popupWindow.getContentView().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

              if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (popupWindow != null && popupWindow.isShowing()) {
                  popupWindow.dismiss();
                  timeoutListener.onClick(1);
                }
              }
              return false;
            }
          });
        }
      } else {
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setFocusable(false);
      }
      // Installed for every state, so the host window's alpha goes back to 1 even when it was
      // never dimmed.
      popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
          lp.alpha = 1f; // 透明度
          activity.getWindow().setAttributes(lp);
        }
      });
    }
  }

  /**
   * Dispatches on view id. 10281 is the skip view made in showCountdown, and 10282 is the image or
   * GIF view; 10282 and 10284 count as ad clicks. The failed-load callbacks pass a new View with
   * no id, which matches no case here.
   */
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
      case 10281:
        // The close report code depends on the state and, for state 0, also on getPostion. For
        // example, state 0 with position 2 reports 1020502; state 0 with any other position
        // reports 1040502.
        switch (entity.getState()) {
          case 0:
            if (entity.getPostion() == 2) {
              AdStatManager.getInstance().report(activityRef.get(), 1020502, data.getBidId(), "adsdk", 0l, 0);
            } else {
              AdStatManager.getInstance().report(activityRef.get(), 1040502, data.getBidId(), "adsdk", 0l, 0);
            }
            break;
          case 1:
            AdStatManager.getInstance().report(activityRef.get(), 1051502, data.getBidId(), "adsdk", 0l, 0);
            break;
          case 2:
            AdStatManager.getInstance().report(activityRef.get(), 1062503, data.getBidId(), "adsdk", 0l, 0);
            break;
          default:
            break;
        }

        // Removes the countdown runnable so it cannot later dismiss the popup or call
        // listener.onClick(1) a second time.
        if (countdownHandler != null) {
          countdownHandler.removeCallbacksAndMessages(null);
        }
        listener.onClick(1);
        // Uses an exact class match, so this splash cleanup runs only for SplashAdView instances
        // and not for its subclasses. It clears the shared showing flag and cancels and drops the
        // shared timer.
        if (getClass().equals(SplashAdView.class)) {
          AdStatManager.isSplashShowing = false;
          if (AdStatManager.getInstance().splashTimer != null) {
            AdStatManager.getInstance().splashTimer.cancel();
            AdStatManager.getInstance().splashTimer = null;
          }
        }
        AdUtils.dismissWindow(popupWindow);
        break;
      case 10282:
      case 10284:
        handleClick();
        break;
      default:
        break;
    }
  }

  /**
   * Acts only when the jump action is non-empty, choosing by getClickThrut: 0 only reports, 1
   * opens a landing page, 2 downloads, 32 opens a link, 8 shows a detail page and 64 starts a
   * video viewer. Whatever the action, click tracking is sent and onClick(2) is called afterwards.
   */
  private void handleClick() {

    // "".equals(null) is false, so a null action passes the first test and is then rejected by the
    // null check.
    if (!"".equals(data.getJumpAction()) && data.getJumpAction() != null) {
      // This branch chooses its report code by entity.getState(), while the branches below choose
      // by entity.getType().
      if (data.getClickThrut() == 0) {
        switch (entity.getState()) {
          case 0:
            if (entity.getPostion() == 2) {
              AdStatManager.getInstance().report(activityRef.get(), 1020400, data.getBidId(), "adsdk", 0l, 0);
            } else {
              AdStatManager.getInstance().report(activityRef.get(), 1040400, data.getBidId(), "adsdk", 0l, 0);
            }
            break;
          case 1:
            AdStatManager.getInstance().report(activityRef.get(), 1051400, data.getBidId(), "adsdk", 0l, 0);
            break;
          case 2:
            AdStatManager.getInstance().report(activityRef.get(), 1062400, data.getBidId(), "adsdk", 0l, 0);
            break;
          default:
            break;
        }
      } else if (data.getClickThrut() == 1) {
        LandingPageHelper.open(activityRef.get(), entity, data, listener, data.getJumpAction());
        switch (entity.getType()) {
          case 0:
            if (entity.getPostion() == 2) {
              AdStatManager.getInstance().report(activityRef.get(), 1020410, data.getBidId(), "adsdk", 0l, 0);
            } else {
              AdStatManager.getInstance().report(activityRef.get(), 1040410, data.getBidId(), "adsdk", 0l, 0);
            }
            break;
          case 1:
            AdStatManager.getInstance().report(activityRef.get(), 1051410, data.getBidId(), "adsdk", 0l, 0);
            break;
          case 2:
            AdStatManager.getInstance().report(activityRef.get(), 1062410, data.getBidId(), "adsdk", 0l, 0);
            break;
          default:
            break;

        }
      } else {
        if (data.getClickThrut() == 2) {

          // On Wi-Fi the download starts at once. Off Wi-Fi, a confirm dialog starts it only from
          // the positive button. With no network only a toast is shown. The report below is sent
          // in all three cases.
          if (NetworkUtils.isAvailable(activity)) {
            if (NetworkUtils.isWifi(activity)) {
              AdUtils.download(activityRef.get(), data.getJumpAction());
            } else {
              AdUtils.showConfirmDialog(activity, new DialogClickListener() {

                @Override
                public void doPositiveClick(Activity activity, boolean isNetwork) {
                  AdUtils.download(activityRef.get(), data.getJumpAction());
                }

                @Override
                public void doNegativeClick() {

                }
              }, "您当前使用的是非WIFI环境，下载会消耗流量，是否继续下载", true);
            }
          } else {
            Toast.makeText(activity, "本地无可用网络，请检测网络连接", Toast.LENGTH_SHORT).show();
          }
          switch (entity.getType()) {
            case 0:
              if (entity.getPostion() == 2) {
                AdStatManager.getInstance().report(activityRef.get(), 1020420, data.getBidId(), "adsdk", 0l, 0);
              } else {
                AdStatManager.getInstance().report(activityRef.get(), 1040420, data.getBidId(), "adsdk", 0l, 0);
              }
              break;
            case 1:
              AdStatManager.getInstance().report(activityRef.get(), 1051420, data.getBidId(), "adsdk", 0l, 0);
              break;
            case 2:
              AdStatManager.getInstance().report(activityRef.get(), 1062420, data.getBidId(), "adsdk", 0l, 0);
              break;
            default:
              break;

          }
        } else {
          if (data.getClickThrut() == 32) {
            AdUtils.openLink(activityRef.get(), data.getJumpAction());
            switch (entity.getType()) {
              case 0:
                if (entity.getPostion() == 2) {
                  AdStatManager.getInstance().report(activityRef.get(), 1020440, data.getBidId(), "adsdk", 0l, 0);
                } else {
                  AdStatManager.getInstance().report(activityRef.get(), 1040440, data.getBidId(), "adsdk", 0l, 0);
                }
                break;
              case 1:
                AdStatManager.getInstance().report(activityRef.get(), 1051440, data.getBidId(), "adsdk", 0l, 0);
                break;
              case 2:
                AdStatManager.getInstance().report(activityRef.get(), 1062440, data.getBidId(), "adsdk", 0l, 0);
                break;
              default:
                break;

            }
          } else
          {
            if (data.getClickThrut() == 8) {
              DetailPageHelper.show(data.getJumpAction(), data.getDes(), activityRef.get());
              switch (entity.getType()) {
                case 0:
                  if (entity.getPostion() == 2) {
                    AdStatManager.getInstance().report(activityRef.get(), 1020430, data.getBidId(), "adsdk", 0l, 0);
                  } else {
                    AdStatManager.getInstance().report(activityRef.get(), 1040430, data.getBidId(), "adsdk", 0l, 0);
                  }
                  break;
                case 1:
                  AdStatManager.getInstance().report(activityRef.get(), 1051430, data.getBidId(), "adsdk", 0l, 0);
                  break;
                case 2:
                  AdStatManager.getInstance().report(activityRef.get(), 1062430, data.getBidId(), "adsdk", 0l, 0);
                  break;
                default:
                  break;

              }
            } else if (data.getClickThrut() == 64) {
              String url = data.getJumpAction();
              if (url != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setDataAndType(uri, "video/*");
                try {
                  activityRef.get().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                  e.printStackTrace();
                }
              }
              switch (entity.getType()) {
                case 0:
                  if (entity.getPostion() == 2) {
                    AdStatManager.getInstance().report(activityRef.get(), 1020450, data.getBidId(), "adsdk", 0l, 0);
                  } else {
                    AdStatManager.getInstance().report(activityRef.get(), 1040450, data.getBidId(), "adsdk", 0l, 0);
                  }
                  break;
                case 1:
                  AdStatManager.getInstance().report(activityRef.get(), 1051450, data.getBidId(), "adsdk", 0l, 0);
                  break;
                case 2:
                  AdStatManager.getInstance().report(activityRef.get(), 1062450, data.getBidId(), "adsdk", 0l, 0);
                  break;
                default:
                  break;

              }
            }
          }
        }
      }
    }
    // Runs for every click, including when the jump action is empty and no action was taken.
    ClickTrack clk = new ClickTrack();
    clk.trackUrls = data.getClkTrack();
    clk.bidId = data.getBidId();
    clk.clickUrls = data.getCurls();
    TrackReporter.getInstance().sendClick(activityRef.get(), clk);
    listener.onClick(2);
    // Types 1 and 2 close the popup after a click; type 0 leaves it showing.
    if (this.entity.getType() == 1 || this.entity.getType() == 2) {
      AdUtils.dismissWindow(this.popupWindow);
    }

  }

  /**
   * Returns parsed APK info when the data carries APK JSON. Otherwise it returns null, and when
   * not on Wi-Fi it shows a dialog through callback: a data-use confirmation if a network exists,
   * or a no-network notice with its last flag false if not. On Wi-Fi with no APK JSON it returns
   * null without any dialog.
   */
  private ApkInfo resolveApkInfo(final Activity activity, ViewData dataView, final DialogClickListener callback) {

    ApkInfo apkInfo = null;
    JSONObject info = dataView.getApk();
    if (info != null && TextHelper.isNotEmpty(info.toString())) {
      apkInfo = ApkInfoParser.parse(info);
    } else
    {
      if (!NetworkUtils.isWifi(activity)) {
        if (NetworkUtils.isAvailable(activity)) {
          AdUtils.showConfirmDialog(activity, callback, "您当前使用的是非WIFI环境，下载会消耗流量，是否继续下载", true);

        } else {
          AdUtils.showConfirmDialog(activity, callback, "本地无可用网络，请检测网络连接", false);
        }
      }
    }

    return apkInfo;

  }

  /**
   * Reads countdownText, so showCountdown must have created it first. Each tick shows whole
   * seconds by integer division; for example, 4500 ms left shows "    4    ". On finish it
   * dismisses the popup or, when there is no popup, removes the stored view through windowManager.
   */
  class SkipCountDownTimer extends CountDownTimer {
    View view;

    public SkipCountDownTimer(long millisInFuture, long countDownInterval,
                              View v) {
      super(millisInFuture, countDownInterval);
      view = v;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onTick(long millisUntilFinished) {
      timerRunning = true;
      countdownText.setTextSize(16);
      countdownText.setTextColor(0xffcc0000);
      countdownText.setText("    " + (millisUntilFinished / 1000) + "    ");
    }

    @Override
    public void onFinish() {
      timerRunning = false;
      if (popupWindow != null)
        popupWindow.dismiss();
      else if (windowManager != null)
        windowManager.removeView(view);
    }
  }

  /**
   * Builds a 75x35 dp bar at the top right of container. When close is 2, the bar holds a 45x25 dp
   * skip view with id 10281 that routes to onClick, and the countdown text sits to its left;
   * otherwise the text is right-aligned. A small label is aligned to the bottom-right of view
   * 10282. Any exception is only printed, so the ad then stays up without a countdown.
   */
  public void showCountdown(final int seconds, int close) {

    try {
      RelativeLayout topAd = new RelativeLayout(getContext());
      int width = DisplayHelper.dipToPx(activityRef.get(), 75);
      int height = DisplayHelper.dipToPx(activityRef.get(), 35);
      RelativeLayout.LayoutParams topadLp = new RelativeLayout.LayoutParams(width, height);
      topadLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      final int padding = DisplayHelper.dipToPx(getContext(), 3);
      if (close == 2) {
        TextView skip = new TextView(activityRef.get());
        skip.setText("跳过");
        skip.setTextSize(16);
        skip.setId(10281);
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x40000000);

        skip.setOnClickListener(this);
        skip.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams skipLayoutParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);

        skipLayoutParams.setMargins(padding, padding, padding, padding);
        skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipLayoutParams.width = DisplayHelper.dipToPx(activityRef.get(), 45);
        skipLayoutParams.height = DisplayHelper.dipToPx(activityRef.get(), 25);

        topAd.addView(skip, skipLayoutParams);
      }
      RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      countdownText = new TextView(getContext());
      countdownText.setTextSize(14);
      countdownText.setTextColor(Color.WHITE);
      countdownText.setGravity(Gravity.CENTER);
      countdownParams.setMargins(padding, padding, padding, padding);

      if (close == 2) {
        countdownParams.addRule(RelativeLayout.LEFT_OF, 10281);
      } else {
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      }
      topAd.addView(countdownText, countdownParams);
      TextView adLabel = new TextView(getContext());
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
      lp.addRule(RelativeLayout.ALIGN_BOTTOM, 10282);
      lp.addRule(RelativeLayout.ALIGN_RIGHT, 10282);
      adLabel.setText("广告");
      adLabel.setTextColor(Color.BLACK);
      adLabel.setTextSize(10);
      container.addView(adLabel, lp);
      container.addView(topAd, topadLp);
      countdownSeconds = 0;
      countdownText.setText(seconds + "");

      // Handler() binds to the calling thread's looper, so this must run on a thread that has one,
      // normally the main thread.
      final Handler handler = countdownHandler = new Handler();
      handler.post(new Runnable() {

        @Override
        public void run() {

          // Trace for seconds = 3: runs at 0, 1, 2 and 3 s show 3, 2, 1 and 0 while
          // countdownSeconds rises to 4. The run at 4 s fails the test, closes the popup and is
          // not reposted. With a negative value, the first run closes at once.
          if (seconds >= countdownSeconds) {
            countdownText.setText((seconds - countdownSeconds) + "");
            countdownSeconds++;
            handler.postDelayed(this, 1000);
          } else {
            // The popup is dismissed and reported only if it is still showing, but
            // listener.onClick(1) fires either way.
            if ((popupWindow != null) && (popupWindow.isShowing())) {
              try {
                popupWindow.dismiss();
                AdStatManager.getInstance().report(activityRef.get(), 1062501, data.getBidId(), "adsdk", 0l, 0);
              } catch (Exception e) {
                e.printStackTrace();
                AdLog.error(AdOverlayView.class.getSimpleName(), "window is Exception");
              }
            }
            listener.onClick(1);
          }
          if (seconds - countdownSeconds < -1) {
            handler.removeCallbacks(this);
          }
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * A null bitmap reports failure 10008 and drops the cached popup entry. Any other bitmap is
   * shown through showMedia with no GIF and an empty path.
   */
  @Override
  public void onBitmapLoaded(Bitmap bmp, String url) {
    if (bmp == null) {
      listener.onFailed(10008);
      removeCachedPopup();
      onClick(new View(activityRef.get()));
    } else {
      showMedia(bmp, null, entity, "");
    }

  }


  /**
   * Same handling as onBitmapLoaded, for a GIF.
   */
  @Override
  public void onGifLoaded(GifDrawable gif, String url) {
    if (gif == null) {
      listener.onFailed(10008);
      removeCachedPopup();
      onClick(new View(activityRef.get()));
    } else {
      showMedia(null, gif, entity, "");
    }

  }

  /**
   * A null or empty path counts as a load failure, the same as a null bitmap.
   */
  @Override
  public void onFileLoaded(String url, String path) {
    if (!TextHelper.isNotEmpty(path)) {
      listener.onFailed(10008);
      removeCachedPopup();
      onClick(new View(activityRef.get()));
    } else {
      showMedia(null, null, entity, path);
    }
  }

  /**
   * Stores the entity and chooses the load timeout; state 2 uses the splash timeout. Types 4 and 5
   * show a web view at once. Type 6 calls showMedia with no media. Types 1, 2 and 3 start an
   * asynchronous load whose result arrives in the callbacks above. Any other type fails with
   * 10006. The result is always false.
   */
  protected boolean handleLoadType(String content, ViewEntity enData,
                                   int adType) {
    this.entity = enData;
    int timeout = AdConfig.loadTimeout;
    if (enData.getState() == 2) {
      timeout = AdConfig.splashLoadTimeout;
    }
    if (adType == 4 || adType == 5) {
      showAd(enData, content);
      return false;
    } else if (adType == 6) {
      removeCachedPopup();
      showMedia(null, null, enData, "");
    } else if (adType == 2) {
      ImageLoader.getInstance().loadGif(content, activityRef.get(), this, 0, timeout);
    } else if (adType == 1) {
      ImageLoader.getInstance().loadImage(content, activityRef.get(), this, 0, timeout);
    } else if (adType == 3) {
      ImageLoader.getInstance().loadImage(content, activityRef.get(),
        this, 0, timeout);
    } else {
      listener.onFailed(10006);
      removeCachedPopup();
    }
    return false;
  }

  /**
   * Creates a container if needed and lays it out below the status bar unless the activity is full
   * screen. It is centered for state 1 and centered horizontally otherwise. In states 0 to 2 the
   * creative is chosen by data.getBtype(), not by the caller's adType. Any other state shows
   * nothing and calls no listener.
   */
  protected void showAd(ViewEntity enData, String url) {

    if (container == null) {
      container = new RelativeLayout(activityRef.get());
      addView(container);
    }

    showTitle = false;
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
      (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    if (isFullScreen(activityRef.get())) {
      lp.setMargins(0, 0, 0, 0);
    } else {
      lp.setMargins(0, getStatusBarHeight(), 0, 0);
    }
    if (enData.getState() == 1) {
      lp.addRule(RelativeLayout.CENTER_IN_PARENT);//容器居中
      container.setLayoutParams(lp);
    } else {
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
      container.setLayoutParams(lp);

    }

    if (enData.getState() == 2) {
      if (data.getBtype() == 4 || data.getBtype() == 5) {
        showWebView(activityRef.get(), enData, data);
      } else {
        listener.onFailed(10006);
        removeCachedPopup();
      }
    }

    if (enData.getState() == 0) {
      if (data.getBtype() == 4 || data.getBtype() == 5) {
        showWebView(activityRef.get(), enData, data);
      } else {
        listener.onFailed(10006);
        removeCachedPopup();
      }
    }

    if (enData.getState() == 1) {
      if (data.getBtype() == 4 || data.getBtype() == 5) {
        showWebView(activityRef.get(), enData, data);
      } else {
        listener.onFailed(10006);
        removeCachedPopup();
      }
    }
  }

  /**
   * Every state gets the same adWidth x adHeight box. The WebView is created once with id 10286
   * and kept for later loads. Type 5 loads inline HTML and type 4 loads a URL. Any exception
   * during setup is reported as failure 10100.
   */
  protected void showWebView(Context context, ViewEntity enData,
                             ViewData viewData) {
    try {
      RelativeLayout.LayoutParams params = null;

      if (enData.getState() == 2) {
        params = new RelativeLayout.LayoutParams(adWidth, adHeight);
      } else if (enData.getState() == 1) {
        params = new RelativeLayout.LayoutParams(adWidth, adHeight);
      } else if (enData.getState() == 0) {
        params = new RelativeLayout.LayoutParams(adWidth, adHeight);
      } else {
        params = new RelativeLayout.LayoutParams(adWidth, adHeight);
      }

      if (webView == null) {
        webView = new WebView(context);
        webView.setId(10286);
        WebSettings settings = webView.getSettings();//webview基本设置
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) { // webview即将加载新链接
            // Loading the URL in the same view and returning true keeps navigation inside the ad
            // rather than handing it to another app.
            view.loadUrl(url);
            return true;
          }
        });
      }
      if (viewData.getBtype() == 5) {
        webView.loadData(viewData.getHtmlCode(), "text/html; charset=UTF-8", null);//显示源码
      } else if (viewData.getBtype() == 4) {
        webView.loadUrl(viewData.getResUrl());//显示url
      }
      container.addView(webView, params);
      webView.setOnClickListener(this);
      webView.setOnTouchListener(new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // Only ACTION_DOWN calls handleClick, so one touch sequence counts as one click.
          // Returning false lets the WebView still scroll and follow links.
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //点击事件
            handleClick();
          }

          return false;
        }
      });

      if (enData.getState() == 2) {
        showCountdown(viewData.getShowTime(), viewData.getClose());
      } else {
        // A close value of 1 means no close button. The button is posted to the main looper, so it
        // is added after the current main-thread work finishes.
        if (viewData.getClose() != 1) {
          Handler mainHandler = new Handler(Looper.getMainLooper());
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              // 添加关闭按钮
              AdDecorator.attachWebCloseButton(context, new CloseButton(context), AdOverlayView.this, container, enData.getState() == 1, viewData);
            }
          });

        }
      }

      if (showTitle) {
        AdDecorator.addTitle(context, viewData.getTitle(), container);
      }
      AdUtils.showContainer(container);
      ImpressionTrack impTrack = new ImpressionTrack();
      impTrack.trackUrls = viewData.getImpTrack();
      impTrack.noticeUrls = viewData.getNurls();
      impTrack.bidId = viewData.getBidId();
      // The listener hears of success before the impression is sent.
      listener.onSuccess(viewData.getBidId());
      TrackReporter.getInstance().sendImpression(context, impTrack);
    } catch (Exception e) {
      e.printStackTrace();
      listener.onFailed(10100);
      removeCachedPopup();
    }
  }

  /**
   * Clears container first, so a repeated call replaces the creative instead of stacking views.
   * Example: state 2 with btype 3 shows a bitmap view with a countdown; state 1 with btype 3 sets
   * showTitle so a title is added. Btype 6 in states 1 and 2 shows nothing and calls no listener.
   * States other than 0 to 2 fail with 10007.
   */
  protected void showMedia(Bitmap bitmap, GifDrawable gifBitmap,
                           ViewEntity enData, String path) {

    if (container == null) {
      container = new RelativeLayout(activityRef.get());
      addView(container);
    }
    container.removeAllViews();
    showTitle = false;
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
      (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    if (isFullScreen(activityRef.get())) {
      lp.setMargins(0, 0, 0, 0);
    } else {
      lp.setMargins(0, getStatusBarHeight(), 0, 0);
    }
    if (enData.getState() == 1) {
      lp.addRule(RelativeLayout.CENTER_IN_PARENT);//容器居中
      container.setLayoutParams(lp);
    } else {
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
      container.setLayoutParams(lp);

    }

    if (enData.getState() == 0) {
      // In state 0, btype 3 is drawn by AdRenderer, and this method then shows the container and
      // reports success and the impression itself.
      if (data.getBtype() == 3) {
        AdParams paramsAd = buildAdParams(bitmap);
        AdRenderer.render(activityRef.get(), paramsAd);

        AdUtils.showContainer(container);
        ImpressionTrack impTrack = new ImpressionTrack();
        impTrack.trackUrls = data.getImpTrack();
        impTrack.noticeUrls = data.getNurls();
        impTrack.bidId = data.getBidId();
        listener.onSuccess(data.getBidId());
        TrackReporter.getInstance().sendImpression(activityRef.get(), impTrack);
      } else if (data.getBtype() == 1) {
        showImageView(activityRef.get(), bitmap, enData, data);
      } else if (data.getBtype() == 2) {
        showGifView(activityRef.get(), gifBitmap, enData, data);
      } else if (data.getBtype() == 4) {
        showImageView(activityRef.get(), bitmap, enData, data);
      } else {
        listener.onFailed(10006);
        removeCachedPopup();
      }
    } else if (enData.getState() == 1) {
      if (data.getBtype() == 3) {
        showTitle = true;
        showImageView(activityRef.get(), bitmap, enData, data);
      } else if (data.getBtype() == 1) {
        showImageView(activityRef.get(), bitmap, enData, data);
      } else if (data.getBtype() == 2) {
        showGifView(activityRef.get(), gifBitmap, enData, data);
      } else if (data.getBtype() == 6) {
        // 类型6在此处不做处理
      } else if (data.getBtype() == 4) {
        showImageView(activityRef.get(), bitmap, enData, data);
      } else {
        listener.onFailed(10006);
        removeCachedPopup();
      }
    } else if (enData.getState() == 2) {
      if (data.getBtype() == 6) {
        // 类型6在此处不做处理
      } else if (data.getBtype() == 1 || data.getBtype() == 3) {
        showImageView(activityRef.get(), bitmap, enData, data);
      } else if (data.getBtype() == 2) {
        showGifView(activityRef.get(), gifBitmap, enData, data);
      } else {
        listener.onFailed(10006);
        removeCachedPopup();
      }
    } else {
      listener.onFailed(10007);
      removeCachedPopup();
    }
  }

  /**
   * Reads the internal status_bar_height dimen by reflection. Any failure leaves 0, which puts the
   * container at the top of the window with no margin.
   */
  private int getStatusBarHeight() {
    int height = 0;
    try {
      //通过反射的方法获取状态栏高度
      Class<?> aClass = Class.forName("com.android.internal.R$dimen");
      Object object = aClass.newInstance();
      Field field = aClass.getField("status_bar_height");
      //获取资源的id
      int resourceId = Integer.parseInt(field.get(object).toString());
      //通过资源id获取状态栏高度
      height = getContext().getResources().getDimensionPixelSize(resourceId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return height;

  }

  /**
   * Tests only the FLAG_FULLSCREEN bit in the window attributes; for example, flags 0x400 plus
   * other bits still count as full screen.
   */
  public static boolean isFullScreen(Activity activity) {
    if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
      //全屏模式
      return true;
    } else {
      //非全屏模式
      return false;
    }
  }


  /**
   * Follows the same steps as showImageView, but for a GIF drawable.
   */
  private void showGifView(final Context context, GifDrawable gifBitmap,
                           final ViewEntity enData, final ViewData viewData) {
    try {
      // Calling this on a null drawable throws, and the catch below turns that into
      // onFailed(10100).
      gifBitmap.getIntrinsicWidth();

      // States 0 and 2 use the fixed adWidth x adHeight box. State 1 and unknown states keep the
      // width and take the height from DisplayHelper's scaling.
      int scaledHeight = DisplayHelper.getGifScaledHeight(gifBitmap, adWidth, adHeight);
      RelativeLayout.LayoutParams params = null;
      if (enData.getState() == 2) {
        params = new RelativeLayout.LayoutParams(adWidth, adHeight);
      } else if (enData.getState() == 1) {
        params = new RelativeLayout.LayoutParams(adWidth, scaledHeight);
      } else if (enData.getState() == 0) {
        params = new RelativeLayout.LayoutParams(adWidth, adHeight);
      } else {
        params = new RelativeLayout.LayoutParams(adWidth, scaledHeight);
      }

      // Created once and reused. Its id 10282 makes onClick treat taps on it as ad clicks.
      if (gifView == null) {
        gifView = new GifImageView(context);
        gifView.setId(10282);
        gifView.setOnClickListener(this);
        gifView.setScaleType(ImageView.ScaleType.MATRIX);
      }
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      // As a background, the GIF is stretched to the view's bounds given by params.
      gifView.setBackgroundDrawable(gifBitmap);

      container.addView(gifView, params);
      gifView.setOnClickListener(this);

      if (enData.getState() == 2) {
        showCountdown(viewData.getShowTime(), viewData.getClose());
      } else {
        if (viewData.getClose() != 1) {
          Handler mainHandler = new Handler(Looper.getMainLooper());
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              // 添加关闭按钮
              AdDecorator.attachCloseButton(context, new CloseButton(context), AdOverlayView.this, container, enData.getState() == 1, viewData);
            }
          });

        }
      }

      if (showTitle) {
        AdDecorator.addTitle(context, viewData.getTitle(), container);
      }
      AdUtils.showContainer(container);
      ImpressionTrack impTrack = new ImpressionTrack();
      impTrack.trackUrls = viewData.getImpTrack();
      impTrack.noticeUrls = viewData.getNurls();
      impTrack.bidId = viewData.getBidId();
      listener.onSuccess(viewData.getBidId());
      TrackReporter.getInstance().sendImpression(context, impTrack);
    } catch (Exception e) {
      e.printStackTrace();
      listener.onFailed(10100);
      removeCachedPopup();
    }
  }

  /**
   * States 0 and 2 use the fixed box, while state 1 and unknown states use the scaled height. Both
   * branches below configure the view the same way, so a reused imageView always gets the new
   * bitmap, id 10282 and the click listener. A failure anywhere is reported as 10100.
   */
  protected void showImageView(final Context context, final Bitmap bitmap,
                               final ViewEntity enData, final ViewData viewData) {
    try {

      int scaledHeight = DisplayHelper.getBitmapScaledHeight(bitmap, adWidth, adHeight);
      RelativeLayout.LayoutParams params = null;
      if (enData.getState() == 2) {
        params = new RelativeLayout.LayoutParams(adWidth, adHeight);
      } else if (enData.getState() == 1) {
        params = new RelativeLayout.LayoutParams(adWidth, scaledHeight);
      } else if (enData.getState() == 0) {
        params = new RelativeLayout.LayoutParams(adWidth, adHeight);
      } else {
        params = new RelativeLayout.LayoutParams(adWidth, scaledHeight);
      }

      if (isFullScreen(activityRef.get())) {
        params.setMargins(0, 0, 0, 0);
      } else {
        params.setMargins(0, 0, 0, 0);
      }

      if (imageView == null) {
        imageView = new ImageView(context);
        imageView.setId(10282);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        imageView.setBackgroundDrawable(drawable);
        imageView.setOnClickListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      } else {
        imageView.setId(10282);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        imageView.setBackgroundDrawable(drawable);
        imageView.setOnClickListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

      }

      container.addView(imageView, params);
      imageView.setOnClickListener(this);

      if (enData.getState() == 2) {
        showCountdown(viewData.getShowTime(), viewData.getClose());
      } else {
        if (viewData.getClose() != 1) {
          Handler mainHandler = new Handler(Looper.getMainLooper());
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              // 添加关闭按钮
              AdDecorator.attachCloseButton(context, new CloseButton(context), AdOverlayView.this, container, enData.getState() == 1, viewData);
            }
          });

        }
      }
      if (showTitle) {
        AdDecorator.addTitle(context, viewData.getTitle(), container);
      }
      AdUtils.showContainer(container);
      ImpressionTrack impTrack = new ImpressionTrack();
      impTrack.trackUrls = viewData.getImpTrack();
      impTrack.noticeUrls = viewData.getNurls();
      impTrack.bidId = viewData.getBidId();
      listener.onSuccess(viewData.getBidId());
      TrackReporter.getInstance().sendImpression(context, impTrack);
    } catch (Exception e) {
      e.printStackTrace();
      listener.onFailed(10100);
      removeCachedPopup();
    }
  }

  /**
   * Called from the constructor, so every instance's popup joins the shared list.
   */
  private void addPopupWindow(PopupWindow windowPopup) {
    if (popupWindows != null) {
      popupWindows.add(windowPopup);
    }
  }

  public void removePopupWindow(PopupWindow windowPopup) {
    if (popupWindows != null) {
      popupWindows.remove(windowPopup);
    }
  }

  /**
   * Dismisses every popup in the shared list but removes none; entries stay until
   * removePopupWindow drops them.
   */
  public void dismissAllPopups() {
    for (PopupWindow ps : popupWindows) {
      ps.dismiss();
    }
  }

  /**
   * The context argument is not used; only the two sizes are stored.
   */
  public void setAdSize(Context context, int adWidth, int adHeight) {
    this.adWidth = adWidth;
    this.adHeight = adHeight;
  }

  /**
   * Used only when SkipCountDownTimer finishes and there is no popup to dismiss.
   */
  public void setWindowManager(WindowManager windowManager) {
    this.windowManager = windowManager;
  }

  /**
   * Copies the current fields into a new AdParams for AdRenderer. Width and height are whatever
   * setAdSize last stored.
   */
  protected AdParams buildAdParams(Bitmap bitmap) {
    AdParams adParams = new AdParams();
    adParams.activity = activityRef.get();
    adParams.container = container;
    adParams.popupWindow = popupWindow;
    adParams.width = adWidth;
    adParams.height = adHeight;
    adParams.adView = this;
    adParams.bitmap = bitmap;
    adParams.title = data.getTitle();
    adParams.description = data.getDes();
    adParams.clickType = data.getClickThrut();
    adParams.closeType = data.getClose();
    return adParams;
  }

  /**
   * Makes key the current key and stores popup under it. Reusing a key replaces the earlier popup.
   */
  protected static void cachePopup(String key, AdPopupWindow popup) {
    currentAdKey = key;
    if (activeAdViews == null) {
      activeAdViews = new HashMap<String, AdPopupWindow>();
      activeAdViews.put(key, popup);
    } else {
      activeAdViews.put(key, popup);
    }
  }

  /**
   * Removes only the entry under currentAdKey. It does nothing if the map was never created or the
   * key is absent.
   */
  protected static void removeCachedPopup() {
    if (activeAdViews != null && activeAdViews.containsKey(currentAdKey)) {
      activeAdViews.remove(currentAdKey);
    }
  }

  /**
   * Both dialog callbacks are empty, so a dialog given this view as its listener has no effect
   * here.
   */
  @Override
  public void doNegativeClick() {

  }

  @Override
  public void doPositiveClick(Activity activity, boolean needNotify) {

  }

  /**
   * Accepts only state 0; any other state, or a null entity or data, fails with 10031. Btypes 1 to
   * 3 load through handleLoadType. Btypes 4 and 5 reload content only into a WebView that already
   * exists, and do nothing otherwise. Other btypes do nothing and call no listener.
   */
  protected void loadAd(Activity activity, AdPopupWindow pWindow, ViewEntity enData, ViewData vData, TimeOutListener listener) {

    if (enData == null || enData.getState() != 0) {
      listener.onFailed(10031);
      return;
    }
    if (vData == null) {
      listener.onFailed(10031);
      return;
    }
    this.popupWindow = pWindow;
    this.data = vData;
    this.entity = enData;
    switch (vData.getBtype()) {
      case 1:
      case 2:
      case 3:
        this.handleLoadType(vData.getResUrl(), enData, vData.getBtype());
        break;
      case 4:
        if (webView != null) {
          webView.loadUrl(vData.getResUrl());
        }
        break;
      case 5:
        if (webView != null) {
          webView.loadData(vData.getHtmlCode(), "text/html; charset=UTF-8", null);//显示源码
        }
        break;
    }
  }
}
