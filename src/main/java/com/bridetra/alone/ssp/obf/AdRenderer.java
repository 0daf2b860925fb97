/*
 * Builds a native ad row inside params.container: a square image, then a title and description
 * column that takes the rest of the width. The row gets id 10284 and the overlay as its click
 * listener, so a tap anywhere on it reaches the overlay. Unless closeType is 1, a close button is
 * anchored to the row's top-right corner and also wired to the overlay.
 */
package com.bridetra.alone.ssp.obf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Lays out a native ad: the image at the left, the title and the description beside it. */
public class AdRenderer
{
  public static void render(Activity activity, AdParams params) {
    LinearLayout adView = new LinearLayout(activity);
    adView.setId(10284);
    adView.setBackgroundColor(Color.WHITE);
    adView.setOnClickListener(params.adView);
    ImageView image = new ImageView(activity);
    image.setImageBitmap(params.bitmap);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // Each side is params.height, e.g. 50 by 50 px in a 200 by 50 ad.
    adView.addView(image, new LinearLayout.LayoutParams(params.height, params.height));
    LinearLayout texts = new LinearLayout(activity);
    texts.setOrientation(LinearLayout.VERTICAL);
    TextView title = new TextView(activity);
    title.setText(params.title);
    title.setTextColor(Color.BLACK);
    texts.addView(title);
    TextView description = new TextView(activity);
    description.setText(params.description);
    description.setTextColor(Color.DKGRAY);
    texts.addView(description);
    // Width 0 with weight 1 gives the texts whatever width the image leaves, e.g. 150 of 200 px.
    adView.addView(texts, new LinearLayout.LayoutParams(0, params.height, 1));
    params.container.addView(adView, new RelativeLayout.LayoutParams(params.width, params.height));
    if (params.closeType != 1) {
      AdDecorator.attach(activity, new CloseButton(activity), params.adView, params.container, 10284);
    }
  }
}
