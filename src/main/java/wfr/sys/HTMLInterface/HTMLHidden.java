package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * A hidden component, or the hidden twin of a component that a grid does not show.
 */
public class HTMLHidden extends HTMLElement {
	private static final long serialVersionUID = 1L;

	public HTMLHidden(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
		tabable = false;
	}
}
