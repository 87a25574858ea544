/*
 * Builds a Link from the URI info and path, then stores a single value under "value".
 */
package com.cc.rest.resource;

import javax.ws.rs.core.UriInfo;

public class SingleValue extends Link {

	private static final long serialVersionUID = 417036382731929685L;

	public SingleValue(UriInfo uriInfo, String path, Object value) {
		super(uriInfo, path);
		put("value", value);
	}
}
