/*
 * Each test builds a call with Requester.request(), chaining path, subPath, pathParam and
 * queryParam before get, post, put or delete. It then checks what the item service in Example
 * answers. The server is started before all tests and stopped after them, and every test shares
 * its static item map. sendsWithAndWithoutBody deletes the items 3 and 4 it makes, so the count
 * stays 2 whatever order the tests run in.
 */
package com.cc.rest.client;

import static com.cc.rest.client.Requester.request;
import static com.cc.rest.client.Requester.ACCEPT_TYPE.JSON;
import static com.cc.rest.example.Example.PATH.*;
import static org.junit.Assert.*;

import com.cc.rest.error.CCRestException;
import com.cc.rest.error.RestError;
import com.cc.rest.example.Example;
import com.cc.rest.example.Example.Item;
import com.cc.rest.example.Example.PARAM;
import com.cc.rest.http.HttpStatus;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requester against the example's server, started once: Requester keeps its first endpoint.
 */
public class RequesterTest {
	private static HttpServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = Example.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void buildsPathAndQueryWithDatesInMapperFormatLeavingOutEmptyValues() throws Exception {
		// The echo resource returns the query parameters it received, each as a list, plus the
		// last segment, with keys sorted. new Date(0) arrives as 1970-01-01T00:00:00Z, and neither
		// NAME value, the empty one or the null one, reaches the server, so no "name" key appears.
		Map<?, ?> echo = request().path(ITEMS).subPath(ECHO).pathParam(null).queryParam(PARAM.SINCE, new Date(0))
				.queryParam(PARAM.NAME, "").queryParam(PARAM.NAME, null).get(JSON).getResponseObject(Map.class);
		assertEquals("{segment=null, since=[1970-01-01T00:00:00Z]}", echo.toString());
	}

	@Test
	public void getsOneObjectPlainOrOutOfItem() throws Exception {
		// Without a flag, and with false, the body is read as the object itself; with true, it is
		// read out of the "item" entry that SingleResource adds.
		assertEquals("first", request().path(ITEMS).subPath(PLAIN).pathParam(1).get(JSON)
				.getResponseObject(Item.class).name);
		assertEquals("first", request().path(ITEMS).subPath(PLAIN).pathParam(1).get(JSON)
				.getResponseObject(Item.class, false).name);
		// Item 1 was created at 1 × 86400000 ms, one day after the epoch.
		assertEquals(new Date(86400000L), request().path(ITEMS).pathParam(1).get(JSON)
				.getResponseObject(Item.class, true).created);
	}

	@Test
	public void getsListPlainOrOutOfItemsButNoListAsObject() throws Exception {
		assertEquals(2, request().path(ITEMS).get(JSON).getResponseList(Item.class).size());
		assertEquals(2, request().path(ITEMS).get(JSON).getResponseList(Item.class, false).size());
		// With true, the list is read out of the "items" entry that the wrapped resource returns.
		assertEquals("first", request().path(ITEMS).subPath(WRAPPED).get(JSON)
				.getResponseList(Item.class, true).get(0).name);
		try {
			// Asking for a List as a single object is refused with a CCRestException whose code is
			// noListAllowed.
			request().path(ITEMS).get(JSON).getResponseObject(List.class);
			fail();
		} catch (CCRestException e) {
			assertEquals("noListAllowed", e.getRestError().getCode());
		}
	}

	@Test
	public void sendsWithAndWithoutBody() throws Exception {
		Item item = new Item();
		item.id = 3;
		item.name = "third";
		item.created = new Date(0);
		// POST answers 201 with the stored item, so the created date comes back unchanged.
		assertEquals(new Date(0), request().path(ITEMS).post(item).getResponseObject(Item.class).created);
		item.name = "renamed";
		assertEquals("renamed", request().path(ITEMS).pathParam(3).put(item).getResponseObject(Item.class).name);
		// The copy takes one past the highest id: items 1 to 3 exist, so it gets 4.
		assertEquals(4, request().path(ITEMS).subPath(COPY).pathParam(3).post().getResponseObject(Item.class).id);
		// DELETE answers 204 with no body, so both the object read and the list read give null.
		assertNull(request().path(ITEMS).pathParam(3).delete().getResponseObject(Item.class));
		assertNull(request().path(ITEMS).pathParam(4).delete().getResponseList(Item.class));
	}

	@Test
	public void errorStatusThrowsTheServersRestError() throws Exception {
		final Item item = new Item();
		// Id 9 never exists. The exception comes from put, delete and post themselves, before any
		// response is read.
		assertNotFound(() -> request().path(ITEMS).pathParam(9).put(item));
		assertNotFound(() -> request().path(ITEMS).pathParam(9).delete());
		assertNotFound(() -> request().path(ITEMS).subPath(COPY).pathParam(9).post());
		assertNotFound(() -> request().path(ITEMS).subPath(PLAIN).pathParam(9).get(JSON).getResponseObject(Item.class));
		assertNotFound(() -> request().path(ITEMS).pathParam(9).get(JSON).getResponseObject(Item.class, true));
		assertNotFound(() -> request().path(ITEMS).pathParam(9).get(JSON).getResponseList(Item.class));
		assertNotFound(() -> request().path(ITEMS).pathParam(9).get(JSON).getResponseList(Item.class, true));
	}

	private static void assertNotFound(Callable<?> call) throws Exception {
		try {
			call.call();
			fail();
		} catch (CCRestException e) {
			RestError error = e.getRestError();
			assertEquals(HttpStatus.NOT_FOUND, error.getStatus());
			assertEquals("itemNotFound", error.getCode());
			// The exception's message is the RestError's message, because CCRestException passes
			// it to its superclass.
			assertEquals("No item 9", e.getMessage());
		}
	}

	@Test
	public void printsTheBody() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured in a buffer; the finally block restores System.out so later output is
		// not lost.
		System.setOut(new PrintStream(printed, true));
		try {
			request().path(ITEMS).subPath(COUNT).get(JSON).prettyPrint();
			request().path(ITEMS).subPath(COUNT).get(JSON).printEverything();
		} finally {
			System.setOut(out);
		}
		// Each print shows the count body once, so the text splits into 3 pieces, which means 2
		// occurrences.
		assertEquals(2, printed.toString().split("\"value\" : 2").length - 1);
	}

	@Test
	public void singleResourceAndValueCarryHrefAndLeaveOutEmptyFields() throws Exception {
		String base = ClientConfigurator.getTargetEndpoint();
		// Item 2 has an empty name, and it is missing from the output. created is 2 × 86400000 ms,
		// which is 1970-01-03.
		assertEquals("{href=" + base + "items/2, item={id=2, created=1970-01-03T00:00:00Z}}",
				request().path(ITEMS).pathParam(2).get(JSON).getResponseObject(Map.class).toString());
		assertEquals("{href=" + base + "items/count, value=2}",
				request().path(ITEMS).subPath(COUNT).get(JSON).getResponseObject(Map.class).toString());
	}
}
