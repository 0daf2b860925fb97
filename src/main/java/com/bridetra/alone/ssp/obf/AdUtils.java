/*
 * Static helpers behind the overlay's actions: closing a popup, making its container visible,
 * opening a link or a download through the system, and asking a yes-or-no question whose answer
 * goes to a DialogClickListener.
 */
package com.bridetra.alone.ssp.obf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

/** The overlay's actions: closing, showing, opening a link, downloading, asking. */
public class AdUtils
{
  /**
   * A null or already hidden window is ignored, so callers may call this more than once.
   */
  public static void dismissWindow(PopupWindow window) {
    if (window != null && window.isShowing()) {
      window.dismiss();
    }
  }

  public static void showContainer(RelativeLayout container) {
    container.setVisibility(View.VISIBLE);
  }

  /** Opens the link outside the app. */
  public static void openLink(Context context, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // Starting an activity from a context that is not an Activity requires a new task, so this
    // flag lets any Context be passed.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Throws ActivityNotFoundException when no app handles the URL.
    context.startActivity(intent);
  }

  /** Hands the URL to the system's DownloadManager. */
  public static void download(Context context, String url) {
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    // The system notification stays after the download completes.
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
  }

  /**
   * Returns as soon as the dialog shows; the answer arrives later, on the main thread.
   */
  public static void showConfirmDialog(final Activity activity, final DialogClickListener listener, String message, final boolean isNetwork) {
    new AlertDialog.Builder(activity)
      .setMessage(message)
      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Hands back the captured activity and isNetwork unchanged.
          listener.doPositiveClick(activity, isNetwork);
        }
      })
      .setNegativeButton("取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          listener.doNegativeClick();
        }
      })
      .show();
  }
}
