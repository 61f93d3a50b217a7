/*
 * Builds a drop-down list from two newline-separated component properties, pairing each line of
 * LISTA (translated as the shown label) with the line at the same position of VALORES (the key).
 * designJsObject prints the client-side definition, made of a descriptor built from the
 * component's geometry and values, then the label and key arrays, the default lookup text and any
 * optional settings. getShowValue maps the current field value back to its label. The navigation
 * methods print the items through navigateResult, optionally filtered against the labels.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class HTMLComboBox extends HTMLElement implements HTMLNavigationShow {
	private static final long serialVersionUID = -8687293613567996523L;
	/**
	 * Labels, index-aligned with keys; both lists always get the same number of entries from the
	 * constructor.
	 */
	private List<String> values;
	private List<String> keys = new ArrayList<String>();
		
	@Override
	public void designJsObject() throws Exception {
		StringBuilder str = new StringBuilder();
		str.append(a.a("")).append(component.getCode()).append(a.a(""));
		str.append(getClass().getSimpleName()).append(a.a("")); 
		str.append(component.getForm().getSystem().getCode()).append(a.a("")); 
		str.append(component.getForm().getCode()).append(a.a(""));
		str.append(component.getCode()).append(a.a("")); 
		str.append(getX()).append(a.a("")); 
		str.append(getY()).append(a.a("")); 
		str.append(getWidth()).append(a.a("")); 
		str.append(getHeight()).append(a.a(""));
		str.append(Functions.stringToJs(component.getDescription())).append(a.a(""));
		str.append(getJsValue()).append(a.a(""));
		str.append(getJsShowValue()).append(a.a(""));
		str.append(a.a(""));

		out.println(str);		
		out.println(a.a("") + component.getCodeStr() + a.a("") + toArray(values) + a.a(""));	 	
		out.println(a.a("") + component.getCodeStr() + a.a("") + toArray(keys) + a.a(""));	 	
		out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToJs(getLookupDefaultText()) + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToJs(Functions.stringToXMLString(getLookupDefaultText())) + a.a(""));
		
		String raux = component.getProperty(ComponentProperty.PLACE_HOLDER).trim();
		if (raux.length() > 0) {
			out.println(a.a("") + component.getCode() + a.a("") + raux + a.a(""));
		}
		
		raux = component.getProperty(ComponentProperty.BUSCA_INCREMENTAL);
		if (raux.length() > 0) {
			out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToBoolean(raux) + a.a(""));
		}
			
		// The initial filter type is 3 unless the component property, or failing that the system
		// advanced property, parses as an integer; text that is not a number keeps 3. It is
		// printed only when it is between 1 and 4, so "7" prints nothing while "abc" prints 3.
		int i = 3;
		raux = component.getProperty(ComponentProperty.TIPO_FILTRO_INICIAL);
		if (raux.length() > 0) {
			if (raux.length() > 0) {
				try { i = Integer.parseInt(raux); } catch (NumberFormatException e) { }
			}
		} else {
			raux = sys.getAdvancedProperty(a.a(""));
			if (raux.length() > 0) {
				try { i = Integer.parseInt(raux); } catch (NumberFormatException e) { }
			}				
		}
		if (i >= 1 && i <= 4) out.println(a.a("") + component.getCode() + a.a("") + i + a.a(""));
	}
	
	private String getLookupDefaultText() {
		return WFRConfig.config().get(a.a(""), a.a(""));
	}

	public HTMLComboBox(HTMLInterface htmli, WFRData data, WFRSystem system, WFRComponent component, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, system, component, rs, out);		
		// StringTokenizer skips blank lines, so pairing is by position among the non-blank lines
		// of each property.
		StringTokenizer values = new StringTokenizer(component.getProperty(ComponentProperty.VALORES), "\n");
		String str;
		StringTokenizer stValue = new StringTokenizer(component.getProperty(ComponentProperty.LISTA), "\n");
		this.values = new ArrayList<String>();
		// The loop is driven by LISTA. Missing VALORES lines give an empty key, and extra VALORES
		// lines are dropped: LISTA "A\nB\nC" with VALORES "1\n2" gives keys ["1","2",""].
		while (stValue.hasMoreTokens()) {
			str = values.hasMoreTokens() ? values.nextToken().trim() : "";
			String i = Functions.translate(stValue.nextToken().trim(), component.getForm(), system.getApplicationResources());
			this.keys.add(str);
			this.values.add(i);
		}
	}
	
	@Override
	public void showResultsDown() throws Exception { }
	
	/**
	 * Each element is passed through stringToJs and wrapped, with separators only between
	 * elements; a null or empty list yields an empty string.
	 */
	public String toArray(List<String> list) {
		StringBuilder str = new StringBuilder();
		if (list != null) {
			for (Iterator<String> iter = list.iterator(); iter.hasNext();) {
				String o = iter.next();
				if (str.length() > 0) str.append(a.a(""));
				str.append(a.a("")).append(Functions.stringToJs(o)).append(a.a(""));
			}
		}
		return "" + str.toString() + "";
	}

	@Override
	public String getShowValue() {
		// Each key is coerced to the type of the current value before comparing, so a numeric
		// value is matched against the key converted by toNumber, and a boolean against
		// parseBoolean of the key. Otherwise the strings are compared directly. The first matching
		// key wins, and with no match the configured default lookup text is returned.
		Object value = getObjectValue();
		boolean n = Functions.isNumeric(value);
		boolean b = Functions.isBoolean(value);
		Object v;
		for(int i = 0; i < this.keys.size(); i++) {
			String key = this.keys.get(i);
			v = key;
			if (n) {
				v = Functions.toNumber(key);
			} else if (b) {
				v = Boolean.parseBoolean(key);
			}
			if (Functions.objectEquals(value, v)) {
				return Functions.translate(this.values.get(i), component.getForm(), sys.getApplicationResources());
			}				
		}
		return getLookupDefaultText();
	}
	
	@Override
	public void showResult(ResultSet a) throws Exception { }
	@Override
	public void showResultsTop() throws Exception { }	
	
	@Override
	public Object getValue() { 
		return super.getValue();
	}
	
	@Override
	public ResultSet getNavigationResultSet() throws Exception {
		return null;
	}
		
	@Override
	public void innerHTML(WFRPrintWriter writer, String htmlMode) throws Exception {
		if (component.isDBAware()) {
			// Only data-aware components emit their value, and it is printed to the element's own
			// out rather than to the writer argument.
			out.println(a.a("")+ component.getCode() + a.a("") + getJsValue() + a.a(""));
		}
	}

	// --------------------------------------------------------------------------------------------------------------	
	// Navegação -
	// --------------------------------------------------------------------------------------------------------------

	@Override
	public boolean searchResults(List<String> fields, List<String> values, List<String> filterTypes, boolean ignoreCase, boolean insensitiveAccents) throws Exception {
		String filterValue = "";
		int filterType = -1;
		
		// Only the first value and the first filter type are used. A filter type that is not an
		// integer makes parseInt throw NumberFormatException.
		if (values != null && !values.isEmpty()) filterValue = values.iterator().next();
		if (filterTypes != null && !filterTypes.isEmpty()) filterType = Integer.parseInt(filterTypes.iterator().next().toString());		
		
		navigateResult(true, filterValue, filterType);		
		return true;
	}
	
	@Override
	public void navigateResults(String filter, boolean filterIgnoreCase, boolean filterInsensitiveAccents) throws Exception {
		// Passes no filter, so every item is listed.
		navigateResult(false, "", -1);
	}
	
	/**
	 * Prints a leading entry with the default lookup text, then one entry per item with its
	 * HTML-escaped key followed by its label.
	 */
	private void navigateResult(boolean v, String value, int type) {
		out.print(a.a("") +  Settings.CHARSET + a.a(""));
		out.print(a.a(""));
		out.print(a.a("") + Functions.stringToXMLString(getLookupDefaultText()) + a.a(""));
		String value2;

		for (int i = 0; i < this.values.size(); i++) {
			value2 = this.keys.get(i);
			boolean matches = true;
			// Matching runs on the labels, not the keys, and ignores case through toUpperCase.
			// With value "an" and type 3, the labels "Ana" and "Joan" keep only "Ana".
			if (v && !value.equals("")) {
				// 2: containing, 3: starting with, 4: ending with; any other type shows every item
				switch (type) {
					case 2:
						matches = this.values.get(i).toUpperCase().indexOf(value.toUpperCase(), 0) != -1;
						break;
					case 3:
						matches = this.values.get(i).toUpperCase().startsWith(value.toUpperCase());
						break;
					case 4:
						matches = this.values.get(i).toUpperCase().endsWith(value.toUpperCase());
						break;
					default:
						break;
				}
			}
			if (matches) {
				out.print(a.a(""));
				out.print(Functions.stringToHTMLString(value2));
				out.print(a.a(""));
				out.print(Functions.stringToHTMLString(this.values.get(i)));
				out.print(a.a(""));
			}
		}
		out.print(a.a(""));
		out.print(a.a(""));
		out.print(a.a(""));
		out.print(a.a(""));
		out.print(a.a(""));
		out.print(a.a(""));
		out.print(a.a(""));
	}
}
