package wfr.rules;

/**
 * Names of the rule XML. The root holds PARAM and VAR (name as text, TYPE) and the flow nodes
 * (EXPRESSION, DECISION, LOOP, END with ID, NAME, NEXT, TRUE, FALSE and VARIABLE, the variable an
 * expression's value goes to); its TYPE is the return type, its START the first node. A node holds one
 * expression: CONSTANT (TYPE, NULL), VARIABLE, FIELD, FUNCTION (NAME, its arguments as children) or SQL
 * (text with CONSTANT children, FIELD the field it is compared with and LIKE one of SOLIKE, SOLIKESTARTING or
 * SOLIKEEND, operator FUNCTIONs such as SQLCONCAT, and other expressions, bound as parameters).
 */
public interface RulesConstants {
	String PARAM = "PARAM";
	String VAR = "VAR";
	String TYPE = "TYPE";
	String NULL = "NULL";
	String START = "START";

	String EXPRESSION = "EXPRESSION";
	String DECISION = "DECISION";
	String LOOP = "LOOP";
	String END = "END";
	String ID = "ID";
	String NAME = "NAME";
	String NEXT = "NEXT";
	String TRUE = "TRUE";
	String FALSE = "FALSE";

	String CONSTANT = "CONSTANT";
	String VARIABLE = "VARIABLE";
	String FIELD = "FIELD";
	String FUNCTION = "FUNCTION";
	String SQL = "SQL";
	String LIKE = "LIKE";
}
