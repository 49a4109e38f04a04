/*
 * Serializable key/value pair for request parameters, with a two-argument constructor and an empty
 * one that leaves both fields null.
 */
package com.fenvonix.gelinparttime.http;

import java.io.Serializable;

public class ReqParameter implements Serializable {

	private static final long serialVersionUID = -4096498139651703818L;
	
	public String Key;
	public String Value;
	
	public ReqParameter(String key, String value) {
		Key = key;
		Value = value;
	}

	public ReqParameter() {
		
	}
}
