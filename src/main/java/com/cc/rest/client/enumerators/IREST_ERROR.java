/*
 * Contract for an error's code, user message and developer message.
 */
package com.cc.rest.client.enumerators;

public interface IREST_ERROR {
	public String getCode();
	public String getMessage();
	public String getDeveloperMessage();
}
