/*
 * Presents an existing JDBC result set as one that yields exactly one row, by holding a wrapped
 * ResultSet in a single field and delegating to it. Most cursor moves, column reads, row updates
 * and metadata calls go straight to the wrapped set, so values come from whatever row its cursor
 * already points at. Only next() is answered from this object's own state: a boolean flag lets the
 * first call return true and every later call return false, and the wrapped cursor is left alone.
 * Some overloads return null, false or zero, or do nothing, without reaching the wrapped set;
 * close() is one of them, so whoever holds the wrapped set still owns its lifetime.
 */
package wfr.database;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Implements the whole ResultSet interface, so it can be passed to any code that reads rows. Each
 * instance is single-use, because its row flag is never reset.
 */
public class InsertResultSet implements ResultSet {
	
	/**
	 * Assigned once in the constructor and never replaced. Every forwarding method dereferences
	 * it, so a null passed to the constructor surfaces as a NullPointerException on the first
	 * forwarded call, while next() still works because it never reads this field.
	 */
	private ResultSet rs;
	
	/**
	 * Update methods write into the wrapped set's current row or insert row; per JDBC nothing
	 * reaches the database until updateRow() or insertRow() runs on the wrapped set, here or
	 * directly.
	 */
	public void updateCharacterStream(String columnLabel, Reader reader, int length)
			throws SQLException {
		this.rs.updateCharacterStream(columnLabel, reader, length);
	}

	public short getShort(String columnLabel) throws SQLException {
		return this.rs.getShort(columnLabel);
	}

	public void refreshRow() throws SQLException {
		this.rs.refreshRow();
	}

	/**
	 * Returns null for every index without consulting the wrapped set; the label overload further
	 * down does the same.
	 */
	public RowId getRowId(int columnIndex) throws SQLException {
		return null;
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		this.rs.updateBigDecimal(columnIndex, x);
	}

	/**
	 * The calendar is passed through unchanged, so any time-zone adjustment is done by the wrapped
	 * set.
	 */
	public Timestamp getTimestamp(String columnLabel, Calendar cal)
			throws SQLException {
		return this.rs.getTimestamp(columnLabel, cal);
	}

	public void updateNull(int columnIndex) throws SQLException {
		this.rs.updateNull(columnIndex);
	}

	public Array getArray(String columnLabel) throws SQLException {
		return this.rs.getArray(columnLabel);
	}

	/**
	 * The reader is neither read nor passed on, so the wrapped row keeps whatever value that
	 * column already had.
	 */
	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		this.rs.updateLong(columnLabel, x);
	}

	public float getFloat(int columnIndex) throws SQLException {
		return this.rs.getFloat(columnIndex);
	}

	public int getInt(int columnIndex) throws SQLException {
		return this.rs.getInt(columnIndex);
	}

	public float getFloat(String columnLabel) throws SQLException {
		return this.rs.getFloat(columnLabel);
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return this.rs.getDate(columnLabel, cal);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		// This int-length form forwards, while the long-length and length-free ascii-stream forms
		// are empty, so only the int form gets the stream into the wrapped set.
		this.rs.updateAsciiStream(columnIndex, x, length);}

	/**
	 * Fetch hints go to the wrapped set only; next() still yields one row no matter how many rows
	 * the wrapped set holds.
	 */
	public void setFetchSize(int rows) throws SQLException {
		this.rs.setFetchSize(rows);}

	public void updateBinaryStream(int columnIndex, InputStream x)
			throws SQLException {
		
	}

	/**
	 * Moves the wrapped cursor but not the row flag, so next() answers the same whether or not
	 * scrolling happened here or through first(), last(), absolute() or previous().
	 */
	public boolean relative(int rows) throws SQLException {
		return this.rs.relative(rows);}

	/**
	 * Reflects the last read that reached the wrapped set; getters answered locally with null,
	 * such as getNString() or getNClob(), do not change it, so wasNull() after them still
	 * describes an earlier read.
	 */
	public boolean wasNull() throws SQLException {
		return this.rs.wasNull();}

	/**
	 * Deletes the wrapped set's current row; the row flag is untouched, so next() is unaffected by
	 * the delete.
	 */
	public void deleteRow() throws SQLException {
		this.rs.deleteRow();}

	public boolean previous() throws SQLException {
		return this.rs.previous();}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		this.rs.updateClob(columnLabel, x);}

	public boolean rowDeleted() throws SQLException {
		return this.rs.rowDeleted();}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		this.rs.updateByte(columnLabel, x);}

	public boolean rowUpdated() throws SQLException {
		return this.rs.rowUpdated();}

	public void updateObject(String columnLabel, Object x, int scaleOrLength)
			throws SQLException {
		this.rs.updateObject(columnLabel, x, scaleOrLength);
	}

	public void beforeFirst() throws SQLException {
		this.rs.beforeFirst();}

	public void updateAsciiStream(String columnLabel, InputStream x)
			throws SQLException {
	
		
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length)
			throws SQLException {
		this.rs.updateAsciiStream(columnLabel, x, length);}

	public void updateClob(String columnLabel, Reader reader) throws SQLException {}
	
	public void updateLong(int columnIndex, long x) throws SQLException {
		this.rs.updateLong(columnIndex, x);}
	
	public RowId getRowId(String columnLabel) throws SQLException {
		return null;}
	
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return this.rs.getTime(columnLabel, cal);}
	
	public byte getByte(String columnLabel) throws SQLException {
		return this.rs.getByte(columnLabel);}
	
	/**
	 * False until the first next() call sets it, and nothing sets it back. Example: next() returns
	 * true, then false, then false for every further call.
	 */
	private boolean end=false;
	
/**
 * Stores the reference without a null check or copy, so cursor moves and updates made through this
 * wrapper and directly on the wrapped set are seen by both.
 */
public InsertResultSet(ResultSet rs){
	this.rs=rs;
}
public void updateBoolean(int columnIndex, boolean x) throws SQLException {
	
	this.rs.updateBoolean(columnIndex, x);
}


public Date getDate(int columnIndex, Calendar cal) throws SQLException {
	return this.rs.getDate(columnIndex, cal);
}


public void updateNCharacterStream(String columnLabel, Reader reader)
		throws SQLException {
	
}


public void updateNCharacterStream(int columnIndex, Reader x, long length)
		throws SQLException {
	
}


/**
 * Asks the wrapped cursor, so it can still return true after next() has reported the row here,
 * because next() never advances the wrapped set.
 */
public boolean isBeforeFirst() throws SQLException {
	return this.rs.isBeforeFirst();
}


public void updateSQLXML(int columnIndex, SQLXML xmlObject)
		throws SQLException {
	
}


public void updateFloat(String columnLabel, float x) throws SQLException {
	this.rs.updateFloat(columnLabel, x);
}


public void updateTime(String columnLabel, Time x) throws SQLException {
	this.rs.updateTime(columnLabel, x);
}


public void updateInt(String columnLabel, int x) throws SQLException {
	this.rs.updateInt(columnLabel, x);
}


public void updateCharacterStream(int columnIndex, Reader x, int length)
		throws SQLException {
	this.rs.updateCharacterStream(columnIndex, x, length);
}


public void updateFloat(int columnIndex, float x) throws SQLException {
	this.rs.updateFloat(columnIndex, x);
}


public InputStream getAsciiStream(String columnLabel) throws SQLException {
	return this.rs.getAsciiStream(columnLabel);
}


public void updateString(int columnIndex, String x) throws SQLException {
	this.rs.updateString(columnIndex, x);
}


public void updateCharacterStream(String columnLabel, Reader reader)
		throws SQLException {

	
}


/**
 * Discards pending updates in the wrapped set; updates taken by the empty overloads were never
 * recorded, so there is nothing of theirs to discard.
 */
public void cancelRowUpdates() throws SQLException {
	this.rs.cancelRowUpdates();
}


public void updateBlob(String columnLabel, InputStream inputStream, long length)
		throws SQLException {
	
}


public void updateBigDecimal(String columnLabel, BigDecimal x)
		throws SQLException {
	this.rs.updateBigDecimal(columnLabel, x);
}


public Object getObject(String columnLabel, Map<String, Class<?>> map)
		throws SQLException {
	return this.rs.getObject(columnLabel, map);
}


/**
 * Scale form forwarded unchanged; any rounding to the scale is done by the wrapped set.
 */
public BigDecimal getBigDecimal(int columnIndex, int scale)
		throws SQLException {
	return this.rs.getBigDecimal(columnIndex, scale);
}


public void updateArray(int columnIndex, Array x) throws SQLException {
	this.rs.updateArray(columnIndex, x);
}


/**
 * Answered with null for every index; the wrapped set is not read, and the label overload behaves
 * the same.
 */
public SQLXML getSQLXML(int columnIndex) throws SQLException {
	return null;
}


/**
 * Warnings are the wrapped set's own; this wrapper adds none.
 */
public SQLWarning getWarnings() throws SQLException {
	return this.rs.getWarnings();
}


public NClob getNClob(String columnLabel) throws SQLException {
	return null;
}


public void updateDouble(int columnIndex, double x) throws SQLException {
	this.rs.updateDouble(columnIndex, x);
}


public String getNString(int columnIndex) throws SQLException {
	return null;
}


public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
	
}


/**
 * Returns false whatever the state of the wrapped set, and close() here does not change that.
 */
public boolean isClosed() throws SQLException {
	return false;
}


public Reader getNCharacterStream(int columnIndex) throws SQLException {
	return null;
}


public void updateRef(String columnLabel, Ref x) throws SQLException {
	this.rs.updateRef(columnLabel, x);
}


public NClob getNClob(int columnIndex) throws SQLException {
	return null;
}


public void updateNCharacterStream(int columnIndex, Reader x)
		throws SQLException {
	
}


public InputStream getAsciiStream(int columnIndex) throws SQLException {
	return this.rs.getAsciiStream(columnIndex);
}


public void updateClob(String columnLabel, Reader reader, long length)
		throws SQLException {
	
}


public Object getObject(int columnIndex, Map<String, Class<?>> map)
		throws SQLException {
	return this.rs.getObject(columnIndex, map);
}


/**
 * Fetch direction belongs to the wrapped set and plays no part in how next() answers.
 */
public int getFetchDirection() throws SQLException {
	return this.rs.getFetchDirection();
}


public String getCursorName() throws SQLException {
	return this.rs.getCursorName();
}


public void updateDouble(String columnLabel, double x) throws SQLException {
	this.rs.updateDouble(columnLabel, x);
}


public Date getDate(int columnIndex) throws SQLException {
	return this.rs.getDate(columnIndex);
}


public void updateObject(String columnLabel, Object x) throws SQLException {
	this.rs.updateObject(columnLabel, x);
}


public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
	return this.rs.getBigDecimal(columnIndex);
}


public Time getTime(int columnIndex) throws SQLException {
	return this.rs.getTime(columnIndex);
}


/**
 * Asks the wrapped set, so the answer concerns its current row, not the row next() reported.
 */
public boolean rowInserted() throws SQLException {
	return this.rs.rowInserted();
}


public BigDecimal getBigDecimal(String columnLabel, int scale)
		throws SQLException {
	return this.rs.getBigDecimal(columnLabel, scale);
}


/**
 * Sends the wrapped current row's pending updates; only values set through forwarding update
 * methods are included.
 */
public void updateRow() throws SQLException {
	this.rs.updateRow();
}


public void moveToCurrentRow() throws SQLException {
	this.rs.moveToCurrentRow();
}


public void updateBlob(String columnLabel, Blob x) throws SQLException {
	this.rs.updateBlob(columnLabel, x);
}


/**
 * Per JDBC the wrapped cursor must be on the insert row, via moveToInsertRow() below, with its
 * columns set through forwarding update methods before this call.
 */
public void insertRow() throws SQLException {
	this.rs.insertRow();
}


public void updateByte(int columnIndex, byte x) throws SQLException {
	this.rs.updateByte(columnIndex, x);
}


/**
 * Value and Java type come from the wrapped set's driver mapping for that column.
 */
public Object getObject(int columnIndex) throws SQLException {
	return this.rs.getObject(columnIndex);
}


public InputStream getUnicodeStream(String columnLabel) throws SQLException {
	return this.rs.getUnicodeStream(columnLabel);
}


public void updateObject(int columnIndex, Object x, int scaleOrLength)
		throws SQLException {
	this.rs.updateObject(columnIndex, x, scaleOrLength);
}


public void updateCharacterStream(String columnLabel, Reader reader, long length)
		throws SQLException {
	
}


public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
	return this.rs.getBigDecimal(columnLabel);
}

public URL getURL(int columnIndex) throws SQLException {
	return this.rs.getURL(columnIndex);
}


public void updateNString(int columnIndex, String nString)
		throws SQLException {
	
}


public void updateNClob(int columnIndex, Reader reader, long length)
		throws SQLException {
	
}


public void updateRowId(int columnIndex, RowId x) throws SQLException {
	
}


public void clearWarnings() throws SQLException {
	this.rs.clearWarnings();
}


public SQLXML getSQLXML(String columnLabel) throws SQLException {
	return null;
}


public void updateCharacterStream(int columnIndex, Reader x, long length)
		throws SQLException {
	
}


/**
 * Moves the wrapped cursor; a later next() call still answers from the row flag alone.
 */
public boolean last() throws SQLException {
	return this.rs.last();
}


public String getString(String columnLabel) throws SQLException {
	return this.rs.getString(columnLabel);
}


public long getLong(int columnIndex) throws SQLException {
	return this.rs.getLong(columnIndex);
}


public void updateClob(int columnIndex, Clob x) throws SQLException {
	this.rs.updateClob(columnIndex, x);
}


public double getDouble(int columnIndex) throws SQLException {
	
	return this.rs.getDouble(columnIndex);
}


public void updateInt(int columnIndex, int x) throws SQLException {
	this.rs.updateInt(columnIndex, x);
}


public byte getByte(int columnIndex) throws SQLException {
	return this.rs.getByte(columnIndex);
}


public boolean getBoolean(String columnLabel) throws SQLException {
	return this.rs.getBoolean(columnLabel);
}


/**
 * Reports the wrapped cursor's position, which next() here never changes.
 */
public boolean isAfterLast() throws SQLException {
	return this.rs.isAfterLast();
}


public void updateShort(int columnIndex, short x) throws SQLException {
	this.rs.updateShort(columnIndex, x);
}


public String getNString(String columnLabel) throws SQLException {
	return null;
}


public void updateBlob(int columnIndex, InputStream inputStream, long length)
		throws SQLException {
	
}


public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
	this.rs.updateTimestamp(columnIndex, x);	
}


public void updateClob(int columnIndex, Reader reader, long length)
		throws SQLException {
	
}


/**
 * Update methods forward to the wrapped set, so per JDBC they succeed only when this reports an
 * updatable concurrency.
 */
public int getConcurrency() throws SQLException {
	return this.rs.getConcurrency();}


public byte[] getBytes(int columnIndex) throws SQLException {
	return this.rs.getBytes(columnIndex);}


public void updateNCharacterStream(String columnLabel, Reader reader,
		long length) throws SQLException {
	
}


public Array getArray(int columnIndex) throws SQLException {
	return this.rs.getArray(columnIndex);}


public InputStream getBinaryStream(int columnIndex) throws SQLException {
	return this.rs.getBinaryStream(columnIndex);}


/**
 * Returns the statement behind the wrapped set, not anything created by this wrapper.
 */
public Statement getStatement() throws SQLException {
	return this.rs.getStatement();}


public long getLong(String columnLabel) throws SQLException {
	return this.rs.getLong(columnLabel);}


public void updateBytes(int columnIndex, byte[] x) throws SQLException {
	this.rs.updateBytes(columnIndex, x);}


public URL getURL(String columnLabel) throws SQLException {
	return this.rs.getURL(columnLabel);}


public int getInt(String columnLabel) throws SQLException {
	return this.rs.getInt(columnLabel);}


public Reader getCharacterStream(String columnLabel) throws SQLException {
	return this.rs.getCharacterStream(columnLabel);}


public void updateAsciiStream(int columnIndex, InputStream x, long length)
		throws SQLException {
	
}


public boolean first() throws SQLException {
	return this.rs.first();
}


public void updateBlob(int columnIndex, InputStream inputStream)
		throws SQLException {
	
}


public void updateNull(String columnLabel) throws SQLException {
	this.rs.updateNull(columnLabel);
}


/**
 * Scroll type of the wrapped set; per JDBC, first(), last(), absolute() and similar forwarding
 * calls need a scrollable type, whatever next() reports.
 */
public int getType() throws SQLException {
	return this.rs.getType();
}


public void updateRowId(String columnLabel, RowId x) throws SQLException {
	
}


/**
 * Labels resolve against the wrapped set, so indexes used with this wrapper are the wrapped set's
 * 1-based column indexes.
 */
public int findColumn(String columnLabel) throws SQLException {
	return this.rs.findColumn(columnLabel);
}


public Ref getRef(String columnLabel) throws SQLException {
	return this.rs.getRef(columnLabel);
}


public Clob getClob(int columnIndex) throws SQLException {
	return this.rs.getClob(columnIndex);
}


public void updateNClob(String columnLabel, Reader reader, long length)
		throws SQLException {
	
}


public boolean isLast() throws SQLException {
	return this.rs.isLast();
}


public void updateAsciiStream(int columnIndex, InputStream x)
		throws SQLException {
	
}


public void updateArray(String columnLabel, Array x) throws SQLException {
	this.rs.updateArray(columnLabel, x);
}


public Clob getClob(String columnLabel) throws SQLException {
	return this.rs.getClob(columnLabel);
}


public Object getObject(String columnLabel) throws SQLException {
	return this.rs.getObject(columnLabel);
}


public byte[] getBytes(String columnLabel) throws SQLException {
	return this.rs.getBytes(columnLabel);
}


public Timestamp getTimestamp(int columnIndex) throws SQLException {
	return this.rs.getTimestamp(columnIndex);
}


public void updateBinaryStream(String columnLabel, InputStream x)
		throws SQLException {
	
}


public void updateShort(String columnLabel, short x) throws SQLException {
	this.rs.updateShort(columnLabel, x);
}


public void updateBoolean(String columnLabel, boolean x) throws SQLException {
	this.rs.updateBoolean(columnLabel, x);
}


// Reports exactly one row; the wrapped result set's cursor is not moved.
public boolean next() throws SQLException {
	
	// Once the flag is set, every call returns here, so a while (rs.next()) loop runs its body
	// once.
	if (end)return false;
	
	// Set before returning true so only the first call succeeds; the wrapped cursor stays put, so
	// getters read whatever row it was already on.
	end=true;
	return true;
}


public Blob getBlob(int columnIndex) throws SQLException {
	return this.rs.getBlob(columnIndex);
}


public void updateString(String columnLabel, String x) throws SQLException {
	this.rs.updateString(columnLabel, x);
}


public void updateBinaryStream(String columnLabel, InputStream x, long length)
		throws SQLException {
	
}


public String getString(int columnIndex) throws SQLException {
	return this.rs.getString(columnIndex);
}


public void updateBlob(String columnLabel, InputStream inputStream)
		throws SQLException {
	
}


/**
 * Returns null for any requested interface, and isWrapperFor() answers false, so the JDBC Wrapper
 * methods never hand out the wrapped set.
 */
public <T> T unwrap(Class<T> iface) throws SQLException {
	return null;
}


public Date getDate(String columnLabel) throws SQLException {
	return this.rs.getDate(columnLabel);
}


public Blob getBlob(String columnLabel) throws SQLException {
	return this.rs.getBlob(columnLabel);
}


public void updateRef(int columnIndex, Ref x) throws SQLException {
	this.rs.updateRef(columnIndex, x);
}


public Ref getRef(int columnIndex) throws SQLException {
	return this.rs.getRef(columnIndex);
}


public void updateClob(int columnIndex, Reader reader) throws SQLException {
	
}


public double getDouble(String columnLabel) throws SQLException {
	return this.rs.getDouble(columnLabel);
}


public void updateAsciiStream(String columnLabel, InputStream x, long length)
		throws SQLException {
	
}


public Timestamp getTimestamp(String columnLabel) throws SQLException {
	return this.rs.getTimestamp(columnLabel);
}


public Time getTime(String columnLabel) throws SQLException {
	return this.rs.getTime(columnLabel);
}


public void updateTimestamp(String columnLabel, Timestamp x)
		throws SQLException {
	this.rs.updateTimestamp(columnLabel, x);
}




public void updateObject(int columnIndex, Object x) throws SQLException {
	this.rs.updateObject(columnIndex, x);}


public void afterLast() throws SQLException {
	this.rs.afterLast();}




public short getShort(int columnIndex) throws SQLException {
	return this.rs.getShort(columnIndex);}


public void updateBlob(int columnIndex, Blob x) throws SQLException {
	this.rs.updateBlob(columnIndex, x);}


public void updateBinaryStream(int columnIndex, InputStream x, int length)
		throws SQLException {
this.rs.updateBinaryStream(columnIndex, x, length);}


public InputStream getUnicodeStream(int columnIndex) throws SQLException {
	return this.rs.getUnicodeStream(columnIndex);}


/**
 * Column count, names and types all come from the wrapped set.
 */
public ResultSetMetaData getMetaData() throws SQLException {
	return this.rs.getMetaData();}


public void setFetchDirection(int direction) throws SQLException {
	this.rs.setFetchDirection(direction);}


public boolean isWrapperFor(Class<?> iface) throws SQLException {
	return false;
}


public void updateDate(int columnIndex, Date x) throws SQLException {
	this.rs.updateDate(columnIndex, x);}


public void updateDate(String columnLabel, Date x) throws SQLException {
	this.rs.updateDate(columnLabel, x);}


public Time getTime(int columnIndex, Calendar cal) throws SQLException {
	return this.rs.getTime(columnIndex, cal);}


public void updateSQLXML(String columnLabel, SQLXML xmlObject)
		throws SQLException {
	
}


/**
 * Returns 0 without asking the wrapped set.
 */
public int getHoldability() throws SQLException {
	return 0;
}


/**
 * Moves the wrapped cursor to its insert row; a later moveToCurrentRow() returns it to the row it
 * was on.
 */
public void moveToInsertRow() throws SQLException {
	this.rs.moveToInsertRow();}


public void updateBinaryStream(String columnLabel, InputStream x, int length)
		throws SQLException {
this.rs.updateBinaryStream(columnLabel, x, length);}


public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
	
	
}


public void updateNString(String columnLabel, String nString)
		throws SQLException {
	
	
}


public Reader getCharacterStream(int columnIndex) throws SQLException {
	return this.rs.getCharacterStream(columnIndex);}


public int getFetchSize() throws SQLException {
	return this.rs.getFetchSize();}


public InputStream getBinaryStream(String columnLabel) throws SQLException {
	return this.rs.getBinaryStream(columnLabel);}


/**
 * Empty, so the wrapped set and its statement stay open after this wrapper is closed and must be
 * closed through the wrapped set itself.
 */
public void close() throws SQLException {}


public boolean isFirst() throws SQLException {
	return this.rs.isFirst();
}


public void updateTime(int columnIndex, Time x) throws SQLException {
	
	this.rs.updateTime(columnIndex, x);
}


public void updateBytes(String columnLabel, byte[] x) throws SQLException {
	this.rs.updateBytes(columnLabel, x);
}


public Timestamp getTimestamp(int columnIndex, Calendar cal)
		throws SQLException {
	return this.rs.getTimestamp(columnIndex, cal);
}


public void updateCharacterStream(int columnIndex, Reader x)
		throws SQLException {
	
}


public Reader getNCharacterStream(String columnLabel) throws SQLException {
	return null;
}


/**
 * The wrapped cursor's row number, unrelated to how often next() returned true; per JDBC it is 0
 * when the wrapped cursor is on no row.
 */
public int getRow() throws SQLException {
	return this.rs.getRow();}


public boolean getBoolean(int columnIndex) throws SQLException {
	return this.rs.getBoolean(columnIndex);}


/**
 * Moves the wrapped cursor by absolute position; the row flag is untouched.
 */
public boolean absolute(int row) throws SQLException {
	return this.rs.absolute(row);}


public void updateNClob(int columnIndex, Reader reader) throws SQLException {
	
}


public void updateBinaryStream(int columnIndex, InputStream x, long length)
		throws SQLException {
	
}


/**
 * Conversion to the requested class is done by the wrapped set's driver, per JDBC typed getObject.
 */
public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
	return this.rs.getObject(columnIndex, type);
}


public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
	return this.rs.getObject(columnLabel, type);
}


}
