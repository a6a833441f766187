/*
 * Turns an HTML string into styled text for a TextView.
 */
package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.text.Html;
import android.text.Spanned;

public class OtherFunction
{
	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html);
	}
}
