/*
 * Builds a form from its database rows. readRow turns the current row of any result set into
 * properties keyed by column label, which serve as the form's own properties and as each
 * component's definition. createComponentsList first reads every component row and closes that
 * result set. It then runs two more queries per component, one for property rows and one for
 * action rows. updateLog writes the form's logging flag through the connection it is given, not
 * the form's own.
 */
package wfr.com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;

/**
 * A form read from the system's database: the form's row gives its properties; its components
 * come with their property rows (name, value) and action rows (event, action type, parameter lines).
 */
public class WFRDBForm extends WFRForm {

	private static final long serialVersionUID = -4431946250950358317L;

	public WFRDBForm(WFRSystem sys, DBConnection db, int code) throws Exception {
		super(sys, db, code);
	}

	/** The current row of a result set, keyed by column label. */
	static WebrunProperties readRow(ResultSet rs) throws Exception {
		WebrunProperties row = new WebrunProperties();
		ResultSetMetaData metaData = rs.getMetaData();
		// JDBC columns are 1-based, so the loop runs from 1 to the column count inclusive.
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			row.put(metaData.getColumnLabel(i), rs.getObject(i));
		}
		return row;
	}

	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized(a.a(""), code);
			// A code with no row is an error rather than an empty form.
			if (!rs.next()) {
				throw new WFRException(ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND, String.valueOf(code));
			}
			return readRow(rs);
		} finally {
			DBConnection.close(rs);
		}
	}

	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		List<WFRComponent> components = new ArrayList<WFRComponent>();
		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized(a.a(""), code);
			while (rs.next()) {
				WFRComponent component = new WFRComponent(this);
				component.define(readRow(rs));
				components.add(component);
			}
		} finally {
			// The component list is complete and its result set closed before the per-component
			// queries, so the same rs variable is reused one query at a time.
			DBConnection.close(rs);
		}
		for (WFRComponent component : components) {
			try {
				rs = db.getResultSetParameterized(a.a(""), component.getCode());
				while (rs.next()) {
					// Column 1 is the property name and column 2 its value; a later row with the
					// same name replaces an earlier one.
					component.properties.put(rs.getString(1), rs.getString(2));
				}
			} finally {
				DBConnection.close(rs);
			}
			try {
				rs = db.getResultSetParameterized(a.a(""), component.getCode());
				while (rs.next()) {
					WebrunProperties parameters = new WebrunProperties();
					// Column 3 holds the action's parameter text, one parameter per line, which
					// Functions.stringToMap splits into key/value pairs.
					Map<String, String> lines = Functions.stringToMap(rs.getString(3), "\n", "");
					for (Map.Entry<String, String> line : lines.entrySet()) {
						parameters.put(line.getKey(), line.getValue());
					}
					// Column 1 is the event under which addAction files the action; a type name
					// that matches no constant becomes ActionType.UNKNOW.
					component.addAction(new WFRAction(ActionType.getByDescription(rs.getString(2)), rs.getString(1), parameters));
				}
			} finally {
				DBConnection.close(rs);
			}
		}
		return components;
	}

	@Override
	protected void updateLog(boolean logable, DBConnection connection) throws Exception {
		PreparedStatement ps = null;
		try {
			ps = connection.getPreparedStatement(a.a(""));
			// One of two fixed values is chosen by logable; the form code binds to the second
			// parameter.
			ps.setString(1, logable ? a.a("") : a.a(""));
			ps.setInt(2, code);
			ps.execute();
		} finally {
			DBConnection.close(ps);
		}
	}
}
