/*
 * A TextView drawn as the close button: a white 16 sp cross centred on black at alpha 0x80, which
 * is about half transparent.
 */
package com.bridetra.alone.ssp.obf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A white "×" on a dark square, readable on any creative. */
public class CloseButton extends TextView
{
  public CloseButton(Context context) {
    super(context);
    setText("×");
    setTextSize(16);
    setTextColor(Color.WHITE);
    setBackgroundColor(0x80000000);
    setGravity(Gravity.CENTER);
  }
}
