/*
 * Receives which button of AdUtils.showConfirmDialog was pressed; doPositiveClick gets back the
 * activity and flag that were given to the dialog.
 */
package com.bridetra.alone.ssp.obf;

import android.app.Activity;

/** The answer to a confirm dialog of AdUtils.showConfirmDialog. */
public interface DialogClickListener
{
  void doPositiveClick(Activity activity, boolean isNetwork);

  void doNegativeClick();
}
