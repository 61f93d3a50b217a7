package wfr.com;

import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.objenesis.ObjenesisStd;

import wfr.database.DBConnection;
import wfr.database.DBConnection.DBConnectionProperties;
import wfr.database.DBGenericMetadata;
import wfr.rules.FlowMethodsManager;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.sys.Criteria;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.ApplicationResources;

/**
 * The tests of the forms, records, menus, reports and export begin behind the points where the start
 * of a system stops, which stay in force: the edition check refuses every database
 * (DBConnection.java:693-700), WFRSystem.create stops at erased names before its connection, and
 * WFRLoader before any system. Here a connection to an H2 database in memory, a system and a
 * session are set up as those starts leave them, each part made by the program's own code.
 */
public class BehindTheStart {

	/** A DBConnection as its constructor leaves it after the edition check, on a database with the items of items.sql. */
	public static DBConnection db(String name) throws Exception {
		DBConnectionProperties properties = new DBConnectionProperties();
		properties.className = "org.h2.Driver";
		properties.url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:items.sql'";
		properties.drivername = "h2";
		// pages of two rows
		properties.fetchsize = 2;
		DBConnection db = new ObjenesisStd().newInstance(DBConnection.class);
		Connection connection = DriverManager.getConnection(properties.url);
		connection.setAutoCommit(properties.autocommit);
		set(db, "properties", properties);
		set(db, "connection", connection);
		db.setMetaData(new DBGenericMetadata());
		return db;
	}

	private static void set(DBConnection db, String field, Object value) throws Exception {
		Field f = DBConnection.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(db, value);
	}

	/**
	 * A system (code DEM) with what WFRSystem.create sets, in its order: forms, connection, security
	 * properties, an empty data dictionary, translations, rule managers, access control and skins.
	 * What a system of the database reads with its erased SQL (the abstract parts) is empty; new
	 * connections are the given one.
	 */
	public static WFRSystem system(DBConnection db) throws Exception {
		WFRSystem sys = mock(WFRSystem.class, withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
		sys.code = sys.realCode = "DEM";
		sys.forms = new HashMap<String, WFRForm>();
		sys.formsByGuid = new HashMap<String, WFRForm>();
		sys.db = db;
		sys.securityProperties = sys.new SystemSecurityProperties();
		sys.loadDefaults(new ArrayList<WebrunProperties>(), new ArrayList<WebrunProperties>());
		sys.applicationResources = new ApplicationResources(sys, db);
		sys.flowMethodsManager = new FlowMethodsManager(sys);
		sys.jsManager = new WFRRuleJSSystemManager(sys);
		sys.access.put("", new WFRAccess(sys, db));
		sys.skin = new WFRSkin(sys, sys.getAccess());
		doReturn(db).when(sys).getNewDBConnection();
		return sys;
	}

	/** A request of a session, with the session's id. */
	public static HttpServletRequest request() {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpSession session = mock(HttpSession.class);
		when(session.getId()).thenReturn("S1");
		when(request.getSession()).thenReturn(session);
		return request;
	}

	/** The session's HTMLInterface as HTMLInterface.getInstance makes it, past WFRLoader, connected. */
	public static HTMLInterface session(WFRSystem sys, HttpServletRequest request) throws Exception {
		Constructor<HTMLInterface> constructor = HTMLInterface.class.getDeclaredConstructor(WFRSystem.class, HttpServletRequest.class);
		constructor.setAccessible(true);
		HTMLInterface htmli = constructor.newInstance(sys, request);
		htmli.connect("");
		return htmli;
	}

	/**
	 * A session of a system on a new database, with the items' form (code 7) and its result set on
	 * the first record, as WFRData.getFormResultSet keeps it past its stop (WFRData.java:2170).
	 */
	public static HTMLInterface session(String name) throws Exception {
		HTMLInterface htmli = session(system(db(name + System.nanoTime())), request());
		WFRForm form = form(htmli.getSystem(), 7, "SELECT ID, NAME, PRICE FROM ITEM ORDER BY ID", "ITEM");
		ResultSet rs = htmli.getData().connection().getResultSet2(form.getSQL());
		rs.next();
		htmli.getData().setFormResultSet(form.getCodeStr(), rs);
		return htmli;
	}

	/** The page of the items' form on its result set. */
	public static HTMLForm page(HTMLInterface htmli, HttpServletRequest request, Writer out) throws Exception {
		return new HTMLForm(htmli, htmli.getSystem(), "7", htmli.getData(), new PrintWriter(out, true), (Criteria) null, true, true, false, request);
	}

	/** A form of the system on one table, its toolbar buttons on. */
	public static WFRForm form(WFRSystem sys, int code, String sql, String table) throws Exception {
		WFRCustomForm form = new WFRCustomForm(sys, code);
		form.guid = "G" + code;
		form.SQL = sql;
		form.table = table;
		form.img_include = form.img_alter = form.img_delete = true;
		sys.addForm(form);
		return form;
	}

	/** A component of the given type (HTMLElement's type characters) for a field. */
	public static WFRComponent component(WFRForm form, char type, String field) {
		WFRComponent component = new WFRComponent(field, form);
		component.type = type;
		return component;
	}

	/** A field of the form's query shown by a component of its main tab. */
	public static WFRComponent field(WFRForm form, String field) {
		WFRComponent component = new WFRComponent(field, form);
		form.mainCom.add(component);
		return component;
	}

	/** The line of the first frame of the class in the exception's stack: where the code stops. */
	public static int lineOf(Throwable e, String className) {
		for (StackTraceElement frame : e.getStackTrace()) {
			if (frame.getClassName().equals(className)) {
				return frame.getLineNumber();
			}
		}
		throw new AssertionError(className, e);
	}
}
