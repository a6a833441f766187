/*
 * Serializable record of one bon: depot code and label, date, amount, bon and dossier numbers,
 * patient, ordered quantity, who entered it and where from, and a satisfied flag. It is the
 * element type of the listNumBon list in Recuperations.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;

public class Quittance implements Serializable
{
	private String coddep;
	/**
	 * Boxed Long that stays null until set, so unboxing getDateBon() into a long before it is
	 * assigned throws NullPointerException.
	 */
	private Long dateBon;
	private String desDep;
	/**
	 * Primitive float, so the amount defaults to 0 and keeps float precision.
	 */
	private float mntbon;
	private String numBon;
	private String numDoss;
	private String patien;
	/**
	 * Boxed like dateBon, so it is null rather than 0 when unset.
	 */
	private Long qteCom;
	private String saisieAPartir;
	private String saisiePar;
	/**
	 * The only field with an initializer; the other object fields start as null.
	 */
	private Boolean satisfait = false;

	@Override public String toString()
	{
		return "Quittance{" + "coddep='" + coddep + '\'' + ", dateBon=" + dateBon + ", desDep='" + desDep + '\'' + ", mntbon=" + mntbon + ", numBon='" + numBon + '\'' + ", numDoss='" + numDoss + '\'' + ", patien='" + patien + '\'' + ", qteCom=" + qteCom + ", saisieAPartir='" + saisieAPartir + '\'' + ", saisiePar='" + saisiePar + '\'' + ", satisfait=" + satisfait + '}';
	}

	public Boolean getSatisfait() {
		return satisfait;
	}

	public void setSatisfait(Boolean satisfait) {
		this.satisfait = satisfait;
	}

	public String getCoddep() {
		return coddep;
	}

	public void setCoddep(String coddep) {
		this.coddep = coddep;
	}

	public Long getDateBon() {
		return dateBon;
	}

	public void setDateBon(Long dateBon) {
		this.dateBon = dateBon;
	}

	public String getDesDep() {
		return desDep;
	}

	public void setDesDep(String desDep) {
		this.desDep = desDep;
	}

	public float getMntbon() {
		return mntbon;
	}

	public void setMntbon(float mntbon) {
		this.mntbon = mntbon;
	}

	public String getNumBon() {
		return numBon;
	}

	public void setNumBon(String numBon) {
		this.numBon = numBon;
	}

	public String getNumDoss() {
		return numDoss;
	}

	public void setNumDoss(String numDoss) {
		this.numDoss = numDoss;
	}

	public String getPatien() {
		return patien;
	}

	public void setPatien(String patien) {
		this.patien = patien;
	}

	public Long getQteCom() {
		return qteCom;
	}

	public void setQteCom(Long qteCom) {
		this.qteCom = qteCom;
	}

	public String getSaisieAPartir() {
		return saisieAPartir;
	}

	public void setSaisieAPartir(String saisieAPartir) {
		this.saisieAPartir = saisieAPartir;
	}

	public String getSaisiePar() {
		return saisiePar;
	}

	public void setSaisiePar(String saisiePar) {
		this.saisiePar = saisiePar;
	}
}
