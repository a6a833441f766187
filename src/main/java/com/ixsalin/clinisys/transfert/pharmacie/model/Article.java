/*
 * Plain mutable holder for one stocked article: designation, code, expiry date kept as a string, a
 * perishable flag and a quantity, with a toString listing all five fields.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

public class Article
{
	private String designation;
	private String datePeremption;
	private String code;
	private boolean perissable;
	private double quantite;

	@Override public String toString()
	{
		return "Article{" + "designation='" + designation + '\'' + ", datePeremption='" + datePeremption + '\'' + ", code='" + code + '\'' + ", perissable=" + perissable + ", quantite=" + quantite + '}';
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getDatePeremption() {
		return datePeremption;
	}

	public void setDatePeremption(String datePeremption) {
		this.datePeremption = datePeremption;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getQuantite() {
		return quantite;
	}

	/**
	 * The int argument is widened to the double field, so setQuantite(3) and setQuantite(3.0)
	 * store the same value; Java picks this overload for int arguments.
	 */
	public void setQuantite(int quantite) {
		this.quantite = quantite;
	}

	public boolean isPerissable() {
		return perissable;
	}

	public void setPerissable(boolean perissable) {
		this.perissable = perissable;
	}

	public void setQuantite(double quantite)
	{
		this.quantite = quantite;
	}
}
