package com.cc.rest.client;

import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

/**
 * Settings of the shared client; the endpoint is the system property cc.rest.endpoint.
 */
public class ClientConfigurator {
	public static final String ENDPOINT_PROPERTY = "cc.rest.endpoint";

	public static ClientConfig getClientConfig() {
		return new DefaultClientConfig();
	}

	public static String getTargetEndpoint() {
		// Read on every call. Without the property, the client targets port 8080 on the local
		// host.
		return System.getProperty(ENDPOINT_PROPERTY, "http://localhost:8080/");
	}
}
