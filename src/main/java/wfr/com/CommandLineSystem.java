/*
 * Builds a WFRSystem that runs outside a web container. create opens a database connection, then
 * fills the system properties from query rows and from the system's 'S'-type component. It then
 * sets up translations, flow methods, rule managers and access, checks the passport, runs
 * AutoDeploy and closes the connection. Forms are loaded on demand by numeric id or by code and
 * cached in forms and formsByGuid. Menus, actions, forms and reports return null or empty lists
 * here, and reloads do nothing.
 */
package wfr.com;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.exceptions.WFRException;
import wfr.rules.FlowMethodsManager;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.rules.WFRRuleManager;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.ApplicationResources;
import wfr.util.Functions;
import wfr.util.WFRConfig;

/**
 * Creates a system without web environment.
 */
public class CommandLineSystem extends WFRSystem {

	private static final long serialVersionUID = -1930832069020419907L;

	/**
	 * Set by createSystemComponent to the first component of type 'S' it finds; stays null when no
	 * form holds one, and getProperty then returns an empty string.
	 */
	protected WFRComponent systemComponent;

	public CommandLineSystem(WFREFile file) throws Exception {
		super(file);
	}

	/**
	 * db must be assigned first, because createSystemProperties runs its queries through it.
	 */
	private void createConnection() throws Exception {
		db = DBConnection.createConnection(file);
		createSystemProperties();
		db.createSubconnections(this);
		subConnectionsList = db.saveSubConnections(WFRConfig.systemsDir() + a.a("") + getCode() + a.a(""));
		config = WFRConfig.database();
		database = DBConnection.convert(file).getDBType();
	}

	@Override
	protected void create(WFREFile file, boolean isDynamicSystem) throws Exception {
		this.file = file;
		code = file.getCode();
		// realCode is the first three characters of the file code, e.g. "ABC01" gives "ABC"; a
		// code shorter than three characters makes substring throw.
		realCode = code.substring(0, 3);

		// Dynamic systems start with fresh, empty form caches; otherwise the existing maps are
		// kept as they are.
		if (isDynamicSystem) {
			forms = new HashMap<String, WFRForm>();
			formsByGuid = new HashMap<String, WFRForm>();
		}

		createConnection();
		applicationResources = new ApplicationResources(this, db);
		applicationResources.generateTranslationsFile();
		flowMethodsManager = new FlowMethodsManager(this);
		flowMethodsManager.setWebrunFunctions(db);
		flowMethodsManager.compileJavaFunctions();
		flowMethodsManager.removeFromSession();
		ruleManager = new WFRRuleManager(this);
		jsManager = new WFRRuleJSSystemManager(this);

		// loadSystem reads the properties that createSystemProperties filled during
		// createConnection, so it must come after that call.
		loadSystem(properties);

		access.put(a.a(""), new WFRAccess(this, db));

		new AutoDeploy(this).process();

		// The connection is closed only when every earlier step succeeds; an exception skips this
		// line.
		db.closeConnection();
	}

	@Override
	protected List<WFRMenu> createSystemMenus(DBConnection db) throws Exception {
		return null;
	}

	@Override
	public Map<String, List<WFRAction>> getAllActions() {
		return null;
	}

	@Override
	public List<WFRAction> getActions(String id) {
		return null;
	}

	@Override
	public synchronized void reloadForm(String code, DBConnection db) throws Exception {
	}

	@Override
	public synchronized void reloadReport(String code) throws Exception {
	}

	@Override
	public void updateSubconection(Integer subconnectionId, String id, WFREFile file, Boolean procCache) throws Exception {
	}

	/**
	 * Walks the forms returned by a query bound to realCode, loading each through getForm, and
	 * returns the first own component of type 'S'. It returns null when no form holds one, and the
	 * finally block closes the result set even on the early return.
	 */
	protected WFRComponent createSystemComponent() throws Exception {
		WFRComponent component = null;
		ResultSet rs = null;

		try {
			rs = db.getResultSetParameterized(a.a(""), realCode);

			while (rs.next()) {
				WFRForm form = getForm(rs.getString(1), db);
				List<WFRComponent> cmps = form.getOwnComponents();

				for (int k = 0; k < cmps.size(); k++) {
					if (cmps.get(k).getType() == 'S') {
						component = cmps.get(k);
						return component;
					}
				}
			}
		} finally {
			DBConnection.close(rs);
		}

		return component;
	}

	@Override
	protected WFRForm loadForm(DBConnection db, String code) throws Exception {
		// A numeric code is used directly as the form id; any other code is looked up, and a
		// missing row throws ERROR_FORM_CODE_NOT_FOUND, so -1 never reaches WFRDBForm.
		int id = -1;

		if (Functions.isNumeric(code))
			id = Integer.parseInt(code);
		else {
			ResultSet rs = null;

			try {
				rs = db.getResultSetParameterized(a.a(""), code);

				if (rs.next())
					id = rs.getInt(a.a(""));
				else
					throw new WFRException(ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND, code);
			} finally {
				DBConnection.close(rs);
			}
		}

		WFRForm form = new WFRDBForm(this, db, id);
		// The form is cached under its id as a string and under its GUID; loading the same form
		// again replaces both entries.
		forms.put(String.valueOf(id), form);
		formsByGuid.put(form.getGuid(), form);

		return form;
	}

	@Override
	protected List<WFRForm> createFormList() throws Exception {
		return Collections.emptyList();
	}

	@Override
	protected void createSystemProperties() throws Exception {
		ResultSet rs2 = null;

		// The system component is resolved first so that its properties can be merged in after the
		// row values below.
		systemComponent = createSystemComponent();

		ResultSet rs = null;

		try {
			rs = db.getResultSetParameterized(a.a(""), realCode);

			// A query with no row for realCode ends loading with SystemNotFoundException.
			if (rs.next()) {
				// This inner lookup is optional: any exception from it is swallowed and its result
				// set still closed, so the main properties keep loading.
				try {
					rs2 = db.getResultSet(a.a(""));

					if (rs2.next())
						properties.putRsString(a.a(""), rs2);
				} catch (Exception e) {
				} finally {
					DBConnection.close(rs2);
				}

				properties.putRsString(a.a(""), rs);
				properties.putRsString(a.a(""), rs);
				properties.putRsInt(a.a(""), rs);
				properties.putRsInt(a.a(""), rs);
				properties.putRsString(a.a(""), rs);
				properties.putRsString(a.a(""), rs);
				// This value is copied only when the column exists and holds non-blank text.
				if (WFRData.hasColumn(a.a(""), rs) && rs.getString(a.a("")) != null && rs.getString(a.a("")).trim().length() > 0) {
					properties.putRsString(a.a(""), rs);
				}
				properties.putRsString(a.a(""), rs);
			} else
				throw new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_CODE_NOT_FOUND, new Object[] { realCode });
		} finally {
			DBConnection.close(rs);
		}

		if (systemComponent != null)
			properties.putAll(systemComponent.getComponentProperties());
	}

	@Override
	protected List<WebrunProperties> createSystemDataDictionary() throws Exception {
		return Collections.emptyList();
	}

	@Override
	protected List<WebrunProperties> createSystemDataTypes() throws Exception {
		return Collections.emptyList();
	}

	@Override
	protected void loadSystem(WebrunProperties properties) throws Exception {
		// throwError stays true unless the check string has exactly 25 characters; in that case
		// loading goes on without a free passport and reaches the SQL checks.
		boolean throwError = true;
		check = properties.getString(a.a(""));
		description = properties.getString(a.a(""));
		resume = properties.getString(a.a(""));

		// Both sides are the same constant, so only this branch runs. A 24-character check passes
		// when its extracted password equals the "Legacy" or the "Extreme" calculation; other
		// lengths leave freePassport unchanged.
		if ("Extreme".equals("Extreme"))
		{
			if (check.length() == 24)
			{
				freePassport = passportCalculate("Legacy", realCode, description, resume) == extractPassword(check);

				if (!freePassport)
					freePassport = passportCalculate("Extreme", realCode, description, resume) == extractPassword(check);
			}
			else if (check.length() == 25)
			{
				freePassport = false;
				throwError = false;
			}
		}
		else if ("Extreme".equals("Enterprise"))
		{
			if (check.length() == 24)
			{
				freePassport = passportCalculate("Legacy", realCode, description, resume) == extractPassword(check);

				if (!freePassport)
					freePassport = passportCalculate("Enterprise", realCode, description, resume) == extractPassword(check);

				if (!freePassport)
					freePassport = passportCalculate("Professional", realCode, description, resume) == extractPassword(check);

				if (!freePassport)
					freePassport = passportCalculate("Standard", realCode, description, resume) == extractPassword(check);
			}
			else if (check.length() == 25)
			{
				freePassport = false;
				throwError = false;
			}
		}
		else if ("Extreme".equals("Professional"))
		{
			freePassport = passportCalculate("Professional", realCode, description, resume) == extractPassword(check);

			if (!freePassport)
				freePassport = passportCalculate("Standard", realCode, description, resume) == extractPassword(check);
		}
		else if ("Extreme".equals("Standard"))
		{
			freePassport = passportCalculate("Standard", realCode, description, resume) == extractPassword(check);
		}

		// With no matching passport and throwError still true, loading stops with
		// ERROR_INVALID_VERSION.
		if (!freePassport && throwError) {
			WFRException exception = new WFRException(ExceptionMessage.ERROR_INVALID_VERSION, "");
			throw exception;
		}

		// Without a free passport, both SQL properties must trim to more than three characters;
		// e.g. "  ab " trims to "ab" and throws.
		if (!freePassport) {
			SQLEntityData = properties.getString(a.a(""));

			if ((SQLEntityData == null) || (SQLEntityData.trim().length() <= 3)) {
				WFRException exception = new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_CUSTOMER_DATA);
				throw exception;
			}

			SQLLimitDate = properties.getString(a.a(""));

			if ((SQLLimitDate == null) || (SQLLimitDate.trim().length() <= 3)) {
				WFRException exception = new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_EXPIRATION);
				throw exception;
			}
		}
	}

	@Override
	protected void afterCreate() throws Exception {
	}

	@Override
	public WFRForm getForm() {
		return null;
	}

	@Override
	public WFRReport getReport(String code, DBConnection db) throws Exception {
		return null;
	}

	@Override
	public String getProperty(ComponentProperty name) {
		// Returns an empty string rather than failing when no 'S' component was found.
		if (systemComponent == null)
			return "";

		return systemComponent.getProperty(name);
	}
}
