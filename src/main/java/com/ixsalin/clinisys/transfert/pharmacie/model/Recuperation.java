/*
 * Serializable line describing an article to recover: code, previous code (ansCodArt), label,
 * price, quantities, an avoir count, perishability and an expiry kept as a long. The details list
 * holds further Recuperation objects, so one instance can act as a parent grouping child lines of
 * the same shape.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Recuperation implements Serializable
{

    /**
     * codArt and ansCodArt start as "", while desArt and perissable start as null.
     */
    private String codArt = "";
    private String ansCodArt = "";
    private String desArt;
    private double prix;
    private int qte;
    private int qteARecup;
    private int qteDispARecup;
    private int avoir;
    private Boolean perissable;
    /**
     * Primitive long, so an unset expiry reads as 0 rather than null.
     */
    private long datePeremption;

    /**
     * Starts empty, so getDetails() never returns null unless setDetails(null) is called.
     */
    private ArrayList<Recuperation> details = new ArrayList<>();

	@Override public String toString()
	{
		// details is printed through each child's own toString, so the output nests one level per
		// level of details.
		return "Recuperation{" + "codArt='" + codArt + '\'' +"ansCodArt='" +ansCodArt+'\''+ ", desArt='" + desArt + '\'' + ", prix=" + prix + ", qte=" + qte + ", qteARecup=" + qteARecup + ", qteDispARecup=" + qteDispARecup + ", avoir=" + avoir + ", perissable=" + perissable + ", datePeremption=" + datePeremption + ", details=" + details + '}';
	}

	public String getAnsCodArt() {
		return ansCodArt;
	}

	public void setAnsCodArt(String ansCodArt) {
		this.ansCodArt = ansCodArt;
	}

	public long getDatePeremption() {
		return datePeremption;
	}

	public void setDatePeremption(long datePeremption) {
		this.datePeremption = datePeremption;
	}

	public ArrayList<Recuperation> getDetails() {
        return details;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getDetails().
     */
    public void setDetails(ArrayList<Recuperation> details) {
        this.details = details;
    }

    public String getCodArt() {
        return codArt;
    }

    public void setCodArt(String codArt) {
        this.codArt = codArt;
    }

    public String getDesArt() {
        return desArt;
    }

    public void setDesArt(String desArt) {
        this.desArt = desArt;
    }

    public double getPrix() {
        return prix;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public int getQte() {
        return qte;
    }

    public void setQte(int qte) {
        this.qte = qte;
    }

    public int getQteARecup() {
        return qteARecup;
    }

    public void setQteARecup(int qteARecup) {
        this.qteARecup = qteARecup;
    }

    public int getQteDispARecup() {
        return qteDispARecup;
    }

    public void setQteDispARecup(int qteDispARecup) {
        this.qteDispARecup = qteDispARecup;
    }

    public int getAvoir() {
        return avoir;
    }

    public void setAvoir(int avoir) {
        this.avoir = avoir;
    }

    /**
     * Boxed Boolean with no initializer, so it is null until set, and using it directly in an if
     * condition throws NullPointerException.
     */
    public Boolean getPerissable() {
        return perissable;
    }

    public void setPerissable(Boolean perissable) {
        this.perissable = perissable;
    }
}
