/*
 * Says where an ad is placed, as plain fields that start at 0; the tests set state and type to the
 * same value and expect state 3 to fail.
 */
package com.bridetra.alone.ssp.entity;

/** Where an ad shows: state and type 0 banner, 1 interstitial, 2 splash; postion 2 picks the other banner reports. */
public class ViewEntity
{
  private int state;
  private int type;
  private int postion;

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getPostion() {
    return postion;
  }

  public void setPostion(int postion) {
    this.postion = postion;
  }
}
