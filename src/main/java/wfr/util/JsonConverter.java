package wfr.util;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * The wrapper for JSON string and related functions.
 */
public class JsonConverter {

	/**
	 * The fully-qualified convert object mapping, containing the name and the
	 * value of each associated field. The JSON object is a single dimension
	 * mapping object.
	 */
	private Map<String, String> mappings;
	/**
	 * The JSON object string.
	 */
	private String json;

	/**
	 * The getter for the set of keys used in the JSON JavaScript object.
	 * 
	 * @return The set of keys.
	 */
	public Set<String> getKeys() {
		return mappings.keySet();
	}

	/**
	 * The parsed boolean value of the value specified by the request key.
	 * 
	 * @param key
	 *            The specified key.
	 * @return The boolean value parsed from the value set to the key. False
	 *         if the value is missing or is not "true".
	 */
	public boolean getValueAsBoolean(String key) {
		return Boolean.parseBoolean(getValue(key));
	}

	/**
	 * The getter for the JSON JavaScript object value.
	 * 
	 * @param key
	 *            The specified key.
	 * @return The JSON JavaScript object value.
	 */
	public String getValue(String key) {
		return mappings.get(key);
	}

	/**
	 * The JSON converter that accepts a parsed response object collection.
	 * 
	 * @param mappings
	 *            The parsed response object value collection.
	 */
	public JsonConverter(Map<String, String> mappings) {
		this.mappings = mappings;
	}

	/**
	 * Gets value as date for the specific key in the JSON object, using an
	 * empty date format.
	 * 
	 * @param key
	 *            The string representation of the key in the mappings.
	 * @return The Date instance of the value at that location.
	 */
	public Date getValueAsDate(String key) {
		return getValueAsDate(key, "");
	}

	/**
	 * The double-precision encoding of this JSON object. This returns the
	 * double-precision object associated with the key in the JSON object.
	 * 
	 * @param key
	 *            The specified key name in the JSON object.
	 * @return The double-precision encoding of this JSON object.
	 */
	public double getValueAsDouble(String key) {
		double js = 0;

		String j = null;
		// CHECK TO SEE IF THE JSON OBJECT EXISTS IN THE MAPPING
		if ((j = getValue(key)) != null && j.trim().length() > 0)
			try {
				js = Double.parseDouble(j);
			} catch (NumberFormatException nfe) {
				// PASS ON THIS
			}
		return js;
	}

	@Override
	public String toString() {
		return json;
	}

	/**
	 * The getter for the collection of JSON value objects. These objects are
	 * found in the <i>mappings</i> collection.
	 * 
	 * @return The collection of values, a String Java object.
	 */
	public Collection<String> getValues() {
		return mappings.values();
	}

	/**
	 * Default constructor for the JsonObject wrapper given the specified JSON
	 * object.
	 * 
	 * @param jsonObject
	 *            The specified JSON object.
	 */
	public JsonConverter(String jsonObject) {
		json = jsonObject;
		mappings = Functions.fromJson(jsonObject);
	}

	/**
	 * The integer encoding of this JSON object. This returns the integer
	 * object associated with the key in the JSON object.
	 * 
	 * @param key
	 *            The specified key name in the JSON object.
	 * @return The integer encoding of this JSON object.
	 */
	public int getValueAsInt(String key) {
		int js = 0;
		String j = null;
		// CHECK TO SEE IF THE JSON OBJECT EXISTS IN THE MAPPING
		if ((j = getValue(key)) != null && j.trim().length() > 0)
			try {
				js = Integer.parseInt(j);
			} catch (NumberFormatException nfe) {
				// PASS ON THIS
			}
		return js;
	}

	/**
	 * Gets value as date for the specific key in the JSON object and its specified
	 * date format.
	 * 
	 * @param key
	 *            The string representation of the key in the mappings.
	 * @param format
	 *            The format of the date.
	 * @return The Date instance of the value at that location.
	 */
	public Date getValueAsDate(String key, String format) {
		Date date = null;
		String j = null;
		// CHECK TO SEE IF THE JSON OBJECT EXISTS IN THE MAPPING
		if ((j = getValue(key)) != null && j.trim().length() > 0) {
			// PARSE THE DATE
			date = Functions.toDate(j, format);
		}
		return date;
	}

	/**
	 * The long encoding of this JSON object. This returns the long object
	 * associated with the key in the JSON object.
	 * 
	 * @param key
	 *            The specified key name in the JSON object.
	 * @return The long encoding of this JSON object.
	 */
	public long getValueAsLong(String key) {
		long js = 0;
		String j = null;
		// CHECK TO SEE IF THE JSON OBJECT EXISTS IN THE MAPPING
		if ((j = getValue(key)) != null && j.trim().length() > 0)
			try {
				js = Long.parseLong(j);
			} catch (NumberFormatException nfe) {
				// PASS ON THIS
			}
		return js;
	}

	/**
	 * The getter for the fully-qualified convert object mapping.
	 * 
	 * @return The fully-qualified convert object mapping, containing the name
	 *         and the value of each associated field.
	 */
	public Map<String, String> getMappings() {
		return mappings;
	}

}
