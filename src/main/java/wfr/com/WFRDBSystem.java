/*
 * Reads a system's definition from its database. Startup finds the system component by scanning
 * the system's forms, then drops those forms from the caches and merges the system row and the
 * component's properties. Component-level lookups (properties, actions, form) delegate to that
 * component. Forms and reports are not listed up front: loadForm and getReport read them on demand
 * and cache them. reloadForm and reloadReport drop cached entries. The data type and data
 * dictionary lists each come from a query bound to the real code.
 */
package wfr.com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;

/**
 * A system defined in its database (the default kind of system): its row and its system
 * component give its properties and actions; forms, menus, data types, the data dictionary
 * and reports are read from the database, forms and reports on first use.
 */
public class WFRDBSystem extends WFRSystem {

	private static final long serialVersionUID = 7120949207585101313L;

	/**
	 * Null when no form has an 'S' component; the overrides at the end then give an empty property
	 * and null actions and form.
	 */
	protected WFRComponent systemComponent;

	public WFRDBSystem(WFREFile file, boolean forCodeGeneration) throws Exception {
		super();
		setForCodeGeneration(forCodeGeneration);
		create(file);
	}

	/** Forms read while the system starts ask whether they are external before the list is read. */
	@Override
	protected void beforeCreate() throws Exception {
		externalForms = new ArrayList<String>();
	}

	@Override
	protected void createSystemProperties() throws Exception {
		systemComponent = createSystemComponent();
		// the forms read to find the system component were read before the data dictionary: read them again on use
		forms.clear();
		formsByGuid.clear();

		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized(a.a(""), realCode);
			if (!rs.next()) {
				// A system code with no row stops startup with SystemNotFoundException.
				throw new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_CODE_NOT_FOUND, new Object[] { realCode });
			}
			properties.putAll(WFRDBForm.readRow(rs));
		} finally {
			DBConnection.close(rs);
		}
		if (systemComponent != null) {
			// The component's properties are merged after the system row, so a key present in both
			// takes the component's value.
			properties.putAll(systemComponent.getComponentProperties());
		}
	}

	/** The component of type 'S' in the system's forms. */
	protected WFRComponent createSystemComponent() throws Exception {
		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized(a.a(""), realCode);
			while (rs.next()) {
				// Forms are loaded in the query's row order and the first 'S' component found is
				// returned; every form opened along the way enters the caches, which
				// createSystemProperties then clears.
				for (WFRComponent component : getForm(rs.getString(1), db).getOwnComponents()) {
					if (component.getType() == 'S') {
						return component;
					}
				}
			}
		} finally {
			DBConnection.close(rs);
		}
		return null;
	}

	private List<WebrunProperties> readRows(String sql) throws Exception {
		List<WebrunProperties> rows = new ArrayList<WebrunProperties>();
		ResultSet rs = null;
		try {
			// Every list query here binds the real code as its single parameter.
			rs = db.getResultSetParameterized(sql, realCode);
			while (rs.next()) {
				rows.add(WFRDBForm.readRow(rs));
			}
		} finally {
			DBConnection.close(rs);
		}
		return rows;
	}

	@Override
	protected List<WebrunProperties> createSystemDataTypes() throws Exception {
		return readRows(a.a(""));
	}

	@Override
	protected List<WebrunProperties> createSystemDataDictionary() throws Exception {
		return readRows(a.a(""));
	}

	/** Forms are read on first use (loadForm). */
	@Override
	protected List<WFRForm> createFormList() throws Exception {
		return Collections.emptyList();
	}

	@Override
	protected synchronized WFRForm loadForm(DBConnection db, String code) throws Exception {
		int id;
		// A numeric code is taken as the form's id directly; any other code is resolved to an id
		// from the first column of the first matching row.
		if (Functions.isNumeric(code)) {
			id = Integer.parseInt(code);
		} else {
			ResultSet rs = null;
			try {
				rs = db.getResultSetParameterized(a.a(""), code);
				if (!rs.next()) {
					throw new WFRException(ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND, code);
				}
				id = rs.getInt(1);
			} finally {
				DBConnection.close(rs);
			}
		}
		WFRForm form = new WFRDBForm(this, db, id);
		// The form is cached under its numeric id and its guid, so a form loaded by another code
		// is found later under its id.
		forms.put(String.valueOf(id), form);
		formsByGuid.put(form.getGuid(), form);
		return form;
	}

	@Override
	public synchronized void reloadForm(String code, DBConnection connection) throws Exception {
		// The code may be an id or a guid; the cached form is removed from both maps and read
		// again with the same code, whether or not it was cached.
		WFRForm form = forms.get(code);
		if (form == null) {
			form = formsByGuid.get(code);
		}
		if (form != null) {
			forms.values().remove(form);
			formsByGuid.values().remove(form);
		}
		loadForm(connection, code);
	}

	@Override
	protected List<WFRMenu> createSystemMenus(DBConnection connection) throws Exception {
		return WFRMenu.getListMenu(connection, this);
	}

	@Override
	public WFRReport getReport(String name, DBConnection connection) throws Exception {
		// A numeric name is looked up by id, any other by name. A menu report resolves its own
		// report; a miss builds one with WFRReportFactory and caches it under both keys, with only
		// the cache update synchronized on reports.
		Object loaded = Functions.isNumeric(name) ? reports.get(name) : reportsByName.get(name);
		if (loaded instanceof WFRMenuReport) {
			return ((WFRMenuReport) loaded).getReport(connection);
		}
		if (loaded != null) {
			return (WFRReport) loaded;
		}
		WFRReport report = WFRReportFactory.getInstance(this, name, connection);
		synchronized (reports) {
			reports.put(report.getID(), report);
			reportsByName.put(report.getName(), report);
		}
		return report;
	}

	@Override
	public void reloadReport(String name) throws Exception {
		synchronized (reports) {
			Object loaded = Functions.isNumeric(name) ? reports.get(name) : reportsByName.get(name);
			// A menu report reloads itself and stays cached; any other cached report is dropped
			// from both maps so the next getReport builds it again.
			if (loaded instanceof WFRMenuReport) {
				((WFRMenuReport) loaded).reload();
			} else if (loaded != null) {
				reports.remove(((WFRReport) loaded).getID());
				reportsByName.remove(((WFRReport) loaded).getName());
			}
		}
	}

	/** Stores the connection file of a subconnection in the system's database (unless it is a local one). */
	@Override
	public void updateSubconection(Integer id, String name, WFREFile file, Boolean local) throws Exception {
		if (!local) {
			DBConnection connection = getNewDBConnection();
			PreparedStatement ps = null;
			try {
				connection.startTransaction();
				ps = connection.getPreparedStatement(a.a(""));
				// Binds the file's Base64 content, the system's real code and the subconnection
				// id, in its own connection and transaction; any failure rolls back and rethrows,
				// and the connection is closed either way.
				ps.setString(1, file.getBase64WFRE());
				ps.setString(2, realCode);
				ps.setInt(3, id);
				ps.execute();
				connection.commitTransaction();
			} catch (Exception e) {
				connection.rollbackTransaction();
				throw e;
			} finally {
				DBConnection.close(ps);
				DBConnection.closeObject(connection);
			}
		}
	}

	@Override
	public String getProperty(ComponentProperty name) {
		return systemComponent == null ? "" : systemComponent.getProperty(name);
	}

	@Override
	public List<WFRAction> getActions(String key) {
		return systemComponent == null ? null : systemComponent.getActions(key);
	}

	@Override
	public Map<String, List<WFRAction>> getAllActions() {
		return systemComponent == null ? null : systemComponent.getAllActions();
	}

	@Override
	public WFRForm getForm() {
		return systemComponent == null ? null : systemComponent.getForm();
	}
}
