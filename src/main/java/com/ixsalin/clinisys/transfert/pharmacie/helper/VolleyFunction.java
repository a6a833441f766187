/*
 * Turns a failed Volley request into a French alert shown through Alerte, and reports whether the
 * error was handled. onErrorMessage picks a message from the error's subclass. For a 409 server
 * error it takes the text from the JSON body through getResponseBodyFromVolleyError. For a 401 or
 * 403 auth failure it uses getAuthentificationMessage, and then tokenFailed deletes the stored
 * user for the clinic and sends the user back to LoginActivity.
 */
package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixsalin.clinisys.transfert.pharmacie.activity.LoginActivity;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;

public class VolleyFunction
{
	/**
	 * Returns true once an alert has been shown. Returns false for an error type that no branch
	 * matches, or when building the message throws (for example a malformed 409 body), so the
	 * caller can fall back to its own handling. The instanceof tests run in order, so an error
	 * matched by an earlier branch never reaches a later one.
	 */
	public static Boolean onErrorMessage(Activity activity, Context context, VolleyError error, Clinique clinique, UserDAO userDAO) {
		try
		{
			if (error instanceof NetworkError) {
				Alerte.getAlerte(activity, false, "Veuillez vérifier votre connexion !");
			}
			else if (error instanceof ServerError)
			{
				// Only a 409 carries a server-written message that gets shown; any other status
				// gets the generic "server not responding" text.
				if (error.networkResponse.statusCode == 409) {
					Alerte.getAlerte(activity, false, VolleyFunction.getResponseBodyFromVolleyError(error));
				}
				else
				{
					Alerte.getAlerte(activity, false, "Le serveur ne répond pas. Veuillez réessayer !!");
				}
			}
			else if (error instanceof AuthFailureError)
			{
				if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
					Alerte.getAlerte(activity, false, VolleyFunction.getAuthentificationMessage(error.networkResponse.statusCode));
					// Called after the alert so the message is issued before tokenFailed finishes
					// this activity.
					VolleyFunction.tokenFailed(activity, context, clinique, userDAO);
				}
				else {
					Alerte.getAlerte(activity, false, "Veuillez vérifier votre connexion !");
				}
			}
			else if (error instanceof ParseError)
			{
				Alerte.getAlerte(activity, false, "Veuillez réessayer !!");
			}
			else if (error instanceof NoConnectionError)
			{
				Alerte.getAlerte(activity, false, "Veuillez vérifier votre connexion !");
			}
			else if (error instanceof TimeoutError)
			{
				Alerte.getAlerte(activity, false, "Délai de connection dépassé! " + "Vérifiez votre connexion Internet.");
			}
			else {
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Order matters: the login screen is started first, carrying the clinic as the "Clinique"
	 * extra, then the stored user for that clinic code is deleted, and only then is the current
	 * activity finished. An exception at any step is printed and the remaining steps are skipped.
	 */
	public static  void tokenFailed(Activity activity, Context context, Clinique clinique, UserDAO userDAO) {
		try {
			Intent intent = new Intent(context, LoginActivity.class);
			// NEW_TASK lets startActivity work even when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("Clinique", clinique);
			context.startActivity(intent);
			userDAO.deleteUserByCodeCli(clinique.getCodCli());
			activity.finish();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the body bytes as UTF-8, maps them to ResponseBody with Gson and returns its
	 * description with the first letter upper-cased by StringUtils.capitalize. With no body it
	 * returns "Erreur !". Malformed JSON is not caught here and propagates to the caller.
	 */
	public static String getResponseBodyFromVolleyError(VolleyError error) {
		Gson gson = new Gson();
		try {
			NetworkResponse errorResponse = error.networkResponse;
			if (errorResponse.data != null)
			{
				String errorString = new String(errorResponse.data, "UTF-8");
				return StringUtils.capitalize(gson.fromJson(errorString, ResponseBody.class).getDescription());
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "Erreur !";
		}
		return "Erreur !";
	}

	/**
	 * Maps 403 and 401 to their own messages; any other code keeps the default "Erreur !".
	 */
	public static String getAuthentificationMessage(int statusCode)
	{
		String errorMessage = "Erreur !";
		try
		{
			switch (statusCode)
			{
			case 403:
				errorMessage = "Vous n'avez pas l'autorisation !";
				break;
			case 401:
				errorMessage = "Accès refusé !";
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorMessage;
	}
}
