package com.cc.rest.util;

import com.cc.rest.jersey.ObjectMapperProvider;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class DateUtil {

	/**
	 * Reads a date-time in the mapper's ISO 8601 format, else a date alone.
	 */
	public static Date parseDate(String date) throws ParseException {
		try {
			// The shared formats are cloned because DateFormat is not thread-safe and parse
			// mutates it.
			return ((DateFormat) ObjectMapperProvider.DATE_FORMAT_ISO8601.clone()).parse(date);
		} catch (final ParseException e) {
			// A date without time, such as 2020-02-03, lands here. A failure here propagates.
			return ((DateFormat) ObjectMapperProvider.DATE_FORMAT_ISO8601_WITHOUT_TIME.clone()).parse(date);
		}
	}
}
