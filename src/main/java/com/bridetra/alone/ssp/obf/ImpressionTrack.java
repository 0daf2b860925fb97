/*
 * Input to TrackReporter.sendImpression, which requests every trackUrls entry and then every
 * noticeUrls entry, skipping null lists.
 */
package com.bridetra.alone.ssp.obf;

import java.util.List;

/** The URLs TrackReporter requests when an ad is shown. */
public class ImpressionTrack
{
  public List<String> trackUrls;
  public List<String> noticeUrls;
  public String bidId;
}
