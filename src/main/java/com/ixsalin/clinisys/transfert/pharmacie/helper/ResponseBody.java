package com.ixsalin.clinisys.transfert.pharmacie.helper;

/**
 * The server's error body: {"description": "..."}.
 */
public class ResponseBody
{
	private String description;

	public String getDescription() {
		return description;
	}
}
