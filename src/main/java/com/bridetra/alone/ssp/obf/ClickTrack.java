/*
 * Input to TrackReporter.sendClick, which requests every trackUrls entry and then every clickUrls
 * entry, skipping null lists.
 */
package com.bridetra.alone.ssp.obf;

import java.util.List;

/** The URLs TrackReporter requests when an ad is clicked. */
public class ClickTrack
{
  public List<String> trackUrls;
  public List<String> clickUrls;
  public String bidId;
}
