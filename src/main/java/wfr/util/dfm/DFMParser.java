/*
 * Parses a text source one character at a time into a tree of DFMObject nodes, each holding a
 * type, a string property map and child nodes. load stores the source and calls parse, which
 * resets the cursor and the root and hands the root to parseObject; parseObject recurses for
 * nested objects. All reading goes through the shared cursor fields parseIndex, current and
 * endOfParse, which only getNext advances, so each helper leaves current on the first character it
 * did not consume.
 */
package wfr.util.dfm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

public class DFMParser {

	/**
	 * A node whose level is its depth: the root is 0 and each child is parent.level + 1; toString
	 * indents by it.
	 */
	public class DFMObject {

		private int level;
		private DFMObject parent;
		private String type = "";
		/**
		 * toString walks this HashMap in its own iteration order, so property lines need not come
		 * out in source order.
		 */
		protected Map<String, String> properties;
		protected List<DFMObject> objects;

		public DFMObject getParent() {
			return parent;
		}

		public DFMObject() {
			parent = null;
			level = 0;
			objects = new ArrayList<>();
			properties = new HashMap<>();
		}

		public int getLevel() {
			return level;
		}

		@Override
		public String toString() {

			StringBuilder tabs = new StringBuilder();
			StringBuilder tabsSub = new StringBuilder();
			StringBuilder sb = new StringBuilder();

			// Indent is level * 2 repetitions; at level 1 that gives 2 for the header and 4
			// (tabsSub) for each property line.
			for (int i = 0; i < level * 2; ++i)
				tabs.append(a.a(""));

			for (int i = 0; i < (level + 1) * 2; ++i)
				tabsSub.append(a.a(""));

			sb.append(tabs).append(a.a(""));

			final String name = properties.get(a.a(""));
			if (name != null)
				sb.append(name).append(a.a(""));

			sb.append(type + "\n");

			for (String key : properties.keySet()) {
				String value = properties.get(key);
				sb.append(tabsSub).append(key).append(a.a("")).append(value)
						.append("\n");
			}

			for (DFMObject obj : objects)
				sb.append(obj.toString()).append("\n");

			sb.append(tabs).append(a.a(""));

			return sb.toString();
		}

		public String getProperty(String propertyName) {
			return properties.get(propertyName);
		}

	}

	private static final String exprHexDigits = "";
	private static final String exprDigits = "";
	private static final String exprBlankReturns = "";
	private static final String exprIdentifier = "";
	private static final String exprPropertyIdentifier = "";
	private static final String exprColon = "";
	private static final String exprSetValue = "";
	private static final String exprEqual = "";

	private String source = "";
	private DFMObject root;
	private int parseIndex = 0;
	private String current = "";
	private boolean endOfParse = false;

	/**
	 * Skips blanks, then picks a reader from the first character of the value; when no branch
	 * matches it returns null, which parseObject stores as the value.
	 */
	private String getValue() {
		String result = null;
		getBlanks();

		if (current.matches(a.a("")))
			result = getToken(exprDigits);
		else if (current.matches(a.a("")))
			result = getToken(exprIdentifier);
		else if (current.matches(a.a("")))
			result = getString(false);
		else if (current.equals("")) {
			// Steps over the opening character, reads an exprHexDigits token, then steps over the
			// closing one.
			getNext();
			result = getToken(exprHexDigits);
			getNext();
		} else if (current.equals(a.a(""))) {
			getNext();
			getBlanks();
			if (current.matches(a.a("")))
				result = getString(true);
			else
				result = getIntegers();
			getNext();
		} else if (current.equals(a.a(""))) {
			getNext();
			result = "";
			// Concatenates tokens up to the closing character or end of input, dropping the blanks
			// between them.
			while (!current.equals(a.a("")) && !endOfParse) {
				getBlanks();
				result += getToken(exprHexDigits);
			}
			getNext();
		}
		return result;
	}

	public class DFMParserException extends Exception {
		private static final long serialVersionUID = 1027037629572429838L;

		public DFMParserException(String msg) {
			super(msg);
		}
	}

	/**
	 * Fills parent with an optional name and its type, then reads entries until the end token,
	 * recursing with a new linked child for each nested object.
	 */
	private void parseObject(DFMObject parent) throws DFMParserException {
		String token = getToken(exprPropertyIdentifier);
		String name = null;
		if (getToken(exprColon).equals("")) {
			name = token;
			token = getToken(exprPropertyIdentifier);
			parent.properties.put(a.a(""), name);
			parent.type = token;
		} else
			parent.type = token;

		String value = null;

		do {
			token = getToken(exprPropertyIdentifier);
			if (token.equals(a.a(""))) {
				DFMObject newObject;
				parent.objects.add(newObject = new DFMObject());
				newObject.parent = parent;
				newObject.level = parent.level + 1;

				parseObject(newObject);
			} else if (token.equals(a.a(""))) {
				return;
			} else {
				// A property name must be followed by the exprEqual token; the message carries
				// parseIndex, the position where reading stopped.
				if (!getToken(exprEqual).equals("")) {
					throw new DFMParserException(a.a("")
							+ parseIndex);
				}
				value = getValue();
				parent.properties.put(token, value);
			}
		} while (!endOfParse);
	}

	public DFMObject getRoot() {
		return root;
	}

	/**
	 * Joins quoted pieces and escaped characters; with concatenate true, CRLF goes before a piece
	 * unless the continuation character preceded it, so pieces A, B give "A\r\nB" without it and
	 * "AB" with it.
	 */
	private String getString(boolean concatenate) {
		StringBuilder sb = new StringBuilder();
		boolean isBlankLine = false;

		while (current.matches(a.a("")) && !endOfParse) {
			if (concatenate && isBlankLine)
				sb.append("\r\n");

			isBlankLine = true;
			if (current.equals(a.a("")))
				sb.append(getQuotedString());
			else if (current.equals(""))
				sb.append(getEscapedChar());

			getBlanks();
			if (current.equals(a.a(""))) {
				isBlankLine = false;
				getNext();
				getBlanks();
			}
		}

		return sb.toString();
	}

	private String getEscapedChar() {
		getNext();
		// Integer.parseInt throws NumberFormatException when the token is empty; the int is then
		// cast to a char.
		return String.valueOf((char) Integer.parseInt(getToken(exprDigits)));
	}

	private String getQuotedString() {
		getNext();
		StringBuilder sb = new StringBuilder();

		while (!current.equals(a.a("")) && !endOfParse) {
			sb.append(current);
			getNext();
		}
		getNext();

		return sb.toString();
	}

	public DFMParser() {

	}

	public DFMParser(String source) throws DFMParserException {
		load(source);
	}

	private void getNext() {
		// At the end it sets endOfParse and leaves current on the last character, which stops
		// every loop that tests endOfParse.
		if (++parseIndex < source.length()) {
			current = source.substring(parseIndex, parseIndex + 1);
		} else
			endOfParse = true;
	}

	private void parse() throws DFMParserException {

		String token;
		endOfParse = false;

		root = new DFMObject();
		parseIndex = 0;
		// substring(0, 1) throws on an empty source, so the source must hold at least one
		// character.
		current = source.substring(parseIndex, parseIndex + 1);

		getBlanks();
		token = getToken(exprPropertyIdentifier);

		if (token.equals(a.a(""))) {
			parseObject(root);
		} else
			throw new DFMParserException(a.a("") + token);
	}

	private void getBlanks() {
		while (current.matches(exprBlankReturns) && !endOfParse)
			getNext();
	}

	@Override
	public String toString() {
		return root.toString();
	}

	private String getIntegers() {
		StringBuilder sb = new StringBuilder();
		boolean f = true;
		// The flag f keeps the separator out before the first token.
		while (current.matches(a.a("")) && !endOfParse) {
			if (f)
				f = false;
			else
				sb.append(a.a(""));
			sb.append(getToken(exprDigits));
			getBlanks();
		}
		return sb.toString();
	}

	public void load(String source) throws DFMParserException {
		this.source = source;
		parse();
	}

	private String getToken(String expr) {
		getBlanks();
		StringBuilder sb = new StringBuilder();
		// Returns an empty string when current does not match expr.
		while (current.matches(expr) && !endOfParse) {
			sb.append(current);
			getNext();
		}
		return sb.toString();
	}
}
