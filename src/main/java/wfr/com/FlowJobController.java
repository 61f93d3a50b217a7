/*
 * Timer task that opens a new connection on each run. It binds the system's code, today's date and
 * the current minute, hour, day of month, month and weekday to a query. Each returned row becomes
 * a Job started on its own FlowJob thread. The statement, result set and connection are then
 * closed. killAll closes the connection the latest run opened.
 */
package wfr.com;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.TimerTask;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

public class FlowJobController extends TimerTask {

	private static final Logger logger = Logger.getLogger(FlowJobController.class);

	private DBConnection db;

	private WFRSystem system;

	public FlowJobController(WFRSystem system) {
		this.system = system;
	}

	@Override
	public void run() {
		try {
			// A failure here is only logged; the prepare below then fails as well and goes through
			// its retry path, which opens another connection.
			db = system.db.getNewDBConnection();
		} catch (Exception e) {
			logger.error("", this.system.getCode(), e);
		}

		StringBuilder sql = new StringBuilder();

		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));
		sql.append(a.a(""));

		int par =1;

		ResultSet rs = null;
		PreparedStatement pst = null;

		try {
			Calendar c = Calendar.getInstance();
			Date today = new Date(c.getTimeInMillis());

			// A failed prepare closes the old connection and retries once on a new one; a second
			// failure reaches the outer catch and is logged.
			try {
				pst = db.getPreparedStatement(sql.toString());
			} catch (Exception e) {
				logger.error("", this.system.getCode(), a.a(""), e);
				DBConnection.closeObject(this.db);
				DBConnection.closeObject(pst);
				logger.info("", this.system.getCode(), a.a(""));
				this.db = system.db.getNewDBConnection();
				pst = db.getPreparedStatement(sql.toString());
			}

			// Values are bound in placeholder order, par counting from 1 up to 14.
			pst.setString(par++, "");
			pst.setString(par++, system.getRealCode());
			pst.setDate(par++, today);
			pst.setDate(par++, today);

			pst.setString(par++, FlowJobPrecision.MINUTE.name());
			pst.setInt(par++, c.get(Calendar.MINUTE));
			pst.setString(par++, FlowJobPrecision.HOUR.name());
			pst.setInt(par++, c.get(Calendar.HOUR_OF_DAY));
			pst.setString(par++, FlowJobPrecision.DAY.name());
			pst.setInt(par++, c.get(Calendar.DAY_OF_MONTH));
			pst.setString(par++, FlowJobPrecision.MONTH.name());
			// Calendar.MONTH is zero-based, so one is added; January binds 1.
			pst.setInt(par++, c.get(Calendar.MONTH) + 1);
			pst.setString(par++, FlowJobPrecision.WEEKDAY.name());
			// Monday = 1 ... Sunday = 7
			int day = (c.get(Calendar.DAY_OF_WEEK) - 1);
			// Sunday gives DAY_OF_WEEK 1, which minus one is 0 and becomes 7; Monday gives 2 - 1 =
			// 1.
			if (day == 0)
				day = 7;
			pst.setInt(par++, day);

			rs = pst.executeQuery();

			while (rs.next()) {
				long id = rs.getLong(a.a(""));
				String ruleName = rs.getString(a.a(""));
				String params = rs.getString(a.a(""));

				Job job = new Job();
				job.setId(id);
				job.setRuleName(ruleName);
				// The parameter column holds one parameter per line, split on newlines into the
				// job's list.
				job.setParameters(Functions.stringToList(params, "\n"));
				// Each job starts on its own thread, and the controller does not wait for it
				// before closing its own resources.
				new FlowJob(this, job).start();
			}

		} catch (Exception e) {
			logger.error("", this.system.getCode(), e);
		} finally {
			DBConnection.close(pst);
			DBConnection.close(rs);
			DBConnection.closeObject(db);
		}
	}

	/**
	 * Closes only the connection from the latest run and ignores any error; running FlowJob
	 * threads are left alone.
	 */
	public void killAll() {
		try {
			if (db != null)
				db.closeConnection();
		} catch (Exception e) {
		}
	}

	public WFRSystem getSystem() {
		return system;
	}
}
