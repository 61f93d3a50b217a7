/*
 * Declares what a component offers: a property looked up by ComponentProperty, the actions for one
 * event or for all events, and its form.
 */
package wfr.com;

import java.util.List;
import java.util.Map;

import wfr.sys.HTMLInterface.ComponentProperty;

/**
 * Interface for component objects.
 */
public interface ComponentInterface {
	public String getProperty(ComponentProperty code);
	public List<WFRAction> getActions(String event);
	public Map<String, List<WFRAction>> getAllActions();
	public WFRForm getForm();
}
