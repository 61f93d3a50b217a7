/*
 * Emits a one-line text field's client script: the shared default script first, then an extra
 * statement only when the component has a placeholder.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * A one-line text field.
 */
public class HTMLEdit extends HTMLElement {
	private static final long serialVersionUID = 1L;

	public HTMLEdit(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	@Override
	public void designJsObject() throws Exception {
		out.println(getDefaultScript());
		String placeHolder = com.getProperty(ComponentProperty.PLACE_HOLDER).trim();
		// The placeholder is trimmed first, so a blank or whitespace-only one adds no statement;
		// otherwise it goes out escaped by toJs, keyed by the component code.
		if (placeHolder.length() > 0) {
			out.println(a.a("") + com.getCode() + a.a("") + toJs(placeHolder) + a.a(""));
		}
	}
}
