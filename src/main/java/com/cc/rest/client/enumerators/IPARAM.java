/*
 * Contract for query-parameter keys used by Requester.queryParam.
 */
package com.cc.rest.client.enumerators;

public interface IPARAM {
	public String getStringValue();
}
