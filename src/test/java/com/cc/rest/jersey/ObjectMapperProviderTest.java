/*
 * Checks how the shared mapper reads Item's created field: a full ISO 8601 date-time and a date
 * alone both parse, and text that is neither makes the whole read fail. init() runs once before
 * the tests.
 */
package com.cc.rest.jersey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cc.rest.example.Example.Item;

import java.text.ParseException;
import java.util.Date;

import org.codehaus.jackson.map.JsonMappingException;
import org.junit.BeforeClass;
import org.junit.Test;

public class ObjectMapperProviderTest {

	@BeforeClass
	public static void init() {
		ObjectMapperProvider.init();
	}

	@Test
	public void readsDateTimeAndDateOnly() throws Exception {
		// One second after the epoch gives new Date(1000).
		assertEquals(new Date(1000), read("{\"created\":\"1970-01-01T00:00:01Z\"}").created);
		assertEquals(ObjectMapperProvider.DATE_FORMAT_ISO8601_WITHOUT_TIME.parse("2020-02-03"),
				read("{\"created\":\"2020-02-03\"}").created);
	}

	@Test
	public void unparseableDateAbortsTheRead() throws Exception {
		try {
			read("{\"name\":\"x\",\"created\":\"yesterday\"}");
			fail();
		} catch (JsonMappingException e) {
			// The ParseException sits two causes deep inside the JsonMappingException.
			assertEquals(ParseException.class, e.getCause().getCause().getClass());
		}
	}

	private static Item read(String json) throws Exception {
		return ObjectMapperProvider.objectMapper.readValue(json, Item.class);
	}
}
