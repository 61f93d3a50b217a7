package wfr.sys.HTMLInterface;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.util.Functions;
import wfr.util.Resources;

/**
 * An error met while a form or one of its components was rendered, shown to the user with the page.
 */
public class HTMLError {
	public WFRComponent COMPONENT;
	public HTMLElement ELEMENT;
	public WFRForm FORM;
	public Exception EXCEPTION;

	private Resources resources;

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	/**
	 * The localized message, naming the form and the component.
	 */
	@Override
	public String toString() {
		Resources res = resources != null ? resources : Resources.getThreadResources();
		return Functions.formatError(EXCEPTION, COMPONENT, FORM, res);
	}
}
