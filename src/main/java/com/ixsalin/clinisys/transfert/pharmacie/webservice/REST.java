/*
 * Holds the relative paths of the transfer API as static strings; paths ending in "?" or "/" are
 * prefixes that expect a query string or an identifier to be appended.
 */
package com.ixsalin.clinisys.transfert.pharmacie.webservice;

import com.ixsalin.clinisys.transfert.pharmacie.param.Config;

public class REST {
	
	/**
	 * Built once when the class initializes, so a later change to Config.codeDepot does not reach
	 * it; with the default "99" it reads "/transfert/api/articles?codeDepot=99".
	 */
	public static String ARTICLES = "/transfert/api/articles?codeDepot=" + Config.codeDepot;
	public static String DEPOT = "/transfert/api/Depot";
	public static String INITAJOUT = "/transfert/api/InitAjout";
	public static String TRANSFERT = "/transfert/api/transfert";
	public static String LISTEQUITTANCE = "/transfert/api/listeQuittance?";
	public static String DETAILQUITTANCE = "/transfert/api/detailQuittance/";
	public static String ARTICLE = "/transfert/api/articles/";
	public static String LISTRECUP = "/transfert/api/listRecup?";
	public static String LOGIN = "/transfert/login?";
	public static String DATE = "/transfert/api/date";
	public static String LAST_DATE_INVENTAIRE = "/transfert/api/last-inventory-date";


	
}
