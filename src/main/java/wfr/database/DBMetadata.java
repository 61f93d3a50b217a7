package wfr.database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.List;

/**
 * What differs from one database to another in the SQL the runtime writes. DB&lt;driver&gt;Metadata
 * classes override it; the defaults are standard SQL.
 */
public abstract class DBMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	protected transient DBConnection connection;

	private boolean caseSensitive;

	private boolean forceLowerCase;

	private boolean autoincSuport;

	/** Reads the connection's settings; subclasses may also read the database while it is set. */
	public void setConnection(DBConnection con) {
		this.connection = con;
		DBConnection.DBConnectionProperties properties = con.getProperties();
		caseSensitive = properties.caseSensitive;
		forceLowerCase = properties.forceLowerCase;
		try {
			autoincSuport = con.getAutoinc().length() > 0 || con.getConnection().getMetaData().supportsGetGeneratedKeys();
		} catch (Exception e) {
			autoincSuport = false;
		}
	}

	public void releaseConnection() {
		this.connection = null;
	}

	public abstract List<String> procedureINFields(String procedure);

	public abstract List<String> procedureOUTFields(String procedure);

	public abstract boolean procedureExists(String procedure);

	public String checkSQL() {
		return "SELECT 1";
	}

	public String concatOperator() {
		return "||";
	}

	/** The non-empty values joined by the concatenation operator. */
	public String concatValues(String... values) {
		StringBuilder sql = new StringBuilder();
		for (String value : values) {
			if (value != null && value.length() > 0) {
				if (sql.length() > 0) {
					sql.append(concatOperator());
				}
				sql.append(value);
			}
		}
		return sql.toString();
	}

	/** What an INSERT with no column takes after the table name; empty when the database has none. */
	public String suportEmptyINSERT() {
		return "";
	}

	public boolean hasAutoincSuport() {
		return autoincSuport;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public boolean isForceLowerCase() {
		return forceLowerCase;
	}

	public boolean isRemoveNonAsciiCharsOnTextSearch() {
		return false;
	}

	public String getUpperFunctionStart() {
		return forceLowerCase ? "LOWER(" : "UPPER(";
	}

	public String getUpperFunctionEnd() {
		return ")";
	}

	/** The value as the text of an SQL string literal. */
	public String prepareStringParam(String value) {
		return value.replace("'", "''");
	}

	public static boolean hasData(ResultSet rs) {
		try {
			return rs.getRow() != 0;
		} catch (Exception e) {
			return false;
		}
	}

}
