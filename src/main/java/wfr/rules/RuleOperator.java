package wfr.rules;

import java.util.List;

/**
 * An operator of the SQL a rule composes (e.g. SQLCONCAT), as the dialect writes it.
 */
public class RuleOperator {
	private String operator;

	public RuleOperator(String operator) {
		this.operator = operator;
	}

	public String apply(List<String> operands) {
		StringBuilder result = new StringBuilder("(");
		for (int i = 0; i < operands.size(); i++) {
			if (i > 0)
				result.append(' ').append(operator).append(' ');
			result.append(operands.get(i));
		}
		return result.append(')').toString();
	}
}
