package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;

/**
 * A new transfer as the server proposes it: its number, its date and its period (du to au), all
 * dates in epoch milliseconds.
 */
public class InitAjout implements Serializable
{
	private String numbon;
	private Long date;
	private Long du;
	private Long au;

	public String getNumbon() {
		return numbon;
	}

	public Long getDate() {
		return date;
	}

	public Long getDu() {
		return du;
	}

	public void setDu(Long du) {
		this.du = du;
	}

	public Long getAu() {
		return au;
	}

	public void setAu(Long au) {
		this.au = au;
	}
}
