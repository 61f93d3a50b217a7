package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.WFRData;

/**
 * Two lists side by side: the rows of SQL_PRINCIPAL to choose from and the rows of SQL_SELECIONADOS
 * already chosen, each row a key (CAMPO_CHAVE) and a text (CAMPO_LISTA).
 */
public class HTMLDualList extends HTMLElement {
	private static final long serialVersionUID = 1L;

	public HTMLDualList(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	/**
	 * The SQL of one of the lists (SQL_PRINCIPAL or SQL_SELECIONADOS).
	 */
	public String getSQL(ComponentProperty property) {
		return com.getProperty(property).trim();
	}

	@Override
	public void designJsObject() throws Exception {
		out.println(getDefaultScript());
		designList(ComponentProperty.SQL_PRINCIPAL);
		designList(ComponentProperty.SQL_SELECIONADOS);
	}

	private void designList(ComponentProperty property) throws Exception {
		String sql = getSQL(property);
		if (sql.length() == 0) {
			return;
		}
		StringBuilder keys = new StringBuilder();
		StringBuilder values = new StringBuilder();
		ResultSet list = null;
		try {
			list = data.parseParamsRs(sql, rs, request);
			while (list.next()) {
				if (keys.length() > 0) {
					keys.append(a.a(""));
					values.append(a.a(""));
				}
				keys.append(a.a("")).append(toJs(list.getString(com.getProperty(ComponentProperty.CAMPO_CHAVE)))).append(a.a(""));
				values.append(a.a("")).append(toJs(list.getString(com.getProperty(ComponentProperty.CAMPO_LISTA)))).append(a.a(""));
			}
		} finally {
			DBConnection.close(list);
		}
		out.println(a.a("") + com.getCode() + a.a("") + property.getDescription() + a.a("") + keys + a.a("") + values + a.a(""));
	}
}
