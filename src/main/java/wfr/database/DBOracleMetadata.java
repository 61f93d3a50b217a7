/*
 * Database-specific DBMetadata that reports no stored procedures at all, with empty IN and OUT
 * lists, and returns fixed strings for the concatenation operator and the check query.
 */
package wfr.database;

import java.util.Collections;
import java.util.List;

import unnamed.a;

public class DBOracleMetadata extends DBMetadata {
	
	private static final long serialVersionUID = 3316911867417244232L;

	@Override
	public List<String> procedureOUTFields(String procedure) {
		return Collections.emptyList();
	}

	@Override
	public List<String> procedureINFields(String procedure) {
		return Collections.emptyList();
	}

	@Override
	public String concatOperator() {
		return a.a("");
	}

	@Override
	public String checkSQL() {
		return a.a("");
	}

	@Override
	public boolean procedureExists(String procedure) {
		return false;
	}

}
