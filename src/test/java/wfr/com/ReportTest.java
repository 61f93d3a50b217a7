package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.Before;
import org.junit.Test;

import wfr.com.report.ScriptletReportScriplet;
import wfr.util.WFRConfig;

/**
 * R11: reports made by WFRReportFactory, a Jasper report run by JasperReports with
 * ScriptletReportScriplet, and the subconnection files of a report.
 */
public class ReportTest extends ItemsSession {

	StringBuffer design;

	@Before
	public void design() throws Exception {
		InputStream in = getClass().getResourceAsStream("/items.jrxml");
		design = new StringBuffer(new String(in.readAllBytes(), "UTF-8"));
		in.close();
	}

	@Test
	public void everyReportIsAMakerReportItsPrefixesBeingErased() throws Exception {
		// the content's prefixes of the three kinds are erased (WFRReportFactory.java:117-126): the
		// first kind takes every content
		assertEquals(WFRMakerReport.class, WFRReportFactory.getInstance(sys, design).getClass());
		try {
			// the report's query is erased (WFRReportFactory.java:53): it takes no parameter
			WFRReportFactory.getInstance(sys, "5", db);
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().startsWith("Invalid value \"1\" for parameter \"parameterIndex\""));
		}
	}

	@Test
	public void aJasperReportRunsWithTheScriptlet() throws Exception {
		WFRJasperReport report = new WFRJasperReport(sys, design);
		JasperPrint print = JasperFillManager.fillReport(report.report, new HashMap<String, Object>(), db.getConnection());
		String xml = JasperExportManager.exportReportToXml(print);
		// the scriptlet's masks through the value formatter
		assertTrue(xml.contains("pen 1.50"));
		assertTrue(xml.contains("ink 12.00"));
		// a field without a value is shown empty
		ScriptletReportScriplet scriptlet = new ScriptletReportScriplet();
		assertEquals("", scriptlet.getDoubleMasked((Double) null, "#,##0.00"));
		assertEquals("", scriptlet.getIntegerMasked(null, "#,##0"));
		// a value read by the scriptlet's own query takes the report's connection from a parameter whose
		// name is erased (ScriptletReportScriplet.java:214)
		String query = design.toString().replace("getDoubleMasked($F{PRICE}, \"#,##0.00\")", "getString(\"SELECT 1 X\", \"X\")");
		try {
			JasperFillManager.fillReport(new WFRJasperReport(sys, new StringBuffer(query)).report, new HashMap<String, Object>(), db.getConnection());
			fail();
		} catch (JRException e) {
			assertEquals("Parameter not found: .", e.getCause().getMessage());
		}
	}

	@Test
	public void theSubconnectionFilesOfAReportStopAtTheSystemsFolder() throws Exception {
		data.connection().createSubconnection("SUB", BehindTheStart.db("sub" + System.nanoTime()));
		sys.subConnectionsName = Arrays.asList("SUB");
		WFRConfig.setContext(System.getProperty("java.io.tmpdir"));
		try {
			new ReportSubconnectionMemoryData(sys, data).execute(request);
			fail();
		} catch (IllegalArgumentException e) {
			// the folder of the system's files is under the configuration folder (WFRConfig.java:106)
			assertEquals(106, BehindTheStart.lineOf(e, WFRConfig.class.getName()));
		} finally {
			WFRConfig.setContext((String) null);
		}
	}
}
