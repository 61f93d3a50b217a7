/*
 * Renders a text area's client script: the default script, plus a statement passing the trimmed
 * TEXTO_RICO value when one is set.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * A text area, plain or rich (its TEXTO_RICO property gives the kind of editor).
 */
public class HTMLMemo extends HTMLElement {
	private static final long serialVersionUID = 1L;

	public HTMLMemo(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	@Override
	public void designJsObject() throws Exception {
		out.println(getDefaultScript());
		String richText = com.getProperty(ComponentProperty.TEXTO_RICO).trim();
		// An empty or whitespace-only TEXTO_RICO adds nothing. A set value is written as it
		// stands, without toJs escaping.
		if (richText.length() > 0) {
			out.println(a.a("") + com.getCode() + a.a("") + richText + a.a(""));
		}
	}
}
