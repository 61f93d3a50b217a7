package wfr.rules;

/**
 * Kind of rule an action may run where only some kinds are available (JS: client rules).
 */
public enum WFRAvailableRuleType {
	JS
}
