package com.cc.rest.error;

/**
 * Thrown with the RestError that a request ended in.
 */
public class CCRestException extends Exception {

	private static final long serialVersionUID = 1L;

	private final RestError restError;

	public CCRestException(RestError restError) {
		// restError must not be null, because its message becomes this exception's message.
		super(restError.getMessage());
		this.restError = restError;
	}

	public RestError getRestError() {
		return restError;
	}
}
