package wfr.com;

import java.io.ByteArrayInputStream;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

import wfr.util.Settings;

/**
 * A JasperReports report: its content is a JRXML design, compiled when the report is created.
 */
public class WFRJasperReport extends WFRReport {

	protected JasperReport report;

	public WFRJasperReport(WFRSystem system, StringBuffer content) throws Exception {
		super(system, content);
		report = JasperCompileManager.compileReport(new ByteArrayInputStream(content.toString().getBytes(Settings.CHARSET)));
	}
}
