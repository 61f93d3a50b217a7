/*
 * Keeps a detached copy of JDBC column metadata, so it can be answered without the original result
 * set. The copy is filled either from a live ResultSetMetaData or from an XML file parsed with
 * JDOM. Both constructors build one XMLResultSetMetaDataItem per column and store it in a map
 * keyed by column number. Every ResultSetMetaData getter then looks that item up through getItem
 * and returns one of its fields. The column count is held in its own field rather than taken from
 * the map's size.
 */
package wfr.database;

import java.io.File;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

import unnamed.a;

import wfr.util.Functions;

public class XMLResultSetMetaData implements ResultSetMetaData
{
	/**
	 * Set by the constructors; stays 0 when the XML file yields no document, because the XML
	 * constructor then fills nothing.
	 */
	private int columnCount;
	/**
	 * Keyed by the column number that callers pass to the getters. For the ResultSetMetaData
	 * constructor the keys run from 1 to the column count, following the JDBC 1-based convention.
	 */
	private Map<Integer, XMLResultSetMetaDataItem> data = new HashMap<Integer, XMLResultSetMetaDataItem>();

	@Override
	public String getColumnLabel(int column) throws SQLException
	{
		return getItem(column).columnLabel;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return null;
	}

	/**
	 * Reads per-column records under a fixed path of child elements below the root; if
	 * Functions.parseXML returns null, the object is left empty with a count of 0. Numeric text
	 * that is not an integer makes Integer.parseInt throw NumberFormatException, which escapes
	 * through the declared Exception.
	 */
	public XMLResultSetMetaData(File xmlfile) throws Exception
	{
		Document doc = null;
		if ((doc = Functions.parseXML(xmlfile.getAbsolutePath(), null, false)) != null)
		{
			// The metadata block and its item list are found as named children of the root. Each
			// child of the item list describes one column, with its attributes under a further
			// child.
			Element mdeta = doc.getRootElement().getChild(a.a(""));
			Element item = mdeta.getChild(a.a(""));
			List<Element> items = item.getChildren();
			for (int i = 0; i < items.size(); i++)
			{
				XMLResultSetMetaDataItem xmlitem = new XMLResultSetMetaDataItem();
				Element x = items.get(i);
				Element xv = x.getChild("");
				xmlitem.catalogName = xv.getChild(a.a("")).getValue();
				xmlitem.columnClassName = xv.getChild(a.a("")).getValue();
				xmlitem.columnDisplaySize = Integer.parseInt(xv.getChild(a.a("")).getValue());
				xmlitem.columnLabel = xv.getChild(a.a("")).getValue();
				xmlitem.columnName = xv.getChild(a.a("")).getValue();
				xmlitem.columnType = Integer.parseInt(xv.getChild(a.a("")).getValue());
				xmlitem.columnTypeName = xv.getChild(a.a("")).getValue();
				xmlitem.precision = Integer.parseInt(xv.getChild(a.a("")).getValue());
				xmlitem.scale = Integer.parseInt(xv.getChild(a.a("")).getValue());
				xmlitem.schemaName = xv.getChild(a.a("")).getValue();
				xmlitem.tableName = xv.getChild(a.a("")).getValue();
				// Boolean attributes use Boolean.parseBoolean, so any text other than true, in any
				// letter case, reads as false.
				xmlitem.isAutoIncrement = Boolean.parseBoolean(xv.getChild(a.a("")).getValue());
				xmlitem.isCaseSensitive = Boolean.parseBoolean(xv.getChild(a.a("")).getValue());
				xmlitem.isCurrency = Boolean.parseBoolean(xv.getChild(a.a("")).getValue());
				xmlitem.isDefinitelyWritable = Boolean.parseBoolean(xv.getChild(a.a("")).getValue());
				xmlitem.isNullable = Integer.parseInt(xv.getChild(a.a("")).getValue());
				xmlitem.isReadOnly = Boolean.parseBoolean(xv.getChild(a.a("")).getValue());
				xmlitem.isSearchable = Boolean.parseBoolean(xv.getChild(a.a("")).getValue());
				xmlitem.isSigned = Boolean.parseBoolean(xv.getChild(a.a("")).getValue());
				xmlitem.isWritable = Boolean.parseBoolean(xv.getChild(a.a("")).getValue());
				// The map key comes from the item's own int child, not from the loop index, so the
				// stored column numbers follow the file and need not be consecutive.
				data.put(Integer.parseInt(x.getChild("int").getValue()), xmlitem);
			}
			// The count is read from its own element after the loop and is not compared with the
			// number of items read.
			this.columnCount = Integer.parseInt(mdeta.getChild(a.a("")).getValue());
		}
	}

	@Override
	public boolean isSearchable(int column) throws SQLException
	{
		return getItem(column).isSearchable;
	}

	@Override
	public String getCatalogName(int column) throws SQLException
	{
		return getItem(column).catalogName;
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException
	{
		return getItem(column).columnDisplaySize;
	}

	@Override
	public int getScale(int column) throws SQLException
	{
		return getItem(column).scale;
	}

	@Override
	public int getColumnCount() throws SQLException
	{
		return this.columnCount;
	}

	@Override
	public int isNullable(int column) throws SQLException
	{
		return getItem(column).isNullable;
	}

	@Override
	public String getColumnName(int column) throws SQLException
	{
		return getItem(column).columnName;
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		return getItem(column).isDefinitelyWritable;
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException
	{
		return getItem(column).isReadOnly;
	}

	@Override
	public String getTableName(int column) throws SQLException
	{
		return getItem(column).tableName;
	}

	/**
	 * Plain map lookup that returns null for a column number with no stored item.
	 */
	private XMLResultSetMetaDataItem getItem(int column)
	{
		return this.data.get(column);
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException
	{
		return getItem(column).isAutoIncrement;
	}

	@Override
	public String getColumnClassName(int column) throws SQLException
	{
		return getItem(column).columnClassName;
	}

	/**
	 * Copies every attribute of each column into plain fields up front, so later lookups never
	 * touch the source object. For a source with 3 columns it stores keys 1, 2 and 3 and a count
	 * of 3.
	 */
	public XMLResultSetMetaData(ResultSetMetaData meta) throws SQLException
	{
		for (int i = 1; i <= meta.getColumnCount(); i++)
		{
			XMLResultSetMetaDataItem item = new XMLResultSetMetaDataItem();
			item.catalogName = meta.getCatalogName(i);
			item.columnClassName = meta.getColumnClassName(i);
			item.columnDisplaySize = meta.getColumnDisplaySize(i);
			item.columnLabel = meta.getColumnLabel(i);
			item.columnName = meta.getColumnName(i);
			item.columnType = meta.getColumnType(i);
			item.columnTypeName = meta.getColumnTypeName(i);
			item.precision = meta.getPrecision(i);
			item.scale = meta.getScale(i);
			item.schemaName = meta.getSchemaName(i);
			item.tableName = meta.getTableName(i);
			item.isAutoIncrement = meta.isAutoIncrement(i);
			item.isCaseSensitive = meta.isCaseSensitive(i);
			item.isCurrency = meta.isCurrency(i);
			item.isDefinitelyWritable = meta.isDefinitelyWritable(i);
			item.isNullable = meta.isNullable(i);
			item.isReadOnly = meta.isReadOnly(i);
			item.isSearchable = meta.isSearchable(i);
			item.isSigned = meta.isSigned(i);
			item.isWritable = meta.isWritable(i);
			this.data.put(i, item);
		}
		// Read after the loop from the same source, so the count matches the number of stored
		// items.
		this.columnCount = meta.getColumnCount();
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return false;
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException
	{
		return getItem(column).columnTypeName;
	}

	@Override
	public boolean isWritable(int column) throws SQLException
	{
		return getItem(column).isWritable;
	}

	@Override
	public boolean isCurrency(int column) throws SQLException
	{
		return getItem(column).isCurrency;
	}

	@Override
	public boolean isSigned(int column) throws SQLException
	{
		return getItem(column).isSigned;
	}

	@Override
	public String getSchemaName(int column) throws SQLException
	{
		return getItem(column).schemaName;
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException
	{
		return getItem(column).isCaseSensitive;
	}

	@Override
	public int getPrecision(int column) throws SQLException
	{
		return getItem(column).precision;
	}

	@Override
	public int getColumnType(int column) throws SQLException
	{
		return getItem(column).columnType;
	}
}
