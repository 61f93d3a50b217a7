/*
 * Generates a Java class from a rule's XML flow. getFunction calls load to collect the parameter
 * and variable names, writes a class extending WFRRule whose instance initializer sets the names,
 * value arrays and metadata, and then has flow write run as a step loop over a switch. expression
 * turns each node's expression into Java recursively, and sql turns SQL content into a query call
 * with its values bound as parameters and its constants inlined. The rule, the names and the step
 * table are held in fields during one compile. Unresolved references go through checkError, which
 * throws or logs depending on exceptOnCheckError.
 */
package wfr.rules;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Text;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * The default rule compiler: writes a rule's flow (see RulesConstants) as a Java class whose run walks the
 * nodes step by step, and the SQL the rule composes in a generic dialect that subclasses adapt.
 */
public class WFRRuleCompiler extends WFRRuleCompilerAb implements RulesConstants {
	private static Logger logger = Logger.getLogger(WFRRuleCompiler.class);

	/**
	 * Reduced SQL function name to operator; SQLCONCAT joins ["a", "b"] as "(a + b)", and
	 * subclasses put their dialect's operators here.
	 */
	protected Map<String, RuleOperator> operators = new HashMap<String, RuleOperator>();
	protected Rule rule;
	protected List<String> inputs;
	protected List<String> variables;
	/**
	 * Node ID to case number, starting at 1 in document order; 0 matches no case, so run returns
	 * the null value.
	 */
	private Map<String, Integer> steps = new HashMap<String, Integer>();

	public WFRRuleCompiler(WFRSystem sys, boolean exceptOnCheckError) {
		super(sys, exceptOnCheckError);
		operators.put("SQLCONCAT", new RuleOperator("+"));
	}

	@Override
	public void getFunction(Rule rule, String packageName, String imports) throws Exception {
		load(rule);
		Element root = rule.getRoot();
		StringBuilder b = header(packageName, rule.getNome(), imports);
		b.append("\t{\n");
		b.append("\t\tinputNames = new String[] {").append(literals(inputs)).append("};\n");
		b.append("\t\tvariableNames = new String[] {").append(literals(variables)).append("};\n");
		b.append("\t\tcurrentInputs = values(").append(inputs.size()).append(");\n");
		b.append("\t\tcurrentVariables = values(").append(variables.size()).append(");\n");
		// One metadata type per PARAM in document order, matching the indexes of currentInputs;
		// WFRRule.start uses them to convert text arguments.
		for (Object param : root.getChildren(PARAM))
			b.append("\t\tmetaData.add(\"").append(java(((Element) param).getAttributeValue(TYPE))).append("\");\n");
		b.append("\t\tmetaData.setReturnType(\"").append(java(root.getAttributeValue(TYPE))).append("\");\n");
		// The block above is an instance initializer, so both generated constructors run it.
		b.append("\t}\n\n\tpublic Variant run(Variant... args) throws Exception {\n");
		flow(b);
		b.append("\t}\n}\n");
		rule.setFunction(b.toString());
	}

	@Override
	public StringBuilder compileJavaFunction(String source, String packageName, String className, String imports)
			throws Exception {
		StringBuilder b = header(packageName, className, imports);
		b.append("\tpublic Variant run(Variant... args) throws Exception {\n").append(source).append("\n\t}\n}\n");
		return b;
	}

	private StringBuilder header(String packageName, String className, String imports) {
		StringBuilder b = new StringBuilder();
		// An empty package name puts the class in the default package; imports are appended as
		// given.
		if (packageName.length() > 0)
			b.append("package ").append(packageName).append(";\n\n");
		b.append("import wfr.database.DBConnection;\nimport wfr.rules.*;\nimport wfr.sys.WFRFormData;\n");
		b.append(imports).append("\npublic class ").append(className).append(" extends WFRRule {\n");
		b.append("\tpublic ").append(className).append("() {\n\t}\n\n");
		b.append("\tpublic ").append(className).append("(WFRRuleManager manager, DBConnection connection, ");
		b.append("WFRRuleClient client, WFRFormData fields) {\n\t\tsuper(manager, connection, client, fields);\n\t}\n\n");
		return b;
	}

	protected void load(Rule rule) {
		this.rule = rule;
		inputs = names(rule.getRoot(), PARAM);
		variables = names(rule.getRoot(), VAR);
	}

	private List<String> names(Element root, String kind) {
		List<String> names = new ArrayList<String>();
		for (Object o : root.getChildren(kind))
			names.add(((Element) o).getValue());
		return names;
	}

	/**
	 * The body walking the flow: a loop over a switch with one case per node.
	 */
	protected void flow(StringBuilder b) throws Exception {
		List<Element> nodes = new ArrayList<Element>();
		// Only EXPRESSION, DECISION, LOOP and END children become steps; PARAM, VAR and other
		// children are skipped.
		for (Object o : rule.getRoot().getChildren()) {
			String kind = ((Element) o).getName();
			if (EXPRESSION.equals(kind) || DECISION.equals(kind) || LOOP.equals(kind) || END.equals(kind))
				nodes.add((Element) o);
		}
		steps.clear();
		// All nodes are numbered before any case is written, so references to later nodes resolve.
		for (int i = 0; i < nodes.size(); i++)
			steps.put(nodes.get(i).getAttributeValue(ID), i + 1);
		String start = rule.getRoot().getAttributeValue(START);
		// Without START the first node runs; an unknown START goes through checkError and gives 0.
		b.append(locals(start == null ? 1 : step(start)));
		b.append("\t\twhile (true) {\n\t\t\tswitch (step) {\n");
		for (int i = 0; i < nodes.size(); i++)
			node(nodes.get(i), i + 1, b);
		// Step 0, from a missing or unknown next node, ends the run with the null value.
		b.append("\t\t\tdefault:\n\t\t\t\treturn ").append(nullValue()).append(";\n\t\t\t}\n\t\t}\n");
	}

	private void node(Element node, int step, StringBuilder b) throws Exception {
		String kind = node.getName();
		String id = java(node.getAttributeValue(ID));
		String name = java(node.getAttributeValue(NAME));
		// An EXPRESSION follows NEXT, a DECISION or LOOP follows TRUE and an END follows nothing.
		String nextId = END.equals(kind) ? null : node.getAttributeValue(EXPRESSION.equals(kind) ? NEXT : TRUE);
		int next = nextId == null ? 0 : step(nextId);
		// Only the first child is compiled; a node without children uses the null value.
		Element expression = node.getChildren().isEmpty() ? null : (Element) node.getChildren().get(0);
		String value = expression == null ? nullValue() : expression(expression);
		b.append("\t\t\tcase ").append(step).append(":\n");
		if (rule.isDebugMode())
			line(b, "debug(new Variant(\"" + id + "\"), new Variant(\"" + java(nextId) + "\"))");
		if (EXPRESSION.equals(kind)) {
			mark(b, "markExpressionStart(this, \"" + name + "\", \"" + id + "\", \"" + kind + "\")");
			line(b, "value = " + value);
			String target = node.getAttributeValue(VARIABLE);
			// An unknown target goes through checkError; the value is computed but stored nowhere.
			if (target != null) {
				if (variable(target) != null)
					line(b, variable(target) + " = value");
				else
					checkError(target);
			}
			mark(b, "markExpressionEnd(this)");
			line(b, "step = " + next);
			line(b, "break");
		} else if (END.equals(kind)) {
			mark(b, "markReturnStart(this, \"" + name + "\", \"" + id + "\")");
			line(b, "value = " + value);
			mark(b, "markReturnEnd(this, value)");
			line(b, "return value");
		} else {
			// DECISION and LOOP differ only in their profiler marks. With TRUE at step 2 and FALSE
			// at step 3 the case sets step = test ? 2 : 3.
			String marks = DECISION.equals(kind) ? "markDecision" : "markLoop";
			mark(b, marks + "Start(this, \"" + name + "\", \"" + id + "\")");
			line(b, "test = " + condition(value));
			mark(b, marks + "End(this, test)");
			line(b, "step = test ? " + next + " : " + step(node.getAttributeValue(FALSE)));
			line(b, "break");
		}
	}

	private void line(StringBuilder b, String statement) {
		b.append("\t\t\t\t").append(statement).append(";\n");
	}

	private void mark(StringBuilder b, String call) {
		// The profiler local exists only in profile builds and is null in runs that are not
		// profiled, hence the check.
		if (rule.isProfileMode())
			b.append("\t\t\t\tif (profiler != null) profiler.").append(call).append(";\n");
	}

	protected int step(String id) throws Exception {
		Integer step = steps.get(id);
		if (step == null) {
			// When checkError only logs, the unknown ID maps to 0, which ends the run.
			checkError(id);
			return 0;
		}
		return step.intValue();
	}

	protected void checkError(String reference) throws Exception {
		if (exceptOnCheckError)
			throw new WFRException(ExceptionMessage.ERROR_INVALID_XML_REFERENCE_NOT_FOUND, reference);
		logger.error(rule.getNomeOriginal(), sys.getCode(), reference);
	}

	protected String expression(Element e) throws Exception {
		String kind = e.getName();
		if (CONSTANT.equals(kind))
			return constant(e);
		// An unknown variable falls through to checkError with its name; an element with empty
		// text is reported by its kind.
		if (VARIABLE.equals(kind)) {
			String variable = variable(e.getTextTrim());
			if (variable != null)
				return variable;
		} else if (FIELD.equals(kind))
			return field(e.getTextTrim());
		else if (FUNCTION.equals(kind)) {
			List<String> args = new ArrayList<String>();
			// Arguments are compiled left to right before the call is written.
			for (Object o : e.getChildren())
				args.add(expression((Element) o));
			return function(e.getAttributeValue(NAME), args);
		} else if (SQL.equals(kind))
			return sql(e);
		checkError(e.getTextTrim().length() > 0 ? e.getTextTrim() : kind);
		return nullValue();
	}

	protected String locals(int start) {
		// step, value and test are shared by every case of the switch.
		return "\t\tint step = " + start + ";\n\t\tVariant value = Variant.VARIANT_NULL;\n\t\tboolean test = false;\n"
				+ (rule.isProfileMode() ? "\t\tProfileManager profiler = profiler();\n" : "");
	}

	protected String nullValue() {
		return "Variant.VARIANT_NULL";
	}

	protected String condition(String value) {
		return "(" + value + ").getBoolean()";
	}

	protected String constant(Element e) {
		// NULL="true", in any letter case, gives the null value.
		if (Boolean.valueOf(e.getAttributeValue(NULL)))
			return nullValue();
		return "new Variant(WFRRuleType." + WFRRuleType.get(e.getAttributeValue(TYPE)).name() + ", \"" + java(e.getValue())
				+ "\", false)";
	}

	/**
	 * The expression of a parameter or variable of the rule, null when the rule has none of that name.
	 */
	protected String variable(String name) {
		// Inputs are checked first, the same order WFRRule.getVariableValueByName uses at run
		// time.
		if (inputs.contains(name))
			return "currentInputs[" + inputs.indexOf(name) + "]";
		if (variables.contains(name))
			return "currentVariables[" + variables.indexOf(name) + "]";
		return null;
	}

	protected String field(String name) throws Exception {
		return "field(\"" + java(name) + "\")";
	}

	/**
	 * A call of an activity (WFRRuleActivities), of a flow function of the system or else of another rule.
	 */
	protected String function(String name, List<String> args) throws Exception {
		StringBuilder list = new StringBuilder();
		for (String arg : args)
			list.append(", ").append(arg);
		// Activities win over flow functions, and flow functions over sub-rules, so a rule with an
		// activity's name is never called through call.
		for (Method method : WFRRuleActivities.class.getDeclaredMethods()) {
			if (method.getName().equals(name))
				return "WFRRuleActivities." + name + "(manager, connection, client, fields" + list + ")";
		}
		FlowMethodsManager flowMethods = sys.getFlowMethodsManager();
		String reduced = RulesFunctions.reduceVariable(name);
		// The system's flow functions must have been loaded first, or hasFunction is false and the
		// name is called as a sub-rule.
		if (flowMethods != null && flowMethods.hasFunction(reduced))
			return flowMethods.getJavaClassName() + "." + reduced + "(manager, connection, client, fields" + list + ")";
		// A sub-rule is looked up by its unreduced name when the rule runs.
		return "call(\"" + java(name) + "\"" + list + ")";
	}

	protected String sql(Element e) throws Exception {
		StringBuilder text = new StringBuilder();
		List<String> params = new ArrayList<String>();
		// Text stays literal, and child elements become inline constants, operator expressions or
		// ? placeholders. Text "SELECT * FROM T WHERE ID = " followed by a VARIABLE for the first
		// input gives query("SELECT * FROM T WHERE ID = ?", currentInputs[0]).
		for (Object o : e.getContent()) {
			if (o instanceof Text)
				text.append(((Text) o).getText());
			else if (o instanceof Element)
				sqlValue((Element) o, text, params);
		}
		StringBuilder call = new StringBuilder("query(\"").append(java(text.toString())).append('"');
		for (String param : params)
			call.append(", ").append(param);
		return call.append(')').toString();
	}

	private void sqlValue(Element e, StringBuilder text, List<String> params) throws Exception {
		RuleOperator operator = null;
		// The constant's FIELD and LIKE attributes are passed on; this implementation uses only
		// LIKE.
		if (CONSTANT.equals(e.getName()))
			parseSQLConstant(e, e.getAttributeValue(FIELD), e.getAttributeValue(LIKE), text);
		else if (FUNCTION.equals(e.getName())
				&& (operator = getSqlFunctionOp(e, RulesFunctions.reduceVariable(e.getAttributeValue(NAME), true))) != null) {
			List<String> operands = new ArrayList<String>();
			for (Object o : e.getChildren()) {
				StringBuilder operand = new StringBuilder();
				// Operands are written in order, so nested parameters join params in the same
				// order as their ? marks in the text.
				sqlValue((Element) o, operand, params);
				operands.add(operand.toString());
			}
			text.append(operator.apply(operands));
		} else {
			text.append('?');
			params.add(expression(e));
		}
	}

	/**
	 * Writes a constant of the rule into its SQL.
	 */
	protected void parseSQLConstant(Element compFunc, String fieldName, String likeMode, StringBuilder buffer)
			throws Exception {
		if (Boolean.valueOf(compFunc.getAttributeValue(NULL))) {
			buffer.append("NULL");
			return;
		}
		String type = RulesFunctions.reduceVariable(compFunc.getAttributeValue(TYPE), true);
		String value = compFunc.getValue();
		// Numbers and booleans are written bare ("true" gives 1, anything else 0); other values
		// are quoted with quotes doubled: O'Brien with SOLIKE gives '%O''Brien%', abc with
		// SOLIKESTARTING gives 'abc%' and with SOLIKEEND '%abc'.
		if ("INTEIRO".equals(type))
			buffer.append(Functions.toNumber(value).intValue());
		else if ("FRACIONADO".equals(type) || "NUMERO".equals(type))
			buffer.append(Functions.toNumber(value).doubleValue());
		else if ("LOGICO".equals(type))
			buffer.append(Boolean.parseBoolean(value) ? "1" : "0");
		else {
			buffer.append('\'');
			if ("SOLIKE".equals(likeMode) || "SOLIKEEND".equals(likeMode))
				buffer.append('%');
			buffer.append(value.replace("'", "''"));
			if ("SOLIKE".equals(likeMode) || "SOLIKESTARTING".equals(likeMode))
				buffer.append('%');
			buffer.append('\'');
		}
	}

	/**
	 * The operator the SQL function n stands for in this dialect (param: its reduced name), null for none.
	 */
	public RuleOperator getSqlFunctionOp(Element n, String param) throws Exception {
		return operators.get(param);
	}

	protected String literals(List<String> values) {
		StringBuilder b = new StringBuilder();
		for (String value : values)
			b.append(b.length() > 0 ? ", \"" : "\"").append(java(value)).append('"');
		return b.toString();
	}

	protected static String java(String text) {
		// Escapes text so it can sit inside a double-quoted literal of the generated source.
		return Functions.stringToJava(text);
	}
}
