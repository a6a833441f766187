package com.ixsalin.clinisys.transfert.pharmacie.model;

/**
 * The user logged in to a clinic, as stored in table user. token goes with every request.
 */
public class User
{
	private String userName;
	private String codeCli;
	private String active;
	private String token;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCodeCli() {
		return codeCli;
	}

	public void setCodeCli(String codeCli) {
		this.codeCli = codeCli;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
