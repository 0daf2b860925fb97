/*
 * Looks up the active network through ConnectivityManager to tell whether a connection exists and
 * whether it is Wi-Fi.
 */
package com.bridetra.alone.ssp.obf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils
{
  /** An active network that is connected. */
  public static boolean isAvailable(Context context) {
    NetworkInfo info = activeNetwork(context);
    // No active network gives null, so this returns false rather than throwing.
    return info != null && info.isConnected();
  }

  public static boolean isWifi(Context context) {
    NetworkInfo info = activeNetwork(context);
    // A connected mobile network, or any other type, gives false.
    return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
  }

  private static NetworkInfo activeNetwork(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return manager.getActiveNetworkInfo();
  }
}
