/*
 * Hides the soft keyboard of whichever view holds focus in the activity; when no view has focus,
 * nothing happens.
 */
package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil
{
	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null)
			((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
