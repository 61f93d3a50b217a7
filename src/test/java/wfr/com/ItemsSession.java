/*
 * Base class for tests that need a logged-in session of the system with the items' form. Before
 * each test it opens a session named after the concrete test class and keeps that session's
 * system, data, connection and form 7 in protected fields.
 */
package wfr.com;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;

import wfr.database.DBConnection;
import wfr.sys.WFRData;
import wfr.sys.HTMLInterface.HTMLInterface;

/**
 * Tests on a session of a system with the items' form (BehindTheStart.session).
 */
public abstract class ItemsSession {

	protected HTMLInterface htmli;
	protected WFRSystem sys;
	protected WFRData data;
	protected DBConnection db;
	protected WFRForm form;
	protected HttpServletRequest request = BehindTheStart.request();

	@Before
	public void start() throws Exception {
		htmli = BehindTheStart.session(getClass().getSimpleName());
		sys = htmli.getSystem();
		data = htmli.getData();
		db = data.connection();
		form = sys.getForm("7", db);
	}
}
