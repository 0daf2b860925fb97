/*
 * Copies name and packageName out of the apk JSON; optString does not throw on a missing key, but
 * info must not be null.
 */
package com.bridetra.alone.ssp.obf;

import org.json.JSONObject;

public class ApkInfoParser
{
  public static ApkInfo parse(JSONObject info) {
    ApkInfo apkInfo = new ApkInfo();
    apkInfo.name = info.optString("name");
    apkInfo.packageName = info.optString("packageName");
    return apkInfo;
  }
}
