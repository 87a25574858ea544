/*
 * Supplies one shared Jackson ObjectMapper, both to Jersey through ContextResolver and to other
 * code through a public static field. init() builds it lazily the first time it is called, whether
 * from the constructor or from Requester, and later calls leave it unchanged. The mapper writes
 * indented JSON, writes dates as ISO strings in GMT, omits empty values, reads floats as
 * BigDecimal and empty strings as null objects, and parses dates through DateUtil.
 */
package com.cc.rest.jersey;

import com.cc.rest.util.DateUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.module.SimpleModule;

@Provider
public class ObjectMapperProvider implements ContextResolver<ObjectMapper> {

	/**
	 * SimpleDateFormat is not thread safe, so this shared instance is only used through clones.
	 */
	public static final DateFormat DATE_FORMAT_ISO8601 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss'Z'");
	public static final DateFormat DATE_FORMAT_ISO8601_WITHOUT_TIME = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * Null until init() runs; direct users must call init() first.
	 */
	public static ObjectMapper objectMapper;

	public ObjectMapperProvider() {
		init();
	}

	public static void init() {
		if (objectMapper == null) {
			objectMapper = new ObjectMapper();
			objectMapper.configure(SerializationConfig.Feature.INDENT_OUTPUT,
					true);

			// don't fail on beans without properties
			objectMapper.configure(
					SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);

			// write dates as formatted strings, not timestamps
			objectMapper.configure(
					SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS,
					false);

			// serialisation inclusion
			objectMapper
					.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
			// The mapper keeps a single inclusion setting, so this later call decides: NON_EMPTY,
			// which omits null as well as empty values.
			objectMapper
					.setSerializationInclusion(JsonSerialize.Inclusion.NON_EMPTY);

			// deserialisation
			objectMapper.configure(
					DeserializationConfig.Feature.USE_BIG_DECIMAL_FOR_FLOATS,
					true);
			// An empty JSON string for an object-typed property becomes null instead of a mapping
			// error.
			objectMapper.configure(
					DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT,
					true);

			// The pattern writes a literal 'Z', so the format must use GMT for the written time to
			// match that suffix.
			DATE_FORMAT_ISO8601.setTimeZone(TimeZone.getTimeZone("GMT"));
			objectMapper.setDateFormat(DATE_FORMAT_ISO8601);

			SimpleModule dateDeserializerModule = new SimpleModule(
					"DateDeserializerModule", new Version(1, 0, 0, null));
			// Replaces the default Date parsing, so incoming dates are accepted in whatever forms
			// DateUtil.parseDate handles.
			dateDeserializerModule.addDeserializer(Date.class,
					new CustomJsonDateDeserializer());
			objectMapper.registerModule(dateDeserializerModule);
		}
	}

	@Override
	public ObjectMapper getContext(final Class<?> type) {
		// The same mapper is returned whatever type is asked for.
		return objectMapper;
	}

	private static class CustomJsonDateDeserializer extends
			JsonDeserializer<Date> {

		@Override
		public Date deserialize(final JsonParser jsonParser,
				final DeserializationContext context) throws IOException,
				JsonProcessingException {

			final String date = jsonParser.getText();
			try {
				return DateUtil.parseDate(date);
			} catch (final ParseException e) {
				// ParseException is not an IOException and cannot be thrown from this signature,
				// so it is wrapped in an unchecked exception.
				throw new RuntimeException(e);
			}
		}
	}

}
