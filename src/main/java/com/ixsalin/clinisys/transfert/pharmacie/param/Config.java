package com.ixsalin.clinisys.transfert.pharmacie.param;

public class Config {
	
	public static String SERVEUR_CSYS_CORE= "http://203.0.113.10:8000/dmi-core/DossierSoinWSService?wsdl";
	/**
	 * The depot that the article lookups ask about.
	 */
	public static String codeDepot="99"; 
	public static final Boolean IS_DEBUGGING = true;

	public static String MODULE = "Transfert_Pharmacie";
	
	public static int TempsActuSecondePrem=60;
	public static int TempsActuSeconde=60;

	/**
	 * The clinic the login screen uses when none is handed to it; its server defaults to this
	 * machine.
	 */
	public static String CODE_CLINIQUE = "CLI01";
	public static String NOM_CLINIQUE = "Clinique";
	public static String URL_CLINIQUE = "http://127.0.0.1:8080";

}
