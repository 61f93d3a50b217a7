package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * A tree view: its nodes are the rows of its SQL, drawn by an HTMLTreeViewLevel.
 */
public class HTMLTreeview extends HTMLElement {
	private static final long serialVersionUID = 1L;

	public HTMLTreeview(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	@Override
	public void designJsObject() throws Exception {
		out.println(getDefaultScript());
		HTMLTreeViewLevel level = new HTMLTreeViewLevel(htmli, data, sys, com, rs, out);
		level.setTree(this);
		ArrayList<WFRComponent> levels = new ArrayList<WFRComponent>();
		levels.add(com);
		level.designLevel(levels);
	}

	/**
	 * The rows of a level's SQL, its parameters taken from the parent level's row (or the form's row).
	 */
	public ResultSet getResultsetFilteredByResultSet(WFRComponent level, ResultSet parent) throws Exception {
		return data.parseParamsRs(level.getProperty(ComponentProperty.SQL), parent != null ? parent : rs, request);
	}
}
