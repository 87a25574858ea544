/*
 * Contract for path segments passed to Requester path and subPath.
 */
package com.cc.rest.client.enumerators;

public interface IREST_PATH {
	public String getPath();
}
