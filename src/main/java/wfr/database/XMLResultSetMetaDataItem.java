package wfr.database;

/**
 * The description of one column, as XMLResultSetMetaData keeps it and writes it to the metadata
 * cache file.
 */
public class XMLResultSetMetaDataItem {

	public String catalogName;

	public String columnClassName;

	public int columnDisplaySize;

	public String columnLabel;

	public String columnName;

	public int columnType;

	public String columnTypeName;

	public int precision;

	public int scale;

	public String schemaName;

	public String tableName;

	public boolean isAutoIncrement;

	public boolean isCaseSensitive;

	public boolean isCurrency;

	public boolean isDefinitelyWritable;

	public int isNullable;

	public boolean isReadOnly;

	public boolean isSearchable;

	public boolean isSigned;

	public boolean isWritable;

}
