/*
 * Serves items over JSON from a static TreeMap that start() refills with two items. start() then
 * points ClientConfigurator's endpoint property at the server's port, so Requester calls from main
 * and from RequesterTest reach it. PATH and PARAM give Requester its path segments and query
 * names. A missing id makes find throw a WebApplicationException carrying a 404 RestError body. On
 * the client side that error surfaces as a CCRestException, as main shows when it reads the
 * deleted item 3.
 */
package com.cc.rest.example;

import com.cc.rest.client.ClientConfigurator;
import com.cc.rest.client.Requester;
import com.cc.rest.client.Requester.ACCEPT_TYPE;
import com.cc.rest.client.enumerators.IPARAM;
import com.cc.rest.client.enumerators.IREST_PATH;
import com.cc.rest.error.CCRestException;
import com.cc.rest.error.RestError;
import com.cc.rest.http.HttpStatus;
import com.cc.rest.jersey.ObjectMapperProvider;
import com.cc.rest.resource.SingleResource;
import com.cc.rest.resource.SingleValue;
import com.sun.jersey.api.container.httpserver.HttpServerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.net.httpserver.HttpServer;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;

/**
 * A small item service on Jersey 1's own HTTP server, and a client calling it through Requester.
 */
public class Example {

	public enum PATH implements IREST_PATH {
		ITEMS("items"), WRAPPED("wrapped"), COUNT("count"), ECHO("echo"), PLAIN("plain"), COPY("copy");
		private final String path;
		private PATH(String path) {
			this.path = path;
		}
		public String getPath() {
			return path;
		}
	}

	/**
	 * The query name is the lowercased constant, so SINCE is sent as "since".
	 */
	public enum PARAM implements IPARAM {
		NAME, SINCE;
		public String getStringValue() {
			return name().toLowerCase();
		}
	}

	/**
	 * Public fields, read and written directly by the JSON mapper on both sides.
	 */
	public static class Item {
		public int id;
		public String name;
		public Date created;
	}

	@Path("items")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public static class ItemResource {
		/**
		 * Static, so every request sees the same map. A TreeMap keeps values in id order, and its
		 * lastKey is the highest id.
		 */
		static final TreeMap<Integer, Item> ITEMS = new TreeMap<Integer, Item>();
		/**
		 * Injected by Jersey for each request; it supplies the base URI for hrefs and the query
		 * parameters for echo.
		 */
		@Context
		UriInfo uriInfo;

		@GET
		public Collection<Item> list() {
			return ITEMS.values();
		}

		@GET @Path("wrapped")
		public Map<String, Object> wrapped() {
			return Collections.<String, Object>singletonMap("items", ITEMS.values());
		}

		@GET @Path("count")
		public SingleValue count() {
			// Wraps the count with the href items/count under the request's base URI.
			return new SingleValue(uriInfo, "items/count", ITEMS.size());
		}

		/** The query parameters that came, and the last path segment under "segment". */
		@GET @Path("echo/{segment}")
		public Map<String, Object> echo(@PathParam("segment") String segment) {
			// Copying into a TreeMap sorts the keys, and each value stays the list of values sent
			// for that name.
			Map<String, Object> echo = new TreeMap<String, Object>(uriInfo.getQueryParameters());
			echo.put("segment", segment);
			return echo;
		}

		@GET @Path("{id}")
		public SingleResource one(@PathParam("id") int id) {
			return new SingleResource(uriInfo, "items/" + id, find(id));
		}

		@GET @Path("plain/{id}")
		public Item plain(@PathParam("id") int id) {
			return find(id);
		}

		@POST
		public Response create(Item item) {
			// An existing id is overwritten, and the stored item is echoed with 201.
			ITEMS.put(item.id, item);
			return Response.status(HttpStatus.CREATED.value()).entity(item).build();
		}

		@POST @Path("copy/{id}")
		public Response copy(@PathParam("id") int id) {
			Item copy = new Item();
			// For example, with items 1 to 3 the copy gets id 4. Only the name is copied, so
			// created stays null.
			copy.id = ITEMS.lastKey() + 1;
			copy.name = find(id).name;
			return create(copy);
		}

		@PUT @Path("{id}")
		public Item update(@PathParam("id") int id, Item item) {
			// Looks the id up first, so a missing id answers 404 instead of inserting. The item is
			// stored under the path id.
			find(id);
			ITEMS.put(id, item);
			return item;
		}

		/** Answers 204 No Content. */
		@DELETE @Path("{id}")
		public void delete(@PathParam("id") int id) {
			ITEMS.remove(find(id).id);
		}

		private Item find(int id) {
			Item item = ITEMS.get(id);
			if (item == null) {
				// Has no link (an empty string) and no throwable; the code and message are what
				// RequesterTest checks.
				RestError error = new RestError(HttpStatus.NOT_FOUND, "itemNotFound", "No item " + id,
						"No item under id " + id, "", null);
				// Jersey sends the built response as it stands. The JSON type lets the Jackson
				// provider write the RestError as the body.
				throw new WebApplicationException(Response.status(HttpStatus.NOT_FOUND.value())
						.entity(error).type(MediaType.APPLICATION_JSON).build());
			}
			return item;
		}
	}

	/**
	 * Starts the server on a free loopback port with two items, and points the client at it.
	 */
	public static HttpServer start() throws Exception {
		// Clearing first means every start begins from the same two items.
		ItemResource.ITEMS.clear();
		for (int id = 1; id <= 2; id++) {
			Item item = new Item();
			item.id = id;
			// Item 2 gets an empty name, and that field is missing when item 2 is served as a
			// SingleResource.
			item.name = id == 1 ? "first" : "";
			// 86400000 ms is one day, so item 1 dates from 1970-01-02 and item 2 from 1970-01-03,
			// in UTC.
			item.created = new Date(id * 86400000L);
			ItemResource.ITEMS.put(id, item);
		}
		// Port 0 lets the system pick a free port. ObjectMapperProvider is registered beside
		// JacksonJsonProvider to supply the mapper.
		HttpServer server = HttpServerFactory.create("http://localhost:0/", new DefaultResourceConfig(
				ItemResource.class, ObjectMapperProvider.class, JacksonJsonProvider.class));
		server.start();
		// Set after start(), because only then is the chosen port known.
		System.setProperty(ClientConfigurator.ENDPOINT_PROPERTY,
				"http://localhost:" + server.getAddress().getPort() + "/");
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start();
		try {
			System.out.println("request built: " + Requester.request().path(PATH.ITEMS).subPath(PATH.ECHO)
					.pathParam(null).queryParam(PARAM.SINCE, new Date(0)).queryParam(PARAM.NAME, "")
					.get(ACCEPT_TYPE.JSON).getResponseObject(Map.class));
			Item one = Requester.request().path(PATH.ITEMS).pathParam(1).get(ACCEPT_TYPE.JSON)
					.getResponseObject(Item.class, true);
			System.out.println("one item: " + one.id + " " + one.name + " " + one.created);
			System.out.println("list: " + Requester.request().path(PATH.ITEMS).subPath(PATH.WRAPPED)
					.get(ACCEPT_TYPE.JSON).getResponseList(Item.class, true).size() + " items");
			Item made = new Item();
			made.id = 3;
			made.name = "third";
			made.created = new Date(0);
			System.out.println("post, prettyPrint:");
			Requester.request().path(PATH.ITEMS).post(made).prettyPrint();
			made.name = "renamed";
			System.out.println("put: " + Requester.request().path(PATH.ITEMS).pathParam(3).put(made)
					.getResponseObject(Item.class).name);
			System.out.println("copied: " + Requester.request().path(PATH.ITEMS).subPath(PATH.COPY)
					.pathParam(3).post().getResponseObject(Item.class).id);
			System.out.println("deleted, body: " + Requester.request().path(PATH.ITEMS).pathParam(3).delete()
					.getResponseObject(Item.class));
			// Item 3 was deleted just above, so this read ends in a 404 CCRestException.
			try {
				Requester.request().path(PATH.ITEMS).pathParam(3).get(ACCEPT_TYPE.JSON)
						.getResponseObject(Item.class, true);
			} catch (CCRestException e) {
				RestError error = e.getRestError();
				System.out.println("error: " + error.getStatus() + " " + error.getCode() + " " + error.getMessage());
			}
			System.out.println("a SingleValue, printEverything:");
			Requester.request().path(PATH.ITEMS).subPath(PATH.COUNT).get(ACCEPT_TYPE.JSON).printEverything();
			System.out.println("date read: " + ObjectMapperProvider.objectMapper.readValue("\"2020-02-03\"", Date.class));
		} finally {
			server.stop(0);
		}
	}
}
