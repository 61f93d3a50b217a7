package wfr.database;

import java.util.Collections;
import java.util.List;

/**
 * The dialect of a database that has no DB&lt;driver&gt;Metadata class: standard SQL, no stored
 * procedure triggers.
 */
public class DBGenericMetadata extends DBMetadata {

	private static final long serialVersionUID = 1L;

	@Override
	public List<String> procedureINFields(String procedure) {
		return Collections.emptyList();
	}

	@Override
	public List<String> procedureOUTFields(String procedure) {
		return Collections.emptyList();
	}

	@Override
	public boolean procedureExists(String procedure) {
		return false;
	}

}
