/*
 * Holds one search text value behind a getter and a setter.
 */
package com.fenvonix.gelinparttime.http.entity;

public class SeekEntity {
	private String ss_leirong;

	public SeekEntity() {
		
	}

	public String getSs_leirong() {
		return ss_leirong;
	}

	public void setSs_leirong(String ss_leirong) {
		this.ss_leirong = ss_leirong;
	}
}
