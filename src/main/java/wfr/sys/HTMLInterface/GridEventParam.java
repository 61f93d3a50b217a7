package wfr.sys.HTMLInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.a;

import wfr.util.Functions;

/**
 * The values a grid hands to its event rules, as listed in its PARAMETROS_DOS_EVENTOS property.
 */
public enum GridEventParam {
	PRIMARY_KEY_LIST,
	QUERY_VALUES_LIST;

	/**
	 * The parameters named in a property value, one a line.
	 */
	public static List<GridEventParam> asList(String value) {
		List<GridEventParam> params = new ArrayList<GridEventParam>();
		StringTokenizer names = new StringTokenizer(value, "\n");
		while (names.hasMoreTokens()) {
			String name = names.nextToken().trim();
			for (GridEventParam param : values()) {
				if (param.name().equalsIgnoreCase(name) && !params.contains(param)) {
					params.add(param);
				}
			}
		}
		return params;
	}

	/**
	 * The parameters as a script array.
	 */
	public static String asStringArray(List<GridEventParam> params) {
		StringBuilder str = new StringBuilder();
		for (GridEventParam param : params) {
			if (str.length() > 0) str.append(a.a(""));
			str.append(a.a("")).append(Functions.stringToJs(param.name())).append(a.a(""));
		}
		return "" + str.toString() + "";
	}
}
