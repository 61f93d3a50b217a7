/*
 * Builds a client rule as the text of a JavaScript function. getJsFunction writes the header from
 * the rule's reduced input names and declares each variable as null. flow then emits the body and
 * calls back into the overrides below for locals, constants, variables, calls and conditions.
 * Fields and SQL have no JavaScript form here, so both go through checkError and become null.
 */
package wfr.rules;

import java.util.List;

import org.jdom.Element;

import wfr.com.WFRSystem;
import wfr.util.Functions;

/**
 * Compiles a client rule's flow into a JavaScript function named after the rule; its calls go to the
 * system's JS flow functions or to other client rules.
 */
public class WFRRuleJSCompiler extends WFRRuleCompiler {

	public WFRRuleJSCompiler(WFRSystem sys) {
		// The second argument is false, which is the value the base class keeps as
		// exceptOnCheckError.
		super(sys, false);
	}

	public String getJsFunction(Rule rule) throws Exception {
		// A rule marked with a compressed error yields an empty string, so saveFiles adds only a
		// newline for it.
		if (rule.isCompressedError())
			return "";
		// load runs before the header is built, because the inputs and variables lists read below
		// are inherited state.
		load(rule);
		StringBuilder b = new StringBuilder("function ").append(rule.getNome()).append('(');
		// Inputs are joined with ", ", so inputs a and b give "function name(a, b) {".
		for (int i = 0; i < inputs.size(); i++)
			b.append(i > 0 ? ", " : "").append(RulesFunctions.reduceVariable(inputs.get(i)));
		b.append(") {\n");
		for (String variable : variables)
			b.append("\tvar ").append(RulesFunctions.reduceVariable(variable)).append(" = null;\n");
		flow(b);
		return b.append("}\n").toString();
	}

	@Override
	protected String locals(int start) {
		return "\t\tvar step = " + start + ", value = null, test = false;\n";
	}

	@Override
	protected String nullValue() {
		return "null";
	}

	@Override
	protected String condition(String value) {
		// The double negation turns any JavaScript value into true or false, for example 0 into
		// false and "x" into true.
		return "!!(" + value + ")";
	}

	@Override
	protected String constant(Element e) {
		// When the NULL attribute reads "true" in any case, the result is null whatever the TYPE
		// says.
		if (Boolean.valueOf(e.getAttributeValue(NULL)))
			return nullValue();
		// WFRRuleType.get gives OBJECT for an unknown or missing type, and OBJECT falls to the
		// default branch as a quoted string.
		switch (WFRRuleType.get(e.getAttributeValue(TYPE))) {
		case LONG:
		case DOUBLE:
			return String.valueOf(Functions.toNumber(e.getValue()));
		case BOOLEAN:
			return String.valueOf(Boolean.parseBoolean(e.getValue()));
		default:
			return "\"" + Functions.stringToJs(e.getValue()) + "\"";
		}
	}

	@Override
	protected String variable(String name) {
		// Only declared inputs and variables give their reduced name; any other name gives null.
		return inputs.contains(name) || variables.contains(name) ? RulesFunctions.reduceVariable(name) : null;
	}

	@Override
	protected String field(String name) throws Exception {
		checkError(name);
		return nullValue();
	}

	@Override
	protected String function(String name, List<String> args) throws Exception {
		// The callee is written under its reduced name, as getJsFunction names every client rule.
		StringBuilder call = new StringBuilder(RulesFunctions.reduceVariable(name)).append('(');
		for (int i = 0; i < args.size(); i++)
			call.append(i > 0 ? ", " : "").append(args.get(i));
		return call.append(')').toString();
	}

	@Override
	protected String sql(Element e) throws Exception {
		checkError(SQL);
		return nullValue();
	}
}
