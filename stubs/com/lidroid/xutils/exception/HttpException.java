/*
 * Small replacement of xUtils 2 (com.lidroid.xutils), written for this app from its callers.
 */
package com.lidroid.xutils.exception;

/**
 * A failed request: a non-2xx answer (exceptionCode is the HTTP status) or an I/O error (code 0).
 */
public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
