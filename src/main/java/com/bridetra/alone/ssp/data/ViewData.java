/*
 * Carries one ad from the host to the overlay: its creative, texts, tracking URL lists and click
 * behaviour. The getters and setters store references and check nothing, so lists stay shared with
 * the caller and unset fields stay null or 0.
 */
package com.bridetra.alone.ssp.data;

import java.util.List;

import org.json.JSONObject;

/** The ad as the host hands it in: btype 1 image, 2 GIF, 3 native, 4 web page by URL, 5 HTML, 6 nothing to show. */
public class ViewData
{
  /**
   * Returned in TimeOutListener.onSuccess and sent as bidId in AdStatManager reports, as the tests
   * show.
   */
  private String bidId;
  /**
   * The landing URL, which the tests expect click types 1 and 32 to open.
   */
  private String jumpAction;
  /**
   * Picks the click action; the tests change it after loading and drive 1, 2, 8, 32 and 64 through
   * the same view.
   */
  private int clickThrut;
  private String des;
  /**
   * The source ApkInfoParser reads name and packageName from.
   */
  private JSONObject apk;
  /**
   * The tests expect clkTrack and curls to be requested on a click, and impTrack and nurls when
   * the ad shows.
   */
  private List<String> clkTrack;
  private List<String> curls;
  private List<String> impTrack;
  private List<String> nurls;
  private int btype;
  /**
   * Loaded as page data for btype 5; btype 4 loads resUrl as a URL instead.
   */
  private String htmlCode;
  private String resUrl;
  /**
   * In the splash test, showTime 2 with close 2 lets the splash close itself within 4 seconds.
   */
  private int showTime;
  private int close;
  private String title;

  public String getBidId() {
    return bidId;
  }

  public void setBidId(String bidId) {
    this.bidId = bidId;
  }

  public String getJumpAction() {
    return jumpAction;
  }

  public void setJumpAction(String jumpAction) {
    this.jumpAction = jumpAction;
  }

  public int getClickThrut() {
    return clickThrut;
  }

  public void setClickThrut(int clickThrut) {
    this.clickThrut = clickThrut;
  }

  public String getDes() {
    return des;
  }

  public void setDes(String des) {
    this.des = des;
  }

  public JSONObject getApk() {
    return apk;
  }

  public void setApk(JSONObject apk) {
    this.apk = apk;
  }

  public List<String> getClkTrack() {
    return clkTrack;
  }

  public void setClkTrack(List<String> clkTrack) {
    this.clkTrack = clkTrack;
  }

  public List<String> getCurls() {
    return curls;
  }

  public void setCurls(List<String> curls) {
    this.curls = curls;
  }

  public List<String> getImpTrack() {
    return impTrack;
  }

  public void setImpTrack(List<String> impTrack) {
    this.impTrack = impTrack;
  }

  public List<String> getNurls() {
    return nurls;
  }

  public void setNurls(List<String> nurls) {
    this.nurls = nurls;
  }

  public int getBtype() {
    return btype;
  }

  public void setBtype(int btype) {
    this.btype = btype;
  }

  public String getHtmlCode() {
    return htmlCode;
  }

  public void setHtmlCode(String htmlCode) {
    this.htmlCode = htmlCode;
  }

  public String getResUrl() {
    return resUrl;
  }

  public void setResUrl(String resUrl) {
    this.resUrl = resUrl;
  }

  public int getShowTime() {
    return showTime;
  }

  public void setShowTime(int showTime) {
    this.showTime = showTime;
  }

  public int getClose() {
    return close;
  }

  public void setClose(int close) {
    this.close = close;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
