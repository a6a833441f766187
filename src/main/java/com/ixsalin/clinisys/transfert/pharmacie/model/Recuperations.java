/*
 * Groups a depot code, the bons (Quittance) involved and the Recuperation lines, along with the
 * user name and clinic code, in one object. Unlike its elements, the class is not Serializable.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.util.ArrayList;

public class Recuperations
{

	private String codDep;
	/**
	 * Both lists start empty, so callers can add to them without calling a setter. setListNumBon
	 * and setRecuperations replace the reference rather than copying the list.
	 */
	private ArrayList<Quittance> listNumBon = new ArrayList<>();
	private ArrayList<Recuperation> recuperations = new ArrayList<>();

	private String userName;
	private String codCli;

	@Override public String toString()
	{
		return "Recuperations{" + ", codDep='" + codDep + '\'' + ", listNumBon=" + listNumBon + ", recuperations=" + recuperations + ", userName='" + userName + '\'' + ", codCli='" + codCli + '\'' + '}';
	}

	public String getCodDep() {
		return codDep;
	}

	public void setCodDep(String codDep) {
		this.codDep = codDep;
	}

	public ArrayList<Quittance> getListNumBon() {
		return listNumBon;
	}

	public void setListNumBon(ArrayList<Quittance> listNumBon) {
		this.listNumBon = listNumBon;
	}

	public ArrayList<Recuperation> getRecuperations() {
		return recuperations;
	}

	public void setRecuperations(ArrayList<Recuperation> recuperations) {
		this.recuperations = recuperations;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCodCli() {
		return codCli;
	}

	public void setCodCli(String codCli) {
		this.codCli = codCli;
	}
}
