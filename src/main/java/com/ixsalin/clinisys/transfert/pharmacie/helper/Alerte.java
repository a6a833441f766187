/*
 * Static feedback helpers that keep no state: a one-button dialog, the device's default
 * notification sound, and a vibration of a given number of milliseconds.
 */
package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.afollestad.materialdialogs.MaterialDialog;

public class Alerte
{
	/**
	 * Shows the message in a dialog titled as a success or an error.
	 */
	public static void getAlerte(Activity activity, boolean success, String message) {
		// The dialog needs an Activity for its window; the title is either "Succès" or "Erreur",
		// which the tests' Helper.alert waits for.
		new MaterialDialog.Builder(activity)
				.title(success ? "Succès" : "Erreur")
				.content(message)
				.positiveText("OK")
				.show();
	}

	public static void playSoundNotification(Context context) {
		Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// getRingtone returns null when no sound can be resolved, and in that case nothing plays.
		if (ringtone != null)
			ringtone.play();
	}

	public static void vibrate(Context context, int ms) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
	}
}
