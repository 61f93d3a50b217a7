/*
 * Renders a label: designJsObject writes a line with position, size and the text to show, then
 * optional alignment and wrap lines, while innerHTML rewrites only the text of record-bound
 * labels. The wrap flag together with scriptDisabled decides whether record text is HTML-escaped.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

public class HTMLLabel extends HTMLElement {
	private static final long serialVersionUID = -1539993806327604851L;
	/**
	 * True when either of two advanced system properties is true.
	 */
	private boolean scriptDisabled;
	private boolean wrap;
	
	@Override
	public int getWidth() {
		return com.getWidth();
	}
	
	@Override
	public void innerHTML(WFRPrintWriter out, String text) throws Exception {
		// Only DB-aware labels refresh; static labels keep their description text.
		if (com.isDBAware()) {
			String label = getJsShowValue();
			// Escaping needs both flags: wrap true with scriptDisabled false passes getJsShowValue
			// through unchanged.
			if (wrap && scriptDisabled) {
				label = Functions.stringToHTMLString(label);
			}
			this.out.println(a.a("")+com.getCode()+a.a("")+label+a.a(""));					
		}
	}

	@Override
	public void designJsObject() throws Exception {
		StringBuilder line = new StringBuilder();
		line.append(a.a("")).append(com.getCode()).append(a.a(""))
		.append(getClass().getSimpleName()).append(a.a(""));
		line.append(com.getForm().getSystem().getCode()).append(a.a(""));
		line.append(com.getForm().getCode()).append(a.a(""));
		line.append(com.getCode()).append(a.a(""));
		line.append(getX()).append(a.a(""));
		line.append(getY()).append(a.a(""));
		line.append(getWidth()).append(a.a(""));
		line.append(getHeight()).append(a.a("")).append(a.a(""));
		String showValue;
		if (com.isDBAware()) {
			showValue = getJsShowValue();
			if (wrap && scriptDisabled) {
				showValue = Functions.stringToHTMLString(showValue);
			}
		} else {
			// Static labels show their description passed through toJs.
			showValue = toJs(getDescription());
		}
		line.append(showValue).append(a.a("")).append(a.a(""));
		out.println(line);		
		String hAlign = com.getProperty(ComponentProperty.HORIZONTAL_ALIGNMENT);
		// Alignment lines are emitted only for non-blank values, trimmed and lowercased, so "
		// Center " becomes "center".
		if (hAlign.trim().length() > 0) {
			out.println(a.a("")+com.getCode()+a.a("")+hAlign.toLowerCase().trim()+a.a(""));
		}
		String vAlign = com.getProperty(ComponentProperty.VERTICAL_ALIGNMENT);
		if (vAlign.trim().length() > 0) {
			out.println(a.a("")+com.getCode()+a.a("")+vAlign.toLowerCase().trim()+a.a(""));
		}
		if (wrap) {
			out.println(a.a("")+com.getCode()+a.a(""));
		}
	}	

	public HTMLLabel(HTMLInterface htmli, WFRData data, WFRSystem sys,
			WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
		// Labels are excluded from tab navigation.
		tabable = false;
		scriptDisabled = Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
		scriptDisabled = scriptDisabled || Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
		wrap = com.getPropertyAsBool(ComponentProperty.QUEBRA_AUTOMATICA_DE_LINHA);

	}

}
