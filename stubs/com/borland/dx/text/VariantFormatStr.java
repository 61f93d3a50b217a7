/*
 * Stand-in for the Borland DataExpress mask formatter (com.borland.dx.text.VariantFormatStr; no
 * registry serves it): formats and parses a Variant by a mask with java.text: a DecimalFormat
 * pattern for numbers, a SimpleDateFormat pattern for dates and times, "true text;false text" for
 * booleans, and an edit mask for strings (0 9 # L l A a C c ? & take a character, < > ^ set the
 * case, \ quotes the next character, anything else is a literal; ';' ends the mask).
 */
package com.borland.dx.text;

import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VariantFormatStr {

	private static final String PLACES = "09#LlAaCc?&";

	private final String mask;
	private final int type;
	private final Format format;

	public VariantFormatStr(String mask, int type, Locale locale) {
		this.mask = mask;
		this.type = type;
		if (isDate())
			format = new SimpleDateFormat(mask, locale);
		else if (type == Variant.STRING || type == Variant.BOOLEAN)
			format = null;
		else {
			DecimalFormat decimal = new DecimalFormat(mask, DecimalFormatSymbols.getInstance(locale));
			decimal.setParseBigDecimal(type == Variant.BIGDECIMAL);
			format = decimal;
		}
	}

	private boolean isDate() {
		return type == Variant.DATE || type == Variant.TIME || type == Variant.TIMESTAMP;
	}

	public String format(Variant variant) {
		Object value = variant.getAsObject();
		if (value == null)
			return null;
		if (type == Variant.STRING)
			return applyMask(value.toString());
		if (type == Variant.BOOLEAN)
			return mask.indexOf(';') < 0 ? value.toString() : mask.split(";")[Boolean.parseBoolean(value.toString()) ? 0 : 1];
		if (value instanceof String && !isDate())
			value = new BigDecimal(((String) value).trim());
		return format.format(value);
	}

	public Variant parse(String text) throws ParseException {
		Variant variant = new Variant();
		if (type == Variant.STRING)
			variant.setString(stripMask(text));
		else if (type == Variant.BOOLEAN)
			variant.setBoolean(mask.indexOf(';') < 0 ? Boolean.parseBoolean(text) : text.equals(mask.split(";")[0]));
		else if (isDate()) {
			long time = ((Date) format.parseObject(text)).getTime();
			if (type == Variant.TIME)
				variant.setTime(new Time(time));
			else if (type == Variant.TIMESTAMP)
				variant.setTimestamp(new Timestamp(time));
			else
				variant.setDate(time);
		} else {
			Number number = (Number) format.parseObject(text);
			if (type == Variant.BIGDECIMAL)
				variant.setBigDecimal((BigDecimal) number);
			else if (type == Variant.DOUBLE)
				variant.setDouble(number.doubleValue());
			else if (type == Variant.INT)
				variant.setInt(number.intValue());
			else
				variant.setLong(number.longValue());
		}
		return variant;
	}

	/** The value's characters put into the mask's places, with the mask's literals between them. */
	private String applyMask(String value) {
		StringBuilder out = new StringBuilder();
		int pos = 0;
		char caseMode = '^';
		for (int i = 0; i < mask.length() && mask.charAt(i) != ';' && pos < value.length(); i++) {
			char m = mask.charAt(i);
			if (m == '<' || m == '>' || m == '^')
				caseMode = m;
			else if (m == '\\' && i + 1 < mask.length())
				out.append(mask.charAt(++i));
			else if (PLACES.indexOf(m) >= 0) {
				char c = value.charAt(pos++);
				out.append(caseMode == '<' ? Character.toLowerCase(c) : caseMode == '>' ? Character.toUpperCase(c) : c);
			} else
				out.append(m);
		}
		return out.toString();
	}

	/** The characters of a masked text that stand in the mask's places (its literals left out). */
	private String stripMask(String text) {
		StringBuilder out = new StringBuilder();
		int pos = 0;
		for (int i = 0; i < mask.length() && mask.charAt(i) != ';' && pos < text.length(); i++) {
			char m = mask.charAt(i);
			if (m == '<' || m == '>' || m == '^')
				continue;
			if (m == '\\' && i + 1 < mask.length())
				m = mask.charAt(++i);
			else if (PLACES.indexOf(m) >= 0) {
				out.append(text.charAt(pos++));
				continue;
			}
			if (text.charAt(pos) == m)
				pos++;
		}
		return out.toString();
	}
}
