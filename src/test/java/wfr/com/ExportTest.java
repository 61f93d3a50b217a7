package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import wfr.database.CachedResultSet;
import wfr.database.DBConnection;

/**
 * R12: the export of a grid's rows from its CachedResultSet, as XML, simple HTML, formatted HTML and text.
 */
public class ExportTest {

	@Test
	public void theGridsRowsAreExportedInEachFormat() throws Exception {
		DBConnection db = BehindTheStart.db("export");
		WFRSystem sys = BehindTheStart.system(db);
		WFRForm form = BehindTheStart.form(sys, 7, "SELECT ID, NAME, PRICE FROM ITEM WHERE ID < 3 ORDER BY ID", "ITEM");
		CachedResultSet rs = db.getResultSet2(form.getSQL());
		List<WFRMetaData> columns = columns(sys, form, rs, "ID", "NAME", "PRICE");
		StringWriter xml = new StringWriter();
		new WFRExport(db, xml).exportToXml(form, rs, columns);
		StringWriter simple = new StringWriter();
		new WFRExport(db, simple).exportSimpleHtml(form, rs, columns);
		StringWriter html = new StringWriter();
		new WFRExport(db, html).exportToHtml(form, rs, columns, null);
		StringWriter text = new StringWriter();
		new WFRExport(db, text).exportToText(form, rs, columns);
		// the markup, separators and quotes are erased: what is left is the values, read again with the
		// result set's SQL and parameters, as the column's data type shows them
		String n = System.lineSeparator();
		assertTrue(xml.toString().contains("ID2ID" + n + "NAMEINKNAME" + n + "PRICE12.00PRICE"));
		assertTrue(simple.toString().contains("id" + n + "name" + n + "price"));
		assertTrue(simple.toString().contains("2" + n + n + "INK" + n + n + "12.00"));
		// formatted HTML: each of the three columns a third of the width, and the count of the records
		assertTrue(html.toString().contains("33" + n + "price"));
		assertTrue(html.toString().contains("[INFO_TOTAL_RECORDS]2"));
		assertEquals("idnameprice\n1PEN1.50\n2INK12.00", text.toString());
	}

	@Test
	public void aValueWithMarkupIsWrittenAsXmlText() throws Exception {
		DBConnection db = BehindTheStart.db("markup");
		db.getConnection().createStatement().execute("UPDATE ITEM SET NAME = 'Pen & <Ink>' WHERE ID = 1");
		WFRSystem sys = BehindTheStart.system(db);
		WFRForm form = BehindTheStart.form(sys, 7, "SELECT NAME FROM ITEM WHERE ID = 1", "ITEM");
		CachedResultSet rs = db.getResultSet2(form.getSQL());
		StringWriter xml = new StringWriter();
		new WFRExport(db, xml).exportToXml(form, rs, columns(sys, form, rs, "NAME"));
		// the XML escapes of Functions.stringToXMLString are erased: the markup is left out
		assertTrue(xml.toString().contains("NAMEPEN  INKNAME"));
	}

	/**
	 * The grid's columns, as WFRForm.analizeFields makes them: their data type stops at an erased
	 * pattern (WFRDataType.java:562), once the type is set.
	 */
	private static List<WFRMetaData> columns(WFRSystem sys, WFRForm form, CachedResultSet rs, String... fields) throws Exception {
		List<WFRMetaData> columns = new ArrayList<WFRMetaData>();
		for (String field : fields) {
			WFRMetaData column = new WFRMetaData(field, field.toLowerCase(), 10, form.getSQL(), rs, "");
			try {
				column.setDataType(sys, rs);
				fail();
			} catch (IndexOutOfBoundsException e) {
				columns.add(column);
			}
		}
		return columns;
	}
}
