package com.ixsalin.clinisys.transfert.pharmacie.model;

/**
 * One detail line of a posted transfer: an article's quantity on one expiry date.
 */
public class ArticlePost
{
	private String code;
	private int quantite;
	private long datePeremption;
	private int avoir;
	private int qteARecup;

	public void setCode(String code) {
		this.code = code;
	}

	public void setQuantite(int quantite) {
		this.quantite = quantite;
	}

	public void setDatePeremption(long datePeremption) {
		this.datePeremption = datePeremption;
	}

	public void setAvoir(int avoir) {
		this.avoir = avoir;
	}

	public void setQteARecup(int qteARecup) {
		this.qteARecup = qteARecup;
	}
}
