package wfr.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

import wfr.com.BehindTheStart;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLInterface;

/**
 * R6: the records of a form through WFRData, HTMLForm and the result sets, on H2.
 */
public class RecordsTest {

	DBConnection db;
	WFRSystem sys;
	HttpServletRequest request;
	HTMLInterface htmli;
	WFRData data;
	WFRForm form;

	@Before
	public void start() throws Exception {
		db = BehindTheStart.db("records" + System.nanoTime());
		sys = BehindTheStart.system(db);
		request = BehindTheStart.request();
		htmli = BehindTheStart.session(sys, request);
		data = htmli.getData();
		form = BehindTheStart.form(sys, 7, "SELECT ID, NAME, PRICE FROM ITEM ORDER BY ID", "ITEM");
	}

	@Test
	public void aFormsQueryStopsAtTheErasedPlaceholders() throws Exception {
		try {
			data.getFormResultSet(form, new Criteria(), request);
			fail();
		} catch (SQLException e) {
			// WFRData.parseSystemParams (WFRData.java:2147, 2170) puts the user's and the system's code in
			// place of erased patterns: between every two characters of the query
			assertTrue(e.getMessage(), e.getMessage().contains("DEM"));
			assertFalse(e.getMessage().contains("SELECT ID"));
		}
	}

	@Test
	public void aRecordIsSavedFromTheFormPageAndItsDeleteStopsAtTheErasedStatement() throws Exception {
		// past the query's stop: the form's result set as getFormResultSet keeps it
		CachedResultSet rs = db.getResultSet2(form.getSQL());
		rs.next();
		data.setFormResultSet(form.getCodeStr(), rs);
		HTMLForm page = new HTMLForm(htmli, sys, "7", data, new PrintWriter(new StringWriter()), (Criteria) null, true, true, false, request);
		assertEquals(1, page.postUpdates());
		try {
			page.delete();
			fail();
		} catch (Exception e) {
			// the DELETE text is erased (WFRData.java:2057): the statement is the table's name
			assertTrue(e.getMessage(), e.getMessage().contains("\"[*]ITEM\""));
		}
	}
}
