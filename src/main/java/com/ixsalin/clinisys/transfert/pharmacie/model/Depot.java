/*
 * Serializable holder for a depot's code and label plus two Boolean flags, so instances can go
 * through Java serialization.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;

public class Depot implements Serializable
{
	/**
	 * Fields start as "" and false, so getters return non-null until a setter is given null.
	 */
	private String codDep = "";
	private String desDep = "";
	private Boolean ouvrenouvex = false;
	private Boolean stup = false;

	@Override public String toString()
	{
		return "Depot{" + "codDep='" + codDep + '\'' + ", desDep='" + desDep + '\'' + ", ouvrenouvex=" + ouvrenouvex + ", stup=" + stup + '}';
	}

	public String getCodDep() {
		return codDep;
	}

	public void setCodDep(String codDep) {
		this.codDep = codDep;
	}

	public String getDesDep() {
		return desDep;
	}

	public void setDesDep(String desDep) {
		this.desDep = desDep;
	}

	public Boolean getOuvrenouvex() {
		return ouvrenouvex;
	}

	public void setOuvrenouvex(Boolean ouvrenouvex) {
		this.ouvrenouvex = ouvrenouvex;
	}

	public Boolean getStup() {
		return stup;
	}

	public void setStup(Boolean stup) {
		this.stup = stup;
	}
}
