/*
 * Wraps one standard CachedRowSet, made by the JDK's RowSetProvider factory, and forwards each
 * method it implements to it unchanged, so the wrapper's state is the inner set's state: rows,
 * cursor, metadata, listeners and connection settings. The one added behaviour is filling the set
 * from in-memory data. populateList first installs column metadata built from a name list and a
 * type list. It then moves the cursor to the insert row once per data row, writes the values by
 * column index, inserts the row, and at the end moves the cursor back off the insert row.
 * populate2 is a two-column shorthand for populateList with VARCHAR columns, and afterwards
 * callers read the rows through the forwarded cursor and getter methods.
 */
package com.sun.rowset;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;
import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import javax.sql.rowset.RowSetWarning;
import javax.sql.rowset.spi.SyncProvider;
import javax.sql.rowset.spi.SyncProviderException;

/**
 * This program's disconnected row set: a CachedRowSet (the JDK's, which it hands every call on to)
 * that can also be filled from plain lists of rows.
 */
@SuppressWarnings("deprecation")
public class CachedRowSetImpl2 implements CachedRowSet, Serializable {

	/**
	 * Fixed version number for Java serialization. The only field is the inner set, so a
	 * serialized wrapper carries that set, and a change to the field layout that breaks old
	 * streams needs a new number here.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The one piece of state: created once in the constructor and never replaced, it holds the
	 * rows, the cursor, the metadata and all settings, and every method here works on it. It is a
	 * non-transient field of a Serializable class, so it is written out with the wrapper and the
	 * object stored here must itself be serializable.
	 */
	private final CachedRowSet set;

	/**
	 * Builds the inner set through the default RowSetFactory, so the implementation used follows
	 * that factory's usual lookup, and a failure there surfaces as the SQLException this
	 * constructor declares. The new set holds no rows until populateList, populate or execute
	 * fills it.
	 */
	public CachedRowSetImpl2() throws SQLException {
		set = RowSetProvider.newFactory().createCachedRowSet();
	}

	/** Fills the row set: one row per element of list, each a list of the column values in order. */
	public void populateList(List<String> names, List<Integer> types, List<?> list) throws SQLException {
		// Metadata is built in full before any row is written, so that moveToInsertRow and
		// updateObject below have defined columns to work with. Names and types are matched by
		// position: types must hold at least as many entries as names, or types.get throws
		// IndexOutOfBoundsException, and any surplus types are ignored.
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		// The column count is names.size(), so the names list alone decides how many columns
		// exist; with names ["id", "name", "qty"] it is 3.
		meta.setColumnCount(names.size());
		// JDBC column indexes start at 1 while list indexes start at 0, so the loop runs over
		// 1..size and reads position i - 1. In the example, column 1 takes names.get(0) = "id" and
		// types.get(0).
		for (int i = 1; i <= names.size(); i++) {
			meta.setColumnName(i, names.get(i - 1));
			// Name and label are set to the same string, so code that looks a column up by either
			// one sees the same text.
			meta.setColumnLabel(i, names.get(i - 1));
			// Each type is a java.sql.Types code taken as given; nothing here ties it to the
			// values later written into that column.
			meta.setColumnType(i, types.get(i - 1));
			// Every column is declared nullable, because rows may carry null values or stop short
			// of the last column.
			meta.setNullable(i, ResultSetMetaData.columnNullable);
		}
		// Installs the metadata on the inner set before the first moveToInsertRow. The call goes
		// to the inner set directly, not through this class's own setMetaData.
		set.setMetaData(meta);
		// Each element of list becomes one inserted row. An empty list adds none and leaves a set
		// that has columns but no rows.
		for (Object item : list) {
			// Unchecked cast: an element that is not a List fails here with ClassCastException.
			// The elements before it have already been inserted, so such a failure leaves a partly
			// filled set.
			List<?> row = (List<?>) item;
			// The cursor goes to the insert row once per data row, because insertRow commits the
			// staged values and the next row needs fresh staging. As ResultSet defines,
			// moveToInsertRow throws SQLException when the set's concurrency is read-only.
			set.moveToInsertRow();
			// The loop stops at the shorter of the row and the column list. With 3 columns, a row
			// ["7"] sets only column 1, while ["7", "a", "2", "x"] writes three values and drops
			// "x".
			for (int i = 0; i < row.size() && i < names.size(); i++)
				set.updateObject(i + 1, row.get(i));
			// Adds the staged row to the inner set as an inserted row, by the same route as an
			// insert a caller makes through insertRow.
			set.insertRow();
		}
		// Leaves the insert row once all rows are in and returns the cursor to its remembered
		// position, so that next and the getters act on data rows rather than on the staging row.
		// It also runs for an empty list, where ResultSet defines it as having no effect because
		// the cursor never went to the insert row.
		set.moveToCurrentRow();
	}

	/**
	 * Two-column shorthand for populateList: keyField names column 1 and listField names column 2,
	 * and both are declared VARCHAR. Each element of list must be a list whose first two values
	 * fill those columns, and any further values are dropped. For example, populate2(rows, "id",
	 * "name") with the row ["7", "pen"] yields one row with id "7" and name "pen".
	 */
	public void populate2(List<?> list, String keyField, String listField) throws SQLException {
		// Arrays.asList gives fixed-size lists, which is enough because populateList only reads
		// them.
		populateList(Arrays.asList(keyField, listField), Arrays.asList(Types.VARCHAR, Types.VARCHAR), list);
	}

	/**
	 * From here on, each method passes its arguments unchanged to the inner set and returns that
	 * set's result, so the behaviour, exceptions and side effects are the inner set's. Cursor
	 * moves such as absolute act on rows inserted by populateList just as they act on rows from a
	 * query.
	 */
	public boolean absolute(int i) throws SQLException {return set.absolute(i);}
	/**
	 * As CachedRowSet defines, acceptChanges sends the inner set's inserts, updates and deletes to
	 * its data source. Rows added by populateList went in through insertRow, the same route as a
	 * caller's insert.
	 */
	public void acceptChanges() throws SyncProviderException {set.acceptChanges();}
	public void acceptChanges(Connection connection) throws SyncProviderException {set.acceptChanges(connection);}
	/**
	 * Listeners are registered on the inner set, which raises the cursor, row and row-set events;
	 * the wrapper adds no events of its own.
	 */
	public void addRowSetListener(RowSetListener rowSetListener) {set.addRowSetListener(rowSetListener);}
	public void afterLast() throws SQLException {set.afterLast();}
	public void beforeFirst() throws SQLException {set.beforeFirst();}
	public void cancelRowUpdates() throws SQLException {set.cancelRowUpdates();}
	public void clearParameters() throws SQLException {set.clearParameters();}
	public void clearWarnings() throws SQLException {set.clearWarnings();}
	/**
	 * Closing acts on the inner set, the only resource this wrapper has, and isClosed then reports
	 * that set's state.
	 */
	public void close() throws SQLException {set.close();}
	public boolean columnUpdated(String s) throws SQLException {return set.columnUpdated(s);}
	public boolean columnUpdated(int i) throws SQLException {return set.columnUpdated(i);}
	public void commit() throws SQLException {set.commit();}
	/**
	 * The copy methods return new sets made by the inner set, not instances of this class, so the
	 * copies have no populateList or populate2.
	 */
	public CachedRowSet createCopy() throws SQLException {return set.createCopy();}
	public CachedRowSet createCopyNoConstraints() throws SQLException {return set.createCopyNoConstraints();}
	public CachedRowSet createCopySchema() throws SQLException {return set.createCopySchema();}
	/**
	 * createShared likewise returns a view made by the inner set, which shares that set's data
	 * rather than wrapping this object.
	 */
	public RowSet createShared() throws SQLException {return set.createShared();}
	public void deleteRow() throws SQLException {set.deleteRow();}
	public void execute() throws SQLException {set.execute();}
	public void execute(Connection connection) throws SQLException {set.execute(connection);}
	/**
	 * Name lookups resolve against the names populateList installed, or against the query's
	 * metadata when the set was filled another way.
	 */
	public int findColumn(String s) throws SQLException {return set.findColumn(s);}
	public boolean first() throws SQLException {return set.first();}
	public Array getArray(String s) throws SQLException {return set.getArray(s);}
	public Array getArray(int i) throws SQLException {return set.getArray(i);}
	public InputStream getAsciiStream(String s) throws SQLException {return set.getAsciiStream(s);}
	public InputStream getAsciiStream(int i) throws SQLException {return set.getAsciiStream(i);}
	/**
	 * The getBigDecimal forms that take a scale, and the getUnicodeStream forms, are deprecated in
	 * ResultSet. Forwarding them is why the class suppresses deprecation warnings.
	 */
	public BigDecimal getBigDecimal(String s, int i) throws SQLException {return set.getBigDecimal(s, i);}
	public BigDecimal getBigDecimal(String s) throws SQLException {return set.getBigDecimal(s);}
	public BigDecimal getBigDecimal(int i, int i2) throws SQLException {return set.getBigDecimal(i, i2);}
	public BigDecimal getBigDecimal(int i) throws SQLException {return set.getBigDecimal(i);}
	public InputStream getBinaryStream(String s) throws SQLException {return set.getBinaryStream(s);}
	public InputStream getBinaryStream(int i) throws SQLException {return set.getBinaryStream(i);}
	public Blob getBlob(String s) throws SQLException {return set.getBlob(s);}
	public Blob getBlob(int i) throws SQLException {return set.getBlob(i);}
	public boolean getBoolean(String s) throws SQLException {return set.getBoolean(s);}
	public boolean getBoolean(int i) throws SQLException {return set.getBoolean(i);}
	public byte getByte(String s) throws SQLException {return set.getByte(s);}
	public byte getByte(int i) throws SQLException {return set.getByte(i);}
	public byte[] getBytes(String s) throws SQLException {return set.getBytes(s);}
	public byte[] getBytes(int i) throws SQLException {return set.getBytes(i);}
	public Reader getCharacterStream(String s) throws SQLException {return set.getCharacterStream(s);}
	public Reader getCharacterStream(int i) throws SQLException {return set.getCharacterStream(i);}
	public Clob getClob(String s) throws SQLException {return set.getClob(s);}
	public Clob getClob(int i) throws SQLException {return set.getClob(i);}
	/**
	 * Command and connection properties such as the command, data source, URL, user name and
	 * password are stored only on the inner set. populateList uses none of them; execute and
	 * acceptChanges are the calls that rely on them.
	 */
	public String getCommand() {return set.getCommand();}
	public int getConcurrency() throws SQLException {return set.getConcurrency();}
	public String getCursorName() throws SQLException {return set.getCursorName();}
	public String getDataSourceName() {return set.getDataSourceName();}
	public Date getDate(String s, Calendar calendar) throws SQLException {return set.getDate(s, calendar);}
	public Date getDate(String s) throws SQLException {return set.getDate(s);}
	public Date getDate(int i, Calendar calendar) throws SQLException {return set.getDate(i, calendar);}
	public Date getDate(int i) throws SQLException {return set.getDate(i);}
	public double getDouble(String s) throws SQLException {return set.getDouble(s);}
	public double getDouble(int i) throws SQLException {return set.getDouble(i);}
	public boolean getEscapeProcessing() throws SQLException {return set.getEscapeProcessing();}
	public int getFetchDirection() throws SQLException {return set.getFetchDirection();}
	public int getFetchSize() throws SQLException {return set.getFetchSize();}
	public float getFloat(String s) throws SQLException {return set.getFloat(s);}
	public float getFloat(int i) throws SQLException {return set.getFloat(i);}
	public int getHoldability() throws SQLException {return set.getHoldability();}
	public int getInt(String s) throws SQLException {return set.getInt(s);}
	public int getInt(int i) throws SQLException {return set.getInt(i);}
	public int[] getKeyColumns() throws SQLException {return set.getKeyColumns();}
	public long getLong(String s) throws SQLException {return set.getLong(s);}
	public long getLong(int i) throws SQLException {return set.getLong(i);}
	public int[] getMatchColumnIndexes() throws SQLException {return set.getMatchColumnIndexes();}
	public String[] getMatchColumnNames() throws SQLException {return set.getMatchColumnNames();}
	public int getMaxFieldSize() throws SQLException {return set.getMaxFieldSize();}
	public int getMaxRows() throws SQLException {return set.getMaxRows();}
	/**
	 * Returns the inner set's current metadata, which after populateList describes the columns
	 * built there.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {return set.getMetaData();}
	public Reader getNCharacterStream(String s) throws SQLException {return set.getNCharacterStream(s);}
	public Reader getNCharacterStream(int i) throws SQLException {return set.getNCharacterStream(i);}
	public NClob getNClob(String s) throws SQLException {return set.getNClob(s);}
	public NClob getNClob(int i) throws SQLException {return set.getNClob(i);}
	public String getNString(String s) throws SQLException {return set.getNString(s);}
	public String getNString(int i) throws SQLException {return set.getNString(i);}
	public <T> T getObject(String s, Class<T> type) throws SQLException {return set.getObject(s, type);}
	public Object getObject(String s, Map<String, Class<?>> map) throws SQLException {return set.getObject(s, map);}
	public Object getObject(String s) throws SQLException {return set.getObject(s);}
	public <T> T getObject(int i, Class<T> type) throws SQLException {return set.getObject(i, type);}
	public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {return set.getObject(i, map);}
	public Object getObject(int i) throws SQLException {return set.getObject(i);}
	/**
	 * Original values come from the inner set's own record of them; the wrapper keeps no copy.
	 */
	public ResultSet getOriginal() throws SQLException {return set.getOriginal();}
	public ResultSet getOriginalRow() throws SQLException {return set.getOriginalRow();}
	public int getPageSize() {return set.getPageSize();}
	public String getPassword() {return set.getPassword();}
	public int getQueryTimeout() throws SQLException {return set.getQueryTimeout();}
	public Ref getRef(String s) throws SQLException {return set.getRef(s);}
	public Ref getRef(int i) throws SQLException {return set.getRef(i);}
	/**
	 * Position queries report the inner set's cursor, which populateList leaves back off the
	 * insert row.
	 */
	public int getRow() throws SQLException {return set.getRow();}
	public RowId getRowId(String s) throws SQLException {return set.getRowId(s);}
	public RowId getRowId(int i) throws SQLException {return set.getRowId(i);}
	public RowSetWarning getRowSetWarnings() throws SQLException {return set.getRowSetWarnings();}
	public SQLXML getSQLXML(String s) throws SQLException {return set.getSQLXML(s);}
	public SQLXML getSQLXML(int i) throws SQLException {return set.getSQLXML(i);}
	public short getShort(String s) throws SQLException {return set.getShort(s);}
	public short getShort(int i) throws SQLException {return set.getShort(i);}
	public boolean getShowDeleted() throws SQLException {return set.getShowDeleted();}
	public Statement getStatement() throws SQLException {return set.getStatement();}
	public String getString(String s) throws SQLException {return set.getString(s);}
	public String getString(int i) throws SQLException {return set.getString(i);}
	public SyncProvider getSyncProvider() throws SQLException {return set.getSyncProvider();}
	public String getTableName() throws SQLException {return set.getTableName();}
	public Time getTime(String s, Calendar calendar) throws SQLException {return set.getTime(s, calendar);}
	public Time getTime(String s) throws SQLException {return set.getTime(s);}
	public Time getTime(int i, Calendar calendar) throws SQLException {return set.getTime(i, calendar);}
	public Time getTime(int i) throws SQLException {return set.getTime(i);}
	public Timestamp getTimestamp(String s, Calendar calendar) throws SQLException {return set.getTimestamp(s, calendar);}
	public Timestamp getTimestamp(String s) throws SQLException {return set.getTimestamp(s);}
	public Timestamp getTimestamp(int i, Calendar calendar) throws SQLException {return set.getTimestamp(i, calendar);}
	public Timestamp getTimestamp(int i) throws SQLException {return set.getTimestamp(i);}
	public int getTransactionIsolation() {return set.getTransactionIsolation();}
	public int getType() throws SQLException {return set.getType();}
	public Map<String, Class<?>> getTypeMap() throws SQLException {return set.getTypeMap();}
	public URL getURL(String s) throws SQLException {return set.getURL(s);}
	public URL getURL(int i) throws SQLException {return set.getURL(i);}
	public InputStream getUnicodeStream(String s) throws SQLException {return set.getUnicodeStream(s);}
	public InputStream getUnicodeStream(int i) throws SQLException {return set.getUnicodeStream(i);}
	public String getUrl() throws SQLException {return set.getUrl();}
	public String getUsername() {return set.getUsername();}
	public SQLWarning getWarnings() throws SQLException {return set.getWarnings();}
	/**
	 * insertRow, moveToInsertRow and moveToCurrentRow are the same calls populateList makes.
	 * populateList reaches the inner set directly, though, so changing these forwarding methods
	 * does not change how it fills the set.
	 */
	public void insertRow() throws SQLException {set.insertRow();}
	public boolean isAfterLast() throws SQLException {return set.isAfterLast();}
	public boolean isBeforeFirst() throws SQLException {return set.isBeforeFirst();}
	public boolean isClosed() throws SQLException {return set.isClosed();}
	public boolean isFirst() throws SQLException {return set.isFirst();}
	public boolean isLast() throws SQLException {return set.isLast();}
	public boolean isReadOnly() {return set.isReadOnly();}
	/**
	 * isWrapperFor and unwrap are answered by the inner set, so they describe that object rather
	 * than this wrapper.
	 */
	public boolean isWrapperFor(Class<?> type) throws SQLException {return set.isWrapperFor(type);}
	public boolean last() throws SQLException {return set.last();}
	public void moveToCurrentRow() throws SQLException {set.moveToCurrentRow();}
	public void moveToInsertRow() throws SQLException {set.moveToInsertRow();}
	public boolean next() throws SQLException {return set.next();}
	public boolean nextPage() throws SQLException {return set.nextPage();}
	/**
	 * The standard fill from an open ResultSet, and the alternative to populateList. As
	 * CachedRowSet defines, the form that takes an int starts reading at that row number.
	 */
	public void populate(ResultSet resultSet, int i) throws SQLException {set.populate(resultSet, i);}
	public void populate(ResultSet resultSet) throws SQLException {set.populate(resultSet);}
	public boolean previous() throws SQLException {return set.previous();}
	public boolean previousPage() throws SQLException {return set.previousPage();}
	public void refreshRow() throws SQLException {set.refreshRow();}
	public boolean relative(int i) throws SQLException {return set.relative(i);}
	/**
	 * As CachedRowSet defines, release drops the inner set's current contents and notifies its
	 * listeners that the row set changed.
	 */
	public void release() throws SQLException {set.release();}
	public void removeRowSetListener(RowSetListener rowSetListener) {set.removeRowSetListener(rowSetListener);}
	public void restoreOriginal() throws SQLException {set.restoreOriginal();}
	public void rollback() throws SQLException {set.rollback();}
	public void rollback(Savepoint savepoint) throws SQLException {set.rollback(savepoint);}
	public boolean rowDeleted() throws SQLException {return set.rowDeleted();}
	public boolean rowInserted() throws SQLException {return set.rowInserted();}
	/**
	 * Forwarded as is, so any notification about population progress comes from the inner set;
	 * populateList does not call it.
	 */
	public void rowSetPopulated(RowSetEvent rowSetEvent, int i) throws SQLException {set.rowSetPopulated(rowSetEvent, i);}
	public boolean rowUpdated() throws SQLException {return set.rowUpdated();}
	/**
	 * The set methods that take a parameter index or name fill in the command parameters that
	 * execute uses. The update methods change row data instead.
	 */
	public void setArray(int i, Array array) throws SQLException {set.setArray(i, array);}
	public void setAsciiStream(String s, InputStream inputStream, int i) throws SQLException {set.setAsciiStream(s, inputStream, i);}
	public void setAsciiStream(String s, InputStream inputStream) throws SQLException {set.setAsciiStream(s, inputStream);}
	public void setAsciiStream(int i, InputStream inputStream, int i2) throws SQLException {set.setAsciiStream(i, inputStream, i2);}
	public void setAsciiStream(int i, InputStream inputStream) throws SQLException {set.setAsciiStream(i, inputStream);}
	public void setBigDecimal(String s, BigDecimal bigDecimal) throws SQLException {set.setBigDecimal(s, bigDecimal);}
	public void setBigDecimal(int i, BigDecimal bigDecimal) throws SQLException {set.setBigDecimal(i, bigDecimal);}
	public void setBinaryStream(String s, InputStream inputStream, int i) throws SQLException {set.setBinaryStream(s, inputStream, i);}
	public void setBinaryStream(String s, InputStream inputStream) throws SQLException {set.setBinaryStream(s, inputStream);}
	public void setBinaryStream(int i, InputStream inputStream, int i2) throws SQLException {set.setBinaryStream(i, inputStream, i2);}
	public void setBinaryStream(int i, InputStream inputStream) throws SQLException {set.setBinaryStream(i, inputStream);}
	public void setBlob(String s, InputStream inputStream, long l) throws SQLException {set.setBlob(s, inputStream, l);}
	public void setBlob(String s, InputStream inputStream) throws SQLException {set.setBlob(s, inputStream);}
	public void setBlob(String s, Blob blob) throws SQLException {set.setBlob(s, blob);}
	public void setBlob(int i, InputStream inputStream, long l) throws SQLException {set.setBlob(i, inputStream, l);}
	public void setBlob(int i, InputStream inputStream) throws SQLException {set.setBlob(i, inputStream);}
	public void setBlob(int i, Blob blob) throws SQLException {set.setBlob(i, blob);}
	public void setBoolean(String s, boolean b) throws SQLException {set.setBoolean(s, b);}
	public void setBoolean(int i, boolean b) throws SQLException {set.setBoolean(i, b);}
	public void setByte(String s, byte by) throws SQLException {set.setByte(s, by);}
	public void setByte(int i, byte by) throws SQLException {set.setByte(i, by);}
	public void setBytes(String s, byte[] bytes) throws SQLException {set.setBytes(s, bytes);}
	public void setBytes(int i, byte[] bytes) throws SQLException {set.setBytes(i, bytes);}
	public void setCharacterStream(String s, Reader reader, int i) throws SQLException {set.setCharacterStream(s, reader, i);}
	public void setCharacterStream(String s, Reader reader) throws SQLException {set.setCharacterStream(s, reader);}
	public void setCharacterStream(int i, Reader reader, int i2) throws SQLException {set.setCharacterStream(i, reader, i2);}
	public void setCharacterStream(int i, Reader reader) throws SQLException {set.setCharacterStream(i, reader);}
	public void setClob(String s, Reader reader, long l) throws SQLException {set.setClob(s, reader, l);}
	public void setClob(String s, Reader reader) throws SQLException {set.setClob(s, reader);}
	public void setClob(String s, Clob clob) throws SQLException {set.setClob(s, clob);}
	public void setClob(int i, Reader reader, long l) throws SQLException {set.setClob(i, reader, l);}
	public void setClob(int i, Reader reader) throws SQLException {set.setClob(i, reader);}
	public void setClob(int i, Clob clob) throws SQLException {set.setClob(i, clob);}
	/**
	 * These setters only store values on the inner set until execute or acceptChanges uses them.
	 */
	public void setCommand(String s) throws SQLException {set.setCommand(s);}
	/**
	 * Setting read-only concurrency on the inner set makes the moveToInsertRow call in
	 * populateList throw, as ResultSet defines.
	 */
	public void setConcurrency(int i) throws SQLException {set.setConcurrency(i);}
	public void setDataSourceName(String s) throws SQLException {set.setDataSourceName(s);}
	public void setDate(String s, Date date, Calendar calendar) throws SQLException {set.setDate(s, date, calendar);}
	public void setDate(String s, Date date) throws SQLException {set.setDate(s, date);}
	public void setDate(int i, Date date, Calendar calendar) throws SQLException {set.setDate(i, date, calendar);}
	public void setDate(int i, Date date) throws SQLException {set.setDate(i, date);}
	public void setDouble(String s, double d) throws SQLException {set.setDouble(s, d);}
	public void setDouble(int i, double d) throws SQLException {set.setDouble(i, d);}
	public void setEscapeProcessing(boolean b) throws SQLException {set.setEscapeProcessing(b);}
	public void setFetchDirection(int i) throws SQLException {set.setFetchDirection(i);}
	public void setFetchSize(int i) throws SQLException {set.setFetchSize(i);}
	public void setFloat(String s, float f) throws SQLException {set.setFloat(s, f);}
	public void setFloat(int i, float f) throws SQLException {set.setFloat(i, f);}
	public void setInt(String s, int i) throws SQLException {set.setInt(s, i);}
	public void setInt(int i, int i2) throws SQLException {set.setInt(i, i2);}
	/**
	 * Key columns and match columns are held by the inner set; populateList sets neither.
	 */
	public void setKeyColumns(int[] array) throws SQLException {set.setKeyColumns(array);}
	public void setLong(String s, long l) throws SQLException {set.setLong(s, l);}
	public void setLong(int i, long l) throws SQLException {set.setLong(i, l);}
	public void setMatchColumn(int[] array) throws SQLException {set.setMatchColumn(array);}
	public void setMatchColumn(String[] array) throws SQLException {set.setMatchColumn(array);}
	public void setMatchColumn(String s) throws SQLException {set.setMatchColumn(s);}
	public void setMatchColumn(int i) throws SQLException {set.setMatchColumn(i);}
	public void setMaxFieldSize(int i) throws SQLException {set.setMaxFieldSize(i);}
	public void setMaxRows(int i) throws SQLException {set.setMaxRows(i);}
	/**
	 * A caller's setMetaData reaches the inner set just as populateList's own call does, so it can
	 * replace the columns populateList defined.
	 */
	public void setMetaData(RowSetMetaData rowSetMetaData) throws SQLException {set.setMetaData(rowSetMetaData);}
	public void setNCharacterStream(String s, Reader reader, long l) throws SQLException {set.setNCharacterStream(s, reader, l);}
	public void setNCharacterStream(String s, Reader reader) throws SQLException {set.setNCharacterStream(s, reader);}
	public void setNCharacterStream(int i, Reader reader, long l) throws SQLException {set.setNCharacterStream(i, reader, l);}
	public void setNCharacterStream(int i, Reader reader) throws SQLException {set.setNCharacterStream(i, reader);}
	public void setNClob(String s, Reader reader, long l) throws SQLException {set.setNClob(s, reader, l);}
	public void setNClob(String s, Reader reader) throws SQLException {set.setNClob(s, reader);}
	public void setNClob(String s, NClob nClob) throws SQLException {set.setNClob(s, nClob);}
	public void setNClob(int i, Reader reader, long l) throws SQLException {set.setNClob(i, reader, l);}
	public void setNClob(int i, Reader reader) throws SQLException {set.setNClob(i, reader);}
	public void setNClob(int i, NClob nClob) throws SQLException {set.setNClob(i, nClob);}
	public void setNString(String s, String s2) throws SQLException {set.setNString(s, s2);}
	public void setNString(int i, String s) throws SQLException {set.setNString(i, s);}
	public void setNull(String s, int i, String s2) throws SQLException {set.setNull(s, i, s2);}
	public void setNull(String s, int i) throws SQLException {set.setNull(s, i);}
	public void setNull(int i, int i2, String s) throws SQLException {set.setNull(i, i2, s);}
	public void setNull(int i, int i2) throws SQLException {set.setNull(i, i2);}
	public void setObject(String s, Object x, int i, int i2) throws SQLException {set.setObject(s, x, i, i2);}
	public void setObject(String s, Object x, int i) throws SQLException {set.setObject(s, x, i);}
	public void setObject(String s, Object x) throws SQLException {set.setObject(s, x);}
	public void setObject(int i, Object x, int i2, int i3) throws SQLException {set.setObject(i, x, i2, i3);}
	public void setObject(int i, Object x, int i2) throws SQLException {set.setObject(i, x, i2);}
	public void setObject(int i, Object x) throws SQLException {set.setObject(i, x);}
	/**
	 * As CachedRowSet defines, the inner set's current row is marked as its original row.
	 */
	public void setOriginalRow() throws SQLException {set.setOriginalRow();}
	/**
	 * The page size is held by the inner set for its own fills; populateList does not consult it.
	 */
	public void setPageSize(int i) throws SQLException {set.setPageSize(i);}
	public void setPassword(String s) throws SQLException {set.setPassword(s);}
	public void setQueryTimeout(int i) throws SQLException {set.setQueryTimeout(i);}
	public void setReadOnly(boolean b) throws SQLException {set.setReadOnly(b);}
	public void setRef(int i, Ref ref) throws SQLException {set.setRef(i, ref);}
	public void setRowId(String s, RowId rowId) throws SQLException {set.setRowId(s, rowId);}
	public void setRowId(int i, RowId rowId) throws SQLException {set.setRowId(i, rowId);}
	public void setSQLXML(String s, SQLXML sQLXML) throws SQLException {set.setSQLXML(s, sQLXML);}
	public void setSQLXML(int i, SQLXML sQLXML) throws SQLException {set.setSQLXML(i, sQLXML);}
	public void setShort(String s, short sh) throws SQLException {set.setShort(s, sh);}
	public void setShort(int i, short sh) throws SQLException {set.setShort(i, sh);}
	public void setShowDeleted(boolean b) throws SQLException {set.setShowDeleted(b);}
	public void setString(String s, String s2) throws SQLException {set.setString(s, s2);}
	public void setString(int i, String s) throws SQLException {set.setString(i, s);}
	/**
	 * Choosing a sync provider by name changes how the inner set's acceptChanges writes back.
	 */
	public void setSyncProvider(String s) throws SQLException {set.setSyncProvider(s);}
	public void setTableName(String s) throws SQLException {set.setTableName(s);}
	public void setTime(String s, Time time, Calendar calendar) throws SQLException {set.setTime(s, time, calendar);}
	public void setTime(String s, Time time) throws SQLException {set.setTime(s, time);}
	public void setTime(int i, Time time, Calendar calendar) throws SQLException {set.setTime(i, time, calendar);}
	public void setTime(int i, Time time) throws SQLException {set.setTime(i, time);}
	public void setTimestamp(String s, Timestamp timestamp, Calendar calendar) throws SQLException {set.setTimestamp(s, timestamp, calendar);}
	public void setTimestamp(String s, Timestamp timestamp) throws SQLException {set.setTimestamp(s, timestamp);}
	public void setTimestamp(int i, Timestamp timestamp, Calendar calendar) throws SQLException {set.setTimestamp(i, timestamp, calendar);}
	public void setTimestamp(int i, Timestamp timestamp) throws SQLException {set.setTimestamp(i, timestamp);}
	public void setTransactionIsolation(int i) throws SQLException {set.setTransactionIsolation(i);}
	public void setType(int i) throws SQLException {set.setType(i);}
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {set.setTypeMap(map);}
	public void setURL(int i, URL uRL) throws SQLException {set.setURL(i, uRL);}
	public void setUrl(String s) throws SQLException {set.setUrl(s);}
	public void setUsername(String s) throws SQLException {set.setUsername(s);}
	/**
	 * Counts the inner set's rows, so after populateList on a fresh set that took all its inserts
	 * it equals the number of list elements.
	 */
	public int size() {return set.size();}
	/**
	 * The toCollection forms copy rows or one column out of the inner set. The String form finds
	 * the column by name, such as a name passed to populateList.
	 */
	public Collection<?> toCollection() throws SQLException {return set.toCollection();}
	public Collection<?> toCollection(String s) throws SQLException {return set.toCollection(s);}
	public Collection<?> toCollection(int i) throws SQLException {return set.toCollection(i);}
	/**
	 * undoInsert acts on the inner set's current row, which must be an inserted row, as the rows
	 * from populateList are.
	 */
	public void undoDelete() throws SQLException {set.undoDelete();}
	public void undoInsert() throws SQLException {set.undoInsert();}
	public void undoUpdate() throws SQLException {set.undoUpdate();}
	public void unsetMatchColumn(int[] array) throws SQLException {set.unsetMatchColumn(array);}
	public void unsetMatchColumn(String[] array) throws SQLException {set.unsetMatchColumn(array);}
	public void unsetMatchColumn(String s) throws SQLException {set.unsetMatchColumn(s);}
	public void unsetMatchColumn(int i) throws SQLException {set.unsetMatchColumn(i);}
	public <T> T unwrap(Class<T> type) throws SQLException {return set.unwrap(type);}
	/**
	 * The update methods change values in the inner set's current row or, after moveToInsertRow,
	 * in its insert row. populateList uses updateObject on the inner set for the same purpose.
	 */
	public void updateArray(String s, Array array) throws SQLException {set.updateArray(s, array);}
	public void updateArray(int i, Array array) throws SQLException {set.updateArray(i, array);}
	public void updateAsciiStream(String s, InputStream inputStream, int i) throws SQLException {set.updateAsciiStream(s, inputStream, i);}
	public void updateAsciiStream(String s, InputStream inputStream, long l) throws SQLException {set.updateAsciiStream(s, inputStream, l);}
	public void updateAsciiStream(String s, InputStream inputStream) throws SQLException {set.updateAsciiStream(s, inputStream);}
	public void updateAsciiStream(int i, InputStream inputStream, int i2) throws SQLException {set.updateAsciiStream(i, inputStream, i2);}
	public void updateAsciiStream(int i, InputStream inputStream, long l) throws SQLException {set.updateAsciiStream(i, inputStream, l);}
	public void updateAsciiStream(int i, InputStream inputStream) throws SQLException {set.updateAsciiStream(i, inputStream);}
	public void updateBigDecimal(String s, BigDecimal bigDecimal) throws SQLException {set.updateBigDecimal(s, bigDecimal);}
	public void updateBigDecimal(int i, BigDecimal bigDecimal) throws SQLException {set.updateBigDecimal(i, bigDecimal);}
	public void updateBinaryStream(String s, InputStream inputStream, int i) throws SQLException {set.updateBinaryStream(s, inputStream, i);}
	public void updateBinaryStream(String s, InputStream inputStream, long l) throws SQLException {set.updateBinaryStream(s, inputStream, l);}
	public void updateBinaryStream(String s, InputStream inputStream) throws SQLException {set.updateBinaryStream(s, inputStream);}
	public void updateBinaryStream(int i, InputStream inputStream, int i2) throws SQLException {set.updateBinaryStream(i, inputStream, i2);}
	public void updateBinaryStream(int i, InputStream inputStream, long l) throws SQLException {set.updateBinaryStream(i, inputStream, l);}
	public void updateBinaryStream(int i, InputStream inputStream) throws SQLException {set.updateBinaryStream(i, inputStream);}
	public void updateBlob(String s, InputStream inputStream, long l) throws SQLException {set.updateBlob(s, inputStream, l);}
	public void updateBlob(String s, InputStream inputStream) throws SQLException {set.updateBlob(s, inputStream);}
	public void updateBlob(String s, Blob blob) throws SQLException {set.updateBlob(s, blob);}
	public void updateBlob(int i, InputStream inputStream, long l) throws SQLException {set.updateBlob(i, inputStream, l);}
	public void updateBlob(int i, InputStream inputStream) throws SQLException {set.updateBlob(i, inputStream);}
	public void updateBlob(int i, Blob blob) throws SQLException {set.updateBlob(i, blob);}
	public void updateBoolean(String s, boolean b) throws SQLException {set.updateBoolean(s, b);}
	public void updateBoolean(int i, boolean b) throws SQLException {set.updateBoolean(i, b);}
	public void updateByte(String s, byte by) throws SQLException {set.updateByte(s, by);}
	public void updateByte(int i, byte by) throws SQLException {set.updateByte(i, by);}
	public void updateBytes(String s, byte[] bytes) throws SQLException {set.updateBytes(s, bytes);}
	public void updateBytes(int i, byte[] bytes) throws SQLException {set.updateBytes(i, bytes);}
	public void updateCharacterStream(String s, Reader reader, int i) throws SQLException {set.updateCharacterStream(s, reader, i);}
	public void updateCharacterStream(String s, Reader reader, long l) throws SQLException {set.updateCharacterStream(s, reader, l);}
	public void updateCharacterStream(String s, Reader reader) throws SQLException {set.updateCharacterStream(s, reader);}
	public void updateCharacterStream(int i, Reader reader, int i2) throws SQLException {set.updateCharacterStream(i, reader, i2);}
	public void updateCharacterStream(int i, Reader reader, long l) throws SQLException {set.updateCharacterStream(i, reader, l);}
	public void updateCharacterStream(int i, Reader reader) throws SQLException {set.updateCharacterStream(i, reader);}
	public void updateClob(String s, Reader reader, long l) throws SQLException {set.updateClob(s, reader, l);}
	public void updateClob(String s, Reader reader) throws SQLException {set.updateClob(s, reader);}
	public void updateClob(String s, Clob clob) throws SQLException {set.updateClob(s, clob);}
	public void updateClob(int i, Reader reader, long l) throws SQLException {set.updateClob(i, reader, l);}
	public void updateClob(int i, Reader reader) throws SQLException {set.updateClob(i, reader);}
	public void updateClob(int i, Clob clob) throws SQLException {set.updateClob(i, clob);}
	public void updateDate(String s, Date date) throws SQLException {set.updateDate(s, date);}
	public void updateDate(int i, Date date) throws SQLException {set.updateDate(i, date);}
	public void updateDouble(String s, double d) throws SQLException {set.updateDouble(s, d);}
	public void updateDouble(int i, double d) throws SQLException {set.updateDouble(i, d);}
	public void updateFloat(String s, float f) throws SQLException {set.updateFloat(s, f);}
	public void updateFloat(int i, float f) throws SQLException {set.updateFloat(i, f);}
	public void updateInt(String s, int i) throws SQLException {set.updateInt(s, i);}
	public void updateInt(int i, int i2) throws SQLException {set.updateInt(i, i2);}
	public void updateLong(String s, long l) throws SQLException {set.updateLong(s, l);}
	public void updateLong(int i, long l) throws SQLException {set.updateLong(i, l);}
	public void updateNCharacterStream(String s, Reader reader, long l) throws SQLException {set.updateNCharacterStream(s, reader, l);}
	public void updateNCharacterStream(String s, Reader reader) throws SQLException {set.updateNCharacterStream(s, reader);}
	public void updateNCharacterStream(int i, Reader reader, long l) throws SQLException {set.updateNCharacterStream(i, reader, l);}
	public void updateNCharacterStream(int i, Reader reader) throws SQLException {set.updateNCharacterStream(i, reader);}
	public void updateNClob(String s, Reader reader, long l) throws SQLException {set.updateNClob(s, reader, l);}
	public void updateNClob(String s, Reader reader) throws SQLException {set.updateNClob(s, reader);}
	public void updateNClob(String s, NClob nClob) throws SQLException {set.updateNClob(s, nClob);}
	public void updateNClob(int i, Reader reader, long l) throws SQLException {set.updateNClob(i, reader, l);}
	public void updateNClob(int i, Reader reader) throws SQLException {set.updateNClob(i, reader);}
	public void updateNClob(int i, NClob nClob) throws SQLException {set.updateNClob(i, nClob);}
	public void updateNString(String s, String s2) throws SQLException {set.updateNString(s, s2);}
	public void updateNString(int i, String s) throws SQLException {set.updateNString(i, s);}
	public void updateNull(String s) throws SQLException {set.updateNull(s);}
	public void updateNull(int i) throws SQLException {set.updateNull(i);}
	/**
	 * The three-argument updateObject forms add the scale or length that ResultSet defines, while
	 * populateList uses the two-argument form.
	 */
	public void updateObject(String s, Object x, int i) throws SQLException {set.updateObject(s, x, i);}
	public void updateObject(String s, Object x) throws SQLException {set.updateObject(s, x);}
	public void updateObject(int i, Object x, int i2) throws SQLException {set.updateObject(i, x, i2);}
	public void updateObject(int i, Object x) throws SQLException {set.updateObject(i, x);}
	public void updateRef(String s, Ref ref) throws SQLException {set.updateRef(s, ref);}
	public void updateRef(int i, Ref ref) throws SQLException {set.updateRef(i, ref);}
	/**
	 * As ResultSet defines, updateRow commits changes to a data row and throws while the cursor is
	 * on the insert row; insertRow is the commit for that row.
	 */
	public void updateRow() throws SQLException {set.updateRow();}
	public void updateRowId(String s, RowId rowId) throws SQLException {set.updateRowId(s, rowId);}
	public void updateRowId(int i, RowId rowId) throws SQLException {set.updateRowId(i, rowId);}
	public void updateSQLXML(String s, SQLXML sQLXML) throws SQLException {set.updateSQLXML(s, sQLXML);}
	public void updateSQLXML(int i, SQLXML sQLXML) throws SQLException {set.updateSQLXML(i, sQLXML);}
	public void updateShort(String s, short sh) throws SQLException {set.updateShort(s, sh);}
	public void updateShort(int i, short sh) throws SQLException {set.updateShort(i, sh);}
	public void updateString(String s, String s2) throws SQLException {set.updateString(s, s2);}
	public void updateString(int i, String s) throws SQLException {set.updateString(i, s);}
	public void updateTime(String s, Time time) throws SQLException {set.updateTime(s, time);}
	public void updateTime(int i, Time time) throws SQLException {set.updateTime(i, time);}
	public void updateTimestamp(String s, Timestamp timestamp) throws SQLException {set.updateTimestamp(s, timestamp);}
	public void updateTimestamp(int i, Timestamp timestamp) throws SQLException {set.updateTimestamp(i, timestamp);}
	/**
	 * Reports on the inner set's most recent getter call, so ask it right after the getter whose
	 * value is in question, with no other read through this wrapper in between.
	 */
	public boolean wasNull() throws SQLException {return set.wasNull();}
}
