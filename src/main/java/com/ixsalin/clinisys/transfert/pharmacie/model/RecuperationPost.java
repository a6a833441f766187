package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.util.ArrayList;

/**
 * The transfer posted to the server: its number, date and period, the destination depot, the
 * numbers of the quittances it serves and its article lines. Both lists start empty.
 */
public class RecuperationPost
{
	private String numTransfert;
	private Long date;
	private Long du;
	private Long au;
	private String codDep;
	private ArrayList<String> listNumbon = new ArrayList<>();
	private ArrayList<ArticlePost> articles = new ArrayList<>();

	public void setNumTransfert(String numTransfert) {
		this.numTransfert = numTransfert;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public void setDu(Long du) {
		this.du = du;
	}

	public void setAu(Long au) {
		this.au = au;
	}

	public void setCodDep(String codDep) {
		this.codDep = codDep;
	}

	public ArrayList<String> getListNumbon() {
		return listNumbon;
	}

	public ArrayList<ArticlePost> getArticles() {
		return articles;
	}
}
