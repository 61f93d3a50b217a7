/*
 * Renders a radio-group component as a client-side JavaScript object. The constructor splits two
 * newline-separated component properties into parallel lists, pairing entry i of one with entry i
 * of the other. designJsObject writes both lists, the current value and the column count.
 * getShowValue maps a stored value back to its label through the same pairing.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

/**
 * HTMLRadioGroup is an HTMLElement for showing RadioGroup HTML Component.
 *
 */
public class HTMLRadioGroup extends HTMLElement {

	private static final long serialVersionUID = -3448526679425629566L;
	
	/**
	 * keys of each showed value.
	 */
	private List<String> keys = new ArrayList<String>();
	
	/**
	 * values, to show.
	 */
	private List<String> values = new ArrayList<String>();
	
	/**
	 * Creates a HTMLRadioGroup.
	 * @param htmli HTMLInterface
	 * @param data WFRData as DataManager
	 * @param sys WFRSystem
	 * @param comp WFRComponent for showing.
	 * @param rs ResultSet of currentRow
	 * @param out PrintWriter for out strings.
	 * @throws Exception
	 */
    public HTMLRadioGroup(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent comp, ResultSet rs, PrintWriter out) throws Exception
    {
        super(htmli,data,sys, comp, rs,out);
        
        //making list of items of the RadioGroup.
        StringTokenizer values = new StringTokenizer(comp.getProperty(ComponentProperty.VALORES).replaceAll(a.a(""), "\n") ,"\n");
        StringTokenizer keys   = new StringTokenizer(comp.getProperty(ComponentProperty.LISTA).replaceAll(a.a(""), "\n"),"\n");
        // The loop runs once per LISTA entry and takes one VALORES entry each time, so VALORES
        // needs at least as many lines or nextToken throws. The trimmed VALORES entry becomes the
        // key, and the translated LISTA entry becomes its label.
        while (keys.hasMoreTokens()) {
            String key = values.nextToken().trim();
            String value = Functions.translate(keys.nextToken().trim(), comp.getForm(), sys.getApplicationResources());
            this.keys.add(key);
            this.values.add(value);
        }
    }

    @Override
    public void designJsObject() throws Exception {
        StringBuilder sb = new StringBuilder();
        
        sb.append(a.a("")).append(this.component.getCode()).append(a.a("")).append(this.getClass().getSimpleName()).append(a.a(""));
        sb.append(this.component.getForm().getSystem().getCode()).append(a.a(""));
        sb.append(this.component.getForm().getCode()).append(a.a(""));
        sb.append(this.component.getCode()).append(a.a(""));
        sb.append(this.getX()).append(a.a(""));
        sb.append(this.getY()).append(a.a(""));
        sb.append(this.getWidth()).append(a.a(""));
        sb.append(this.getHeight()).append(a.a(""));
        sb.append(Functions.stringToJs(this.component.getDescription())).append(a.a(""));
        sb.append(this.getJsValue()).append(a.a(""));
        sb.append(this.toArray(this.values));
        sb.append(a.a(""));
        sb.append(this.toArray(this.keys));
        sb.append(a.a("") + this.getFontDecoration() + a.a(""));
        sb.append(a.a(""));
        out.println(sb);

        // Column count from QTDE_COLUNAS: "3" gives 3, an empty property or a zero or negative
        // number gives 1, and text that is not an integer throws NumberFormatException.
        int size = 1;
        String prop_cols = this.component.getProperty(ComponentProperty.QTDE_COLUNAS);
        if (prop_cols.length() > 0)
        	size = Integer.parseInt(prop_cols);
        if (size <= 0) size = 1;
        
        out.println(a.a("") + this.component.getCode() + a.a("") + size + a.a(""));
    }
    
    @Override
    public void innerHTML(WFRPrintWriter out, String formName) throws Exception {
        // Only database-aware components have their current value written here.
        if (this.component.isDBAware()) {
            this.out.println(a.a("") + this.component.getCode() + a.a("") + this.getJsValue() + a.a(""));
        }
    }
    
    /**
     * Joins the entries, each escaped with Functions.stringToJs and wrapped, with a separator
     * before every entry but the first. A null or empty list yields an empty string.
     */
    public String toArray(List<String> array) { 
        StringBuilder sb = new StringBuilder();
        
        if (array != null) {
            for (String s : array) {
                if (sb.length() > 0)
                    sb.append(a.a(""));
                sb.append(a.a("")).append(Functions.stringToJs(s)).append(a.a(""));
            }
        }
        
        return "" + sb.toString() + "";
    }

    @Override
    public String getShowValue() {
        Object code = this.getObjectValue();
        // When the current value is numeric, each key is converted with Functions.toNumber before
        // comparing, so a key "2" matches a numeric 2. The first matching index wins and its label
        // is translated. No match returns an empty string.
        boolean numeric_code = Functions.isNumeric(code);
        
        for (int i = 0; i < this.keys.size(); i++) {
            String key = this.keys.get(i);
            if (Functions.objectEquals(code, numeric_code ? Functions.toNumber(key) : key)) {
                return Functions.translate(this.values.get(i), this.component.getForm(), this.sys.getApplicationResources());
            }
        }
        
        return "";
    }
}
