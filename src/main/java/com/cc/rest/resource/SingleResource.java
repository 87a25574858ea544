/*
 * Builds a Link from the URI info and path, then stores one entity under the "item" key.
 */
package com.cc.rest.resource;

import javax.ws.rs.core.UriInfo;

public class SingleResource  extends Link {
	
	private static final long serialVersionUID = 417036382731929685L;

	public SingleResource(UriInfo uriInfo, String path, Object entity) {
		super(uriInfo, path);
		put("item", entity);
	}
}
