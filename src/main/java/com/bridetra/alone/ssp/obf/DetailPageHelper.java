/*
 * Shows an alert with the ad's description as its message; the positive button downloads url
 * through AdUtils.download, and the negative button only closes the dialog.
 */
package com.bridetra.alone.ssp.obf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** The detail page: the ad's description, with a button that downloads the URL. */
public class DetailPageHelper
{
  public static void show(final String url, String des, final Activity activity) {
    new AlertDialog.Builder(activity)
      .setMessage(des)
      .setPositiveButton("下载", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Runs on the main thread when tapped; each tap enqueues one more DownloadManager
          // request.
          AdUtils.download(activity, url);
        }
      })
      .setNegativeButton("取消", null)
      .show();
  }
}
