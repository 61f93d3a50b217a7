/*
 * Scans the expression once, in the constructor, and keeps each identifier that is not a keyword,
 * in order of first appearance and without duplicates; "A > 1 AND b = 'c'" gives A and b.
 */
package wfr.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A logical expression (comparisons joined by AND, OR, NOT), read for the names of its variables.
 */
public class LogicalExpression {
	private static final String[] KEYWORDS = { "AND", "OR", "NOT", "TRUE", "FALSE", "NULL" };

	private List<String> variables = new ArrayList<String>();

	public LogicalExpression(String expression) {
		int i = 0;
		int length = expression.length();
		while (i < length) {
			char c = expression.charAt(i);
			if (c == '\'' || c == '"') {
				// Quoted text is skipped whole, so names inside quotes are never variables; an
				// unclosed quote throws IllegalArgumentException.
				int end = expression.indexOf(c, i + 1);
				if (end < 0)
					throw new IllegalArgumentException(expression);
				i = end + 1;
			} else if (Character.isDigit(c)) {
				while (i < length && (Character.isDigit(expression.charAt(i)) || expression.charAt(i) == '.'))
					i++;
			} else if (Character.isLetter(c) || c == '_') {
				int start = i;
				while (i < length && (Character.isLetterOrDigit(expression.charAt(i)) || expression.charAt(i) == '_'))
					i++;
				String name = expression.substring(start, i);
				// Keywords match in any case, but variables compare case-sensitively, so "a" and
				// "A" are both kept.
				if (!isKeyword(name) && !variables.contains(name))
					variables.add(name);
			} else
				i++;
		}
	}

	private static boolean isKeyword(String name) {
		for (String keyword : KEYWORDS)
			if (keyword.equalsIgnoreCase(name))
				return true;
		return false;
	}

	public String[] variableNames() {
		return variables.toArray(new String[variables.size()]);
	}
}
