package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * The search tab of a form; the tree builds it with the form and hands it the current request.
 */
public class HTMLFormSearch implements Serializable {
	private static final long serialVersionUID = 1L;

	private HTMLForm form;
	private transient HttpServletRequest request;

	public HTMLFormSearch(HTMLForm form, ResultSet rs, WFRSystem sys, String id, WFRData data, PrintWriter out,
			HttpServletRequest request) {
		this.form = form;
		this.request = request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}
}
