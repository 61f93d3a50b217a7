/*
 * A button element whose building is done entirely by the HTMLElement constructor with the same
 * arguments; the class adds only its serialVersionUID.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * A button: its caption and its click actions.
 */
public class HTMLButton extends HTMLElement {
	private static final long serialVersionUID = 1L;

	public HTMLButton(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}
}
