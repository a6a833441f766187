package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.util.Log;

public class MessageLog
{
	/**
	 * Logs the exception with the class, method and line where it was caught, which the first
	 * element of the given stack trace holds.
	 */
	public static void CatchMessage(StackTraceElement[] where, Exception exception) {
		Log.e(where[0].getClassName(), where[0].getMethodName() + ":" + where[0].getLineNumber() + " " + exception, exception);
	}
}
