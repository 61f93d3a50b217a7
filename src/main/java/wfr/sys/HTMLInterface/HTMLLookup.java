/*
 * Renders a lookup whose stored value is a key. The page gets both the raw value and the text of
 * the matching SQL row, in the initial object script and again when the content is redrawn.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

/**
 * A lookup: keeps the key of a row of its SQL (CAMPO_CHAVE) and shows that row's CAMPO_LISTA.
 */
public class HTMLLookup extends HTMLElement {
	private static final long serialVersionUID = 1L;

	public HTMLLookup(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	@Override
	public void designJsObject() throws Exception {
		// Builds a single statement with the component's class, system, form, position, size and
		// description, so no default script is printed first.
		StringBuilder str = new StringBuilder();
		str.append(a.a("")).append(com.getCode()).append(a.a(""));
		str.append(getClass().getSimpleName()).append(a.a(""));
		str.append(com.getForm().getSystem().getCode()).append(a.a(""));
		str.append(com.getForm().getCode()).append(a.a(""));
		str.append(com.getCode()).append(a.a(""));
		str.append(getX()).append(a.a(""));
		str.append(getY()).append(a.a(""));
		str.append(getWidth()).append(a.a(""));
		str.append(getHeight()).append(a.a(""));
		str.append(Functions.stringToJs(com.getDescription())).append(a.a(""));
		str.append(getJsValue()).append(a.a(""));
		str.append(getJsShowValue()).append(a.a(""));
		str.append(a.a(""));
		out.println(str);
	}

	@Override
	public void innerHTML(WFRPrintWriter writer, String param) throws Exception {
		if (com.isDBAware()) {
			// Only data-bound lookups refresh their value and shown text here.
			out.println(a.a("") + com.getCode() + a.a("") + getJsValue() + a.a("") + getJsShowValue() + a.a(""));
		}
	}

	/**
	 * The CAMPO_LISTA of the SQL row whose CAMPO_CHAVE is the component's value.
	 */
	@Override
	public String getShowValue() {
		Object value = getObjectValue();
		// A null or empty value returns "" without running the SQL.
		if (value == null || value.toString().length() == 0) {
			return "";
		}
		ResultSet list = null;
		try {
			// The query runs on each call, with parameters resolved from the current row and
			// request, and is scanned row by row.
			list = data.parseParamsRs(com.getProperty(ComponentProperty.SQL), rs, request);
			String key = com.getProperty(ComponentProperty.CAMPO_CHAVE);
			while (list.next()) {
				// The first row whose key column equals the value wins, so later duplicate keys
				// are never shown.
				if (Functions.objectEquals(value, list.getObject(key))) {
					String shown = list.getString(com.getProperty(ComponentProperty.CAMPO_LISTA));
					return shown == null ? "" : shown.trim();
				}
			}
		} catch (Exception e) {
			// A failing query is logged under the user and system and yields "", so rendering goes
			// on.
			logger.error(htmli.getUser(), sys.getCode(), e);
		} finally {
			DBConnection.close(list);
		}
		return "";
	}
}
