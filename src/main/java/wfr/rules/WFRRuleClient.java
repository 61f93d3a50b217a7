/*
 * Turns rule actions into script commands for a client page and writes them to the current
 * PrintWriter. Most UI methods pad the output with increaseBuffer(), wrap the command text with
 * command() and then flush. Whether out is an InnerPrintWriter decides several things: the
 * parent() prefix, the padding, the lines around each command, and whether includeJS writes
 * anything. Session and request helpers use the stored request, or the thread's current request
 * when none is stored. The constructors store the system and data, then call setPrintWriter, so a
 * null writer is replaced before any command is written.
 */
package wfr.rules;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleStopException;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.JS;

public class WFRRuleClient {

	/**
	 * Destination for every command; setPrintWriter replaces null with an in-memory writer, so
	 * methods dereference it without checks.
	 */
	private PrintWriter out;
	/**
	 * Cached after the first lookup that succeeds; it stays null while no session can be read.
	 */
	private String sessionID;
	private HttpServletRequest request;

	private WFRData data;
	private WFRSystem sys;

	public void showTab(String tab, boolean specLabel) {
		increaseBuffer();
		command(parent() + a.a("") + tab + a.a("") + specLabel + a.a(""));
		out.flush();
	}

	public void showProgressBar(String text) {
		increaseBuffer();

		// A new Random per call gives a number in 0..99999 that is placed in the progress bar
		// command next to the system code.
		Random r = new Random();

		command(parent() + a.a("") + parent() + a.a("") + sys.getCode() + a.a("")
				+ r.nextInt(100000) + a.a("") + Functions.stringToJs(text) + a.a(""));

		command(parent() + a.a("") + parent() + a.a(""));
		out.flush();
	}

	public void includeJS(String fileName) {
		// Writes nothing for InnerPrintWriter outputs, so on those writers setPrintWriter's two
		// includes are skipped.
		if (out != null && !(out instanceof InnerPrintWriter))
			out.println(a.a("") + JS.getPath(fileName) + a.a(""));
	}

	public void showWarning(String warnMessage) {
		increaseBuffer();
		command(parent() + a.a("") + Functions.stringToJs(warnMessage) + a.a(""));
		out.flush();
	}

	public String parent() {
		// Yields a non-empty prefix only for writers other than InnerPrintWriter; commands are
		// built as parent() + fragment, so the prefix is applied uniformly.
		return (!(out instanceof InnerPrintWriter)) ? a.a("") : "";
	}

	public void openForm(WFRForm form, int type) {
		// Delegates with an empty filter, which then becomes mode -1 in the three-argument
		// overload.
		openFilteredForm(form, "");
	}

	public void setAttribute(String attrName, Object value) {
		// With no stored or current request, the attribute write is silently skipped.
		if (getRequest() != null)
			getRequest().getSession().setAttribute(attrName, value);
	}

	private void increaseBuffer() {
		// For InnerPrintWriter outputs nothing is written; otherwise one prefix, 500 copies of a
		// fragment and a closing line precede the command.
		if (!(out instanceof InnerPrintWriter)) {
			out.print(a.a(""));
			for (int i = 0; i < 500; i++)
				out.print(a.a(""));
			out.println(a.a(""));
		}
	}

	public void setVisible(String comp, boolean visible) {
		increaseBuffer();
		command(parent() + a.a("") + comp + a.a("") + visible + a.a(""));
		out.flush();
	}

	public void setTextProgressBar(String text) {
		increaseBuffer();
		command(parent() + a.a("") + Functions.stringToJs(text) + a.a(""));
		out.flush();
	}

	public void setPosition(String comp, Long x, Long y) {
		increaseBuffer();
		command(a.a("") + parent() + a.a("") + comp + a.a(""));
		command(a.a("") + x + a.a(""));
		command(a.a("") + y + a.a(""));
		out.flush();
	}

	public void alertMessage(String message) {
		increaseBuffer();
		command(a.a("") + Functions.stringToJs(message) + a.a(""));
		out.flush();
	}

	public void showError(String key) {
		increaseBuffer();
		command(parent() + Functions.getInteractionErrorMessage(key));
		out.flush();
	}

	public void setHeight(String comp, Long height) {
		increaseBuffer();
		command(parent() + a.a("") + comp + a.a("") + height + a.a(""));
		out.flush();
	}

	public void incProgressBar(double value) {
		increaseBuffer();
		// Math.round turns the fractional increment into a whole number, e.g. 2.6 becomes 3 and
		// 2.4 becomes 2.
		command(parent() + a.a("") + Math.round(value) + a.a(""));
		out.flush();
	}

	public void setPrintWriter(PrintWriter out) {
		this.out = out;

		if (this.out == null)
			this.out = new PrintWriter(new StringWriter());

		includeJS(a.a(""));
		includeJS(a.a(""));
	}

	public void refreshComponent(String component) {
		increaseBuffer();
		command(parent() + a.a("") + component + a.a(""));
		out.flush();
	}

	public void setFocus(String comp) {
		increaseBuffer();
		command(parent() + a.a("") + comp + a.a(""));
		out.flush();
	}

	public String getSessionID() {
		defineSessionID();
		// Callers get "" instead of null when no session could be resolved; the lookup is retried
		// on each call until it succeeds.
		return this.sessionID != null ? this.sessionID : "";
	}

	public PrintWriter getPrintWriter() {
		return out;
	}

	public void setDesignMode() {
		increaseBuffer();
		command(parent() + a.a(""));
		out.flush();
	}

	public void setBGColor(String comp, String color) {
		increaseBuffer();
		command(parent() + a.a("") + comp + a.a("") + color + a.a(""));
		out.flush();
	}

	public void executeJavascript(String code, WFRRule rule) {
		if (!(out instanceof InnerPrintWriter))
			out.println("");

		increaseBuffer();

		out.println(a.a(""));

		out.println(a.a(""));

		// getVariableNames()[i] is paired with getCurrentVariables()[i], so both arrays must share
		// order and length; only names that appear in the code, in either of two wrapped forms,
		// get a value line.
		for (int i = 0; i < rule.getVariableNames().length; i++) {
			if (code.contains(a.a("") + rule.getVariableNames()[i] + a.a(""))
					|| code.contains(a.a("") + rule.getVariableNames()[i] + a.a(""))) {
				out.println(a.a("") + rule.getVariableNames()[i] + a.a("")
						+ rule.getCurrentVariables()[i].toJS() + a.a(""));
			}
		}

		// Same matching for rule inputs, pairing getInputNames()[i] with getCurrentInputs()[i].
		for (int i = 0; i < rule.getInputNames().length; i++) {
			if (code.contains(a.a("") + rule.getInputNames()[i] + a.a(""))
					|| code.contains(a.a("") + rule.getInputNames()[i] + a.a(""))) {
				out.println(a.a("") + rule.getInputNames()[i] + a.a("")
						+ rule.getCurrentInputs()[i].toJS() + a.a(""));
			}
		}

		// The user code is emitted after the variable and input lines, so the values written above
		// precede it.
		out.println(a.a("") + Functions.stringToJs(code) + a.a(""));

		if (!(out instanceof InnerPrintWriter))
			out.println("");
	}

	public void setNormalMode() {
		increaseBuffer();
		command(parent() + a.a(""));
		out.flush();
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
		defineSessionID();
	}

	public void removeAttribute(String attrName) {
		if (getRequest() != null)
			getRequest().getSession().removeAttribute(attrName);
	}

	public WFRData getData() {
		return this.data;
	}

	public void openFilteredForm(WFRForm form, String wherePart, int mode) {
		increaseBuffer();
		// wherePart.toString() dereferences the filter, so it must not be null.
		command(parent() + HTMLForm.getFormOpenCommand(form, wherePart.toString(), mode));
		out.flush();
	}

	public Object getRequestAttribute(String attrName) {
		if (getRequest() == null)
			return null;
		return getRequest().getAttribute(attrName);
	}

	public void callJSRule(String ruleName, WFRFormData form, Variant... params) {
		StringBuilder js = new StringBuilder();
		js.append(parent()).append(a.a("")).append(ruleName).append(a.a(""));
		js.append(sys.getCode()).append(a.a(""));
		// When there is no form, or it has no form, a fallback fragment takes the form code's
		// place.
		if (form != null && form.getForm() != null)
			js.append(form.getForm().getCode());
		else
			js.append(a.a(""));

		if (params != null && params.length > 0) {
			js.append(a.a(""));
			for (int i = 0, len = params.length; i < len; i++) {
				// Separators go only between parameters: three parameters get two separators.
				if (i > 0)
					js.append(a.a(""));
				js.append(params[i].toJS());
			}
			js.append("");
		} else
			js.append(a.a(""));

		js.append(a.a(""));

		increaseBuffer();
		command(js.toString());
		out.flush();
	}

	public void setWidth(String comp, Long width) {
		increaseBuffer();
		command(parent() + a.a("") + comp + a.a("") + width + a.a(""));
		out.flush();
	}

	public WFRSystem getSystem() {
		return this.sys;
	}

	public void closeProgressBar() {
		increaseBuffer();
		command(parent() + a.a(""));
		command(parent() + a.a(""));
		out.flush();
	}

	public void executeJavascript(String code) {
		// Writes the raw code without flushing, so it reaches the client with the next flush of
		// out.
		increaseBuffer();
		command(code);
	}

	public void stopRuleExecution(String message) throws WFRRuleStopException {
		// Always throws; rule execution stops at the caller unless it catches
		// WFRRuleStopException.
		throw new WFRRuleStopException(ExceptionMessage.ERROR_RULE_EXECUTION_FAILED, message);
	}

	public void setEditMode() {
		increaseBuffer();
		command(parent() + a.a(""));
		out.flush();
	}

	public void setInsertMode() {
		increaseBuffer();
		command(parent() + a.a(""));
		out.flush();
	}

	public Object getAttribute(String attrName) {
		if (getRequest() == null)
			return null;
		return getRequest().getSession().getAttribute(attrName);
	}

	public void setColor(String comp, String color) {
		increaseBuffer();
		command(parent() + a.a("") + comp + a.a("") + color + a.a(""));
		out.flush();
	}

	public WFRRuleClient(WFRSystem sys, WFRData data, PrintWriter out, HttpServletRequest req) {
		this.sys = sys;
		this.data = data;
		this.request = req;
		// The session id is resolved before the writer is set, from the given request or the
		// thread's current one.
		defineSessionID();
		setPrintWriter(out);
	}

	public void setEnabled(String comp, boolean enable) {
		increaseBuffer();
		command(parent() + a.a("") + comp + a.a("") + enable + a.a(""));
		out.flush();
	}

	public HttpServletRequest getRequest() {
		// The stored request wins; otherwise HTMLInterface.CURRENT_REQUEST supplies the one for
		// the running thread, which may be null.
		if (this.request != null)
			return this.request;
		else
			return HTMLInterface.CURRENT_REQUEST.get();
	}

	public void callJSRule(String ruleName, WFRFormData form, List<Variant> params) {
		// params must be non-null, since size() is read before delegating to the array overload.
		Variant[] vFixed = new Variant[params.size()];
		callJSRule(ruleName, form, params.toArray(vFixed));
	}

	public WFRRuleClient(WFRSystem sys, WFRData data, PrintWriter out) {
		this.sys = sys;
		this.data = data;
		// This constructor leaves request null, so request and session access always goes through
		// HTMLInterface.CURRENT_REQUEST.
		setPrintWriter(out);
	}

	public void openTab(String tab) {
		increaseBuffer();
		command(parent() + a.a("") + tab + a.a(""));
		out.flush();
	}

	public void command(String command) {
		// Only non-InnerPrintWriter outputs get the extra lines before and after the wrapped
		// command.
		if (!(out instanceof InnerPrintWriter))
			out.println("");

		out.println(a.a("") + command + a.a(""));

		if (!(out instanceof InnerPrintWriter))
			out.println("");
	}

	private void defineSessionID() {
		if (sessionID == null) {
			// Any exception, such as a NullPointerException when no request exists, is swallowed
			// and sessionID stays null for a later retry.
			try {
				sessionID = getRequest().getSession().getId();
			} catch (Exception e) {
			}
		}
	}

	public void openFilteredForm(WFRForm form, String wherePart) {
		openFilteredForm(form, wherePart, -1);
	}

	public void openForm(WFRForm form) {
		openForm(form, 0);
	}
}
