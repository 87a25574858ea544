/*
 * Carries the details of one failed request: an HTTP status, an error code, a user-facing message,
 * a developer message, a link and the throwable behind it. The six-argument constructor fills
 * every field, and the getters only read them, since there are no setters. Code, message and
 * developer message are also reachable through IREST_ERROR.
 */
package com.cc.rest.error;

import com.cc.rest.client.enumerators.IREST_ERROR;
import com.cc.rest.http.HttpStatus;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Error body exchanged as JSON through the shared mapper; the throwable stays on the side that
 * made it.
 */
public class RestError implements IREST_ERROR {
	private HttpStatus status;
	private String code;
	private String message;
	private String developerMessage;
	private String moreInfoUrl;
	private Throwable throwable;

	// for the mapper
	RestError() {
	}

	public RestError(HttpStatus status, String code, String message,
			String developerMessage, String moreInfoUrl, Throwable throwable) {
		this.status = status;
		this.code = code;
		this.message = message;
		this.developerMessage = developerMessage;
		this.moreInfoUrl = moreInfoUrl;
		this.throwable = throwable;
	}

	public HttpStatus getStatus() {
		return status;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getDeveloperMessage() {
		return developerMessage;
	}

	public String getMoreInfoUrl() {
		return moreInfoUrl;
	}

	/**
	 * Left out of the JSON, so a RestError read back from a response has a null throwable.
	 */
	@JsonIgnore
	public Throwable getThrowable() {
		return throwable;
	}
}
