package com.cc.rest.resource;

import java.util.LinkedHashMap;

import javax.ws.rs.core.UriInfo;

/**
 * Response body whose "href" is the absolute URL of the path under the request's base URI.
 */
public class Link extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = -2383924465400766475L;

	public Link(UriInfo uriInfo, String path) {
		put("href", uriInfo.getBaseUriBuilder().path(path).build().toString());
	}
}
