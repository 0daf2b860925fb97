/*
 * Holds the name and package name of an app, filled by ApkInfoParser from an ad's apk JSON.
 */
package com.bridetra.alone.ssp.obf;

/** The app an ad downloads. */
public class ApkInfo
{
  public String name;
  public String packageName;
}
