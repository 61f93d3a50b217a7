/*
 * Reads the XML file once, in the constructor, into an ordered map from group name to item name to
 * values, and answers every later query from that map; nothing is written back to the file.
 * Queries return copies or unmodifiable views, so no caller can change the parsed state.
 */
package wfr.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A configuration file: an XML document of named groups, each holding named items
 * (&lt;group name="..."&gt;&lt;item name="..."&gt;value&lt;/item&gt;&lt;/group&gt;). An item name may repeat to give a list.
 */
public class Config {
	private static final String GROUP = "group";
	private static final String ITEM = "item";
	private static final String NAME = "name";
	private static Logger logger = Logger.getLogger(Config.class);

	private String file;
	/**
	 * LinkedHashMap at both levels keeps document order, so getGroupsNames and getMapStringItems
	 * list groups and items as the file does.
	 */
	private Map<String, Map<String, List<String>>> groups = new LinkedHashMap<String, Map<String, List<String>>>();

	public Config(String file) {
		this.file = file;
		File f = new File(file);
		// A missing file leaves groups empty, so get answers "", getInt 0 and getBoolean false for
		// every key.
		if (!f.exists())
			return;
		try {
			Element root = new SAXBuilder().build(f).getRootElement();
			for (Object g : root.getChildren(GROUP)) {
				Element group = (Element) g;
				// Groups that share a name merge: two group elements named "db" put their items
				// into one map.
				Map<String, List<String>> items = groups.get(group.getAttributeValue(NAME));
				if (items == null) {
					items = new LinkedHashMap<String, List<String>>();
					groups.put(group.getAttributeValue(NAME), items);
				}
				for (Object i : group.getChildren(ITEM)) {
					Element item = (Element) i;
					List<String> values = items.get(item.getAttributeValue(NAME));
					if (values == null) {
						values = new ArrayList<String>();
						items.put(item.getAttributeValue(NAME), values);
					}
					// A repeated item name appends in document order, and the text is trimmed, so
					// an item holding " x " stores "x".
					values.add(item.getTextTrim());
				}
			}
		} catch (Exception e) {
			// A file that fails to parse is only logged; build fails before any group is stored,
			// so the configuration stays empty.
			logger.error("", file, e);
		}
	}

	public String getFile() {
		return file;
	}

	public boolean exists(String group) {
		return groups.containsKey(group);
	}

	public List<String> getGroupsNames() {
		return new ArrayList<String>(groups.keySet());
	}

	public String get(String group, String key) {
		List<String> values = getList(group, key);
		// Only the first value of a repeated item is returned; a missing item gives "".
		return values.isEmpty() ? "" : values.get(0);
	}

	public int getInt(String group, String key) {
		String value = get(group, key);
		// An empty or missing value gives 0, while text such as "12a" throws
		// NumberFormatException.
		return value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	public boolean getBoolean(String group, String key) {
		// True only for "true" in any case; a missing item is false.
		return Boolean.parseBoolean(get(group, key));
	}

	public List<String> getList(String group, String key) {
		List<String> values = getList(group).get(key);
		// A fresh copy, so the caller may change the list without touching the parsed values.
		return values == null ? new ArrayList<String>() : new ArrayList<String>(values);
	}

	public Map<String, List<String>> getList(String group) {
		Map<String, List<String>> items = groups.get(group);
		return items == null ? Collections.<String, List<String>>emptyMap() : Collections.unmodifiableMap(items);
	}

	/** The items of a group, or null when the file has no such group. */
	public Map<String, List<String>> getMapItems(String group) {
		return exists(group) ? getList(group) : null;
	}

	public Map<String, String> getMapStringItems(String group) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Each key maps to its first value: an item "host" given twice, as a then b, yields
		// host=a.
		for (String key : getList(group).keySet())
			map.put(key, get(group, key));
		return map;
	}
}
