/*
 * Database-specific DBMetadata that reports no stored procedures at all, with empty IN and OUT
 * lists, and returns fixed strings for the concatenation operator and the check query.
 */
package wfr.database;

import java.util.Collections;
import java.util.List;

import unnamed.a;

public class DBInterbaseMetadata extends DBMetadata {
	
	private static final long serialVersionUID = 1869093060767097996L;

	@Override
	public List<String> procedureINFields(String procedure) {
		return Collections.emptyList();
	}

	@Override
	public boolean procedureExists(String procedure) {
		return false;
	}

	@Override
	public String concatOperator() {
		return a.a("");
	}

	@Override
	public List<String> procedureOUTFields(String procedure) {
		return Collections.emptyList();
	}

	@Override
	public String checkSQL() {
		return a.a("");
	}
	
}
