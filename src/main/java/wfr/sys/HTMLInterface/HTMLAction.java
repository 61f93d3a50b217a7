package wfr.sys.HTMLInterface;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.com.ComponentInterface;
import wfr.com.WFRAction;
import wfr.com.WFRSystem;
import wfr.com.WebrunProperties;
import wfr.rules.WFRAvailableRuleType;
import wfr.sys.WFRData;
import wfr.util.Functions;

/**
 * Turns the actions configured on an event of a component, form or system into script lines for
 * the browser.
 */
public class HTMLAction implements Serializable {
	private static final long serialVersionUID = 1L;

	/** How the browser runs the server rules: 0 by default, 1 inside a grid or after the dependences. */
	private static final int DEFAULT_EXECUTE_RULE_TYPE = 0;

	private WFRSystem sys;
	private ComponentInterface target;
	private int executeRuleType = DEFAULT_EXECUTE_RULE_TYPE;

	public HTMLAction(WFRData data, WFRSystem sys, ComponentInterface target, ResultSet rs, HTMLElement element) {
		this.sys = sys;
		this.target = target;
	}

	public void setExecuteRuleType(int executeRuleType) {
		this.executeRuleType = executeRuleType;
	}

	public void setExecuteRuleTypeAsDefault() {
		this.executeRuleType = DEFAULT_EXECUTE_RULE_TYPE;
	}

	/**
	 * The script lines of every action of the event.
	 */
	public List<String> getAction(String event) throws Exception {
		return getAction(event, null);
	}

	/**
	 * The script lines of the event's actions; with a rule type, only its rules (JS: the client rules).
	 */
	public List<String> getAction(String event, WFRAvailableRuleType type) throws Exception {
		List<String> lines = new ArrayList<String>();
		List<WFRAction> actions = target != null ? target.getActions(event) : null;
		if (actions == null) {
			return lines;
		}
		for (WFRAction action : actions) {
			if (type == WFRAvailableRuleType.JS && !(action.isRule() && sys.getJSManager().isJSRule(action.getParam(a.a(""))))) {
				continue;
			}
			lines.add(getCommand(action));
		}
		return lines;
	}

	/**
	 * Whether any event of the target runs a rule.
	 */
	public boolean hasRuleAction() {
		if (target == null || target.getAllActions() == null) {
			return false;
		}
		for (List<WFRAction> actions : target.getAllActions().values()) {
			for (WFRAction action : actions) {
				if (action.isRule()) {
					return true;
				}
			}
		}
		return false;
	}

	private String getCommand(WFRAction action) {
		WebrunProperties parameters = action.getParameters();
		Map<String, String> values = new HashMap<String, String>();
		if (parameters != null) {
			for (String key : parameters.keySey()) {
				values.put(key, parameters.getString(key));
			}
		}
		return a.a("") + action.getCode() + a.a("") + Functions.toJson(values) + a.a("") + executeRuleType + a.a("");
	}
}
