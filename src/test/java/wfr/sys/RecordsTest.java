package wfr.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.Test;

import wfr.com.BehindTheStart;
import wfr.com.ItemsSession;
import wfr.com.WFRAccessGroup;
import wfr.com.WFRAccessPermission;
import wfr.com.WFRAccessUser;
import wfr.com.WFRDataType;
import wfr.database.CachedResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.HTMLForm;

/**
 * R6: the records of a form through WFRData, HTMLForm and the result sets, on H2.
 */
public class RecordsTest extends ItemsSession {

	@Test
	public void aFormsQueryAndItsOrderStopAtTheErasedPlaceholders() throws Exception {
		try {
			data.getFormResultSet(form, new Criteria(), request);
			fail();
		} catch (SQLException e) {
			// WFRData.parseSystemParams (WFRData.java:2147, 2170) puts the user's and the system's code in
			// place of erased patterns: between every two characters of the query
			assertTrue(e.getMessage(), e.getMessage().contains("DEM"));
			assertFalse(e.getMessage().contains("SELECT ID"));
		}
		// the order's placeholder is erased (WFRData.java:2184-2186): the order goes between every two
		// characters, the query fails and the order gives no result set
		assertNull(data.order(db.getResultSet2(form.getSQL()), "NAME"));
	}

	@Test
	public void aRecordIsSavedFromTheFormPageAndItsDeleteStopsAtTheErasedStatement() throws Exception {
		HTMLForm page = BehindTheStart.page(htmli, request, new StringWriter());
		assertEquals(1, page.postUpdates());
		try {
			page.delete();
			fail();
		} catch (Exception e) {
			// the DELETE text is erased (WFRData.java:2057): the statement is the table's name
			assertTrue(e.getMessage(), e.getMessage().contains("\"[*]ITEM\""));
		}
	}

	@Test
	public void theRecordsAreReadInPagesAndNavigated() throws Exception {
		CachedResultSet rs = db.getResultSet2(form.getSQL());
		assertTrue(rs.last());
		assertEquals("box", rs.getString("NAME"));
		assertEquals(5, rs.getRow());
		assertTrue(rs.previous());
		assertEquals(4, rs.getRow());
		assertTrue(rs.absolute(3));
		assertEquals("cap", rs.getString("NAME"));
		assertTrue(rs.absolute(-1));
		assertTrue(rs.isLast());
		assertFalse(rs.absolute(6));
		assertTrue(rs.isAfterLast());
		assertTrue(rs.first());
		assertEquals("pen", rs.getString("NAME"));
		// the values the row had when the cursor reached it tell what a form changed
		rs.updateString("NAME", "pencil");
		assertTrue(rs.changed("NAME"));
		assertEquals("pen", rs.getOldObject("NAME"));
		rs.cancelRowUpdates();
		assertFalse(rs.changed());
		rs.updateBigDecimal("PRICE", new BigDecimal("1.50000001"));
		assertTrue(rs.changed("PRICE"));
	}

	@Test
	public void anIncludeIsRefusedToAGroupWithoutThatPermission() throws Exception {
		WFRAccessGroup group = new WFRAccessGroup("1", "clerks");
		WFRAccessPermission permission = WFRAccessPermission.getFormInstance(sys.getAccess(), form.getCodeStr());
		permission.setInclude(false);
		group.setFormPermission(form.getCodeStr(), permission);
		WFRAccessUser user = new WFRAccessUser(1, "ana", "Ana", 'N', 0, null);
		user.setGroup(group);
		data.setUser(user);
		assertEquals(ExceptionMessage.ERROR_DENIED_ACTION_PERMISSION, refusedInclude());
		permission.setVisible(false);
		try {
			BehindTheStart.page(htmli, request, new StringWriter());
			fail();
		} catch (WFRException e) {
			assertEquals(ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION, e.getLabelMessage());
		}
	}

	@Test
	public void namedParametersAndFilterTextsStopAtErasedNames() throws Exception {
		// the parameter's prefix and its placeholder are erased (PreparedSQL.java:184): every text of
		// the parameter's name is taken out, the column's too
		PreparedSQL sql = new PreparedSQL("SELECT NAME FROM ITEM WHERE ID = :ID");
		assertEquals("SELECT NAME FROM ITEM WHERE  = :", sql.getSQL());
		assertEquals(1, sql.getValues().size());
		// the key's separator is erased (Criteria.java:318): no item is read from a filter text
		assertEquals(0, new Criteria("NAME=ink").size());
	}

	@Test
	public void anIncludeWithoutDataIsRefusedAndAComponentsFieldStopsAtAnErasedSuffix() throws Exception {
		// no component gives a value and the database has no empty INSERT (WFRData.java:2479)
		assertEquals(ExceptionMessage.ERROR_AT_LEAST_ONE_FIELD_WITH_DATA, refusedInclude());
		BehindTheStart.field(form, "NAME").setRequired(true);
		try {
			refusedInclude();
			fail();
		} catch (SQLException e) {
			// the field list loses each name's last character to an erased suffix (Functions.java:3536),
			// before the required field's check
			assertEquals("Invalid column name", e.getMessage());
		}
	}

	@Test
	public void aCachedIncludeIsARowOfItsOwnAmongThePages() throws Exception {
		CachedResultSet rs = db.getResultSet2(form.getSQL());
		rs.next();
		rs.moveToInsertRow();
		rs.updateInt("ID", 9);
		rs.updateString("NAME", "ruler");
		rs.updateBigDecimal("PRICE", new BigDecimal("0.80"));
		// InsertResultSet hands the insert row on as a result set of one row
		assertTrue(rs.cacheInsert(new WFRFormData()));
		assertTrue(rs.isCached());
		assertEquals("ruler", rs.getString("NAME"));
		// a page of its own after the current page
		assertEquals(3, rs.getRow());
		assertTrue(rs.next());
		assertEquals("cap", rs.getString("NAME"));
		assertTrue(rs.last());
		assertEquals(6, rs.getRow());
	}

	@Test
	public void aTimestampIsSavedWithItsTime() throws Exception {
		Statement table = db.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
		table.execute("CREATE TABLE EVENT(ID INT PRIMARY KEY, AT TIMESTAMP)");
		table.execute("INSERT INTO EVENT VALUES (1, NULL)");
		ResultSet rs = table.executeQuery("SELECT ID, AT FROM EVENT");
		rs.next();
		Timestamp at = Timestamp.valueOf("2026-12-18 10:30:00");
		WFRDataType.getDataType("TIMESTAMP", sys).updateObjectResultSet("AT", at, rs);
		rs.updateRow();
		rs = table.executeQuery("SELECT AT FROM EVENT");
		rs.next();
		assertEquals(at, rs.getTimestamp(1));
	}

	/** A new record posted from the form's page: the message it is refused with. */
	private ExceptionMessage refusedInclude() throws Exception {
		HTMLForm page = BehindTheStart.page(htmli, request, new StringWriter());
		page.include(false);
		try {
			page.postUpdates();
		} catch (WFRException e) {
			return e.getLabelMessage();
		}
		throw new AssertionError("included");
	}
}
