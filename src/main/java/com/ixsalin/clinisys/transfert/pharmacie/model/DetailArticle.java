/*
 * Mutable holder for one article line: code, label and three int quantities (qteCom, qteRestant,
 * quantite), with a toString of every field. The quantities default to 0 and, being primitive, are
 * never null. No setter checks ranges, so negative values are stored as given.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

public class DetailArticle
{
    private String codArt;
    private String desArt;
    private int qteCom;
    private int qteRestant;
    private int quantite;

	@Override public String toString()
	{
		return "DetailArticle{" + "codArt='" + codArt + '\'' + ", desArt='" + desArt + '\'' + ", qteCom=" + qteCom + ", qteRestant=" + qteRestant + ", quantite=" + quantite + '}';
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

    public int getQteCom() {
        return qteCom;
    }

    public void setQteCom(int qteCom) {
        this.qteCom = qteCom;
    }

    public int getQteRestant() {
        return qteRestant;
    }

    public void setQteRestant(int qteRestant) {
        this.qteRestant = qteRestant;
    }

    public int getQuantite() {
        return quantite;
    }

    public void setQuantite(int quantite) {
        this.quantite = quantite;
    }
}
