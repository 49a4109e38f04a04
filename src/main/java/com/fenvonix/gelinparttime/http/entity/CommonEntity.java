/*
 * A generic reply holder: a result flag, message text and a payload of type T.
 */
package com.fenvonix.gelinparttime.http.entity;

import java.io.Serializable;

public class CommonEntity<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a boxed Boolean, so it can be null, and unboxing a null value throws.
	 */
	public Boolean ResultCode;

	public String Message;

	public T Data;

	@Override
	public String toString() {
		return "CommonEntity [ResultCode=" + ResultCode + ", Message="
				+ Message + ", Data=" + Data + "]";
	}

}
