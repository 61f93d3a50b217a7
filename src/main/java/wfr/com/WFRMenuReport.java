/*
 * Stands for the report with the given numeric code as a menu entry, and the constructor registers
 * it with the system. getReport builds the report through WFRReportFactory on its first call and
 * keeps it until reload clears it. The next call after a reload builds it again, using whatever
 * connection that call passes.
 */
package wfr.com;

import wfr.database.DBConnection;

/**
 * A menu item that opens a report; the report is read on first use.
 */
public class WFRMenuReport extends WFRMenu {

	private int reportCode;

	/**
	 * Volatile so a thread that sees a non-null report also sees it fully built; isLoaded and
	 * reload read and write it without the lock.
	 */
	private volatile WFRReport report;

	public WFRMenuReport(WFRSystem sys, int code, int reportCode, String description) throws Exception {
		super(sys);
		this.code = String.valueOf(code);
		this.reportCode = reportCode;
		this.description = description == null ? "" : description;
		sys.addReport(this);
	}

	public int getDBCode() {
		return reportCode;
	}

	public boolean isLoaded() {
		return report != null;
	}

	public WFRReport getReport(DBConnection conn) throws Exception {
		if (report == null) {
			synchronized (this) {
				// Checked again under the lock so that threads making the first call together
				// build the report only once.
				if (report == null) {
					report = WFRReportFactory.getInstance(system, String.valueOf(reportCode), conn);
				}
			}
		}
		return report;
	}

	public void reload() {
		report = null;
	}

	@Override
	public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess acceso) throws Exception {
		return acceso.getReportPermission(user, String.valueOf(reportCode));
	}
}
