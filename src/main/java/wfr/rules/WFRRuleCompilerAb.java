package wfr.rules;

import wfr.com.WFRSystem;

/**
 * The rule compiler WFRRuleManager asks for: turns a rule's XML into the source of its class.
 */
public abstract class WFRRuleCompilerAb {
	protected WFRSystem sys;
	protected boolean exceptOnCheckError;

	public WFRRuleCompilerAb(WFRSystem sys, boolean exceptOnCheckError) {
		this.sys = sys;
		this.exceptOnCheckError = exceptOnCheckError;
	}

	/**
	 * Writes the source of the rule's class into the rule (Rule.setFunction).
	 */
	public abstract void getFunction(Rule rule, String packageName, String imports) throws Exception;

	/**
	 * Wraps Java code, the body of run, as the rule class className.
	 */
	public abstract StringBuilder compileJavaFunction(String source, String packageName, String className,
			String imports) throws Exception;
}
