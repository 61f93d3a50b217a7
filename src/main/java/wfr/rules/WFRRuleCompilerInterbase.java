/*
 * Adapts the shared rule compiler's SQL generation for Interbase. It registers its own SQLCONCAT
 * operator before each SQL-function lookup, then leaves the rest to the base class. It writes
 * typed constants as SQL literals into the caller's buffer. A DATA constant is rebuilt from its
 * Calendar fields in month, day, year, time order.
 */
package wfr.rules;

import java.util.Calendar;
import java.util.Date;

import org.jdom.Element;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.util.Functions;

public class WFRRuleCompilerInterbase extends WFRRuleCompiler {

	@Override
	public RuleOperator getSqlFunctionOp(Element n, String param) throws Exception {
		// The operators map is inherited; each call overwrites the SQLCONCAT entry before the base
		// lookup reads it.
		operators.put("SQLCONCAT", new RuleOperator(a.a("")));
		return super.getSqlFunctionOp(n, param);
	}

	public WFRRuleCompilerInterbase(WFRSystem sys, boolean exceptOnCheckError) {
		super(sys, exceptOnCheckError);
	}

	@Override
	protected void parseSQLConstant(Element compFunc, String fieldName, String likeMode,
			StringBuilder buffer) throws Exception {

		// Boolean.valueOf accepts "true" in any case; a missing attribute counts as false and
		// falls through to typed handling.
		if (Boolean.valueOf(compFunc.getAttributeValue("NULL"))) {
			buffer.append("NULL");
			return;
		}

		// The reduced TYPE chooses the literal form; a type matched by no branch appends nothing.
		String type = RulesFunctions.reduceVariable(compFunc.getAttributeValue("TYPE"), true);
		String value = compFunc.getValue();

		if ("INTEIRO".equals(type))
			buffer.append(Functions.toNumber(value).intValue());

		else if ("FRACIONADO".equals(type) || "NUMERO".equals(type))
			buffer.append(Functions.toNumber(value).doubleValue());

		else if ("DATA".equals(type)) {
			Date dt = Functions.toDate(value);
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);

			// Calendar.MONTH is zero-based
			String date = (cal.get(Calendar.MONTH) + 1) + a.a("") + cal.get(Calendar.DAY_OF_MONTH)
					+ a.a("") + cal.get(Calendar.YEAR) + a.a("")
					+ cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":"
					+ cal.get(Calendar.SECOND);

			buffer.append(a.a("")).append(date).append(a.a(""));
		}

		else if ("HORA".equals(type)) {
			buffer.append(a.a("")).append(value).append(a.a(""));
		}

		else if ("LOGICO".equals(type)) {
			boolean b = new Boolean(value).booleanValue();
			// Any value other than a case-insensitive "true" yields 0.
			buffer.append(b ? "1" : "0");
		}

		else if ("LETRAS".equals(type) || "CAMPO".equals(type)
				|| "COMPONENTE".equals(type)) {
			buffer.append(a.a(""));
			// SOLIKE puts a fragment on both sides of the text, SOLIKEEND only before it and
			// SOLIKESTARTING only after it.
			if ("SOLIKE".equals(likeMode)
					|| "SOLIKEEND".equals(likeMode))
				buffer.append(a.a(""));
			// Doubling quotes keeps the text inside one SQL string literal: O'Brien becomes
			// O''Brien.
			buffer.append(value.replace("'", "''"));

			if ("SOLIKE".equals(likeMode)
					|| "SOLIKESTARTING".equals(likeMode))
				buffer.append(a.a(""));

			buffer.append(a.a(""));
		}

	}

}
