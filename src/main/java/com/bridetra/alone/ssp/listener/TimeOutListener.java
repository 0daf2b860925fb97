/*
 * Receives each ad's outcome: onSuccess with the bid id once the ad is shown, or onFailed with a
 * code.
 */
package com.bridetra.alone.ssp.listener;

/** How the overlay calls the host app back. */
public interface TimeOutListener
{
  void onSuccess(String bidId);

  void onFailed(int code);

  /** 1: the ad was closed; 2: the ad was clicked. */
  void onClick(int type);
}
