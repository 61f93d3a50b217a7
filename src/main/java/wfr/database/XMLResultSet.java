/*
 * Presents column metadata through the standard JDBC ResultSet interface without carrying any row
 * data. Each instance holds one XMLResultSetMetaData object, built either from a File or from the
 * metadata of an existing ResultSet, and that object is the only state any method reads.
 * getMetaData hands it back and findColumn searches it by name or label. Every other method
 * ignores both the metadata and its own arguments, returning null, zero or false, or doing
 * nothing. No call order is required: an instance is usable right after construction, and calling
 * next, close or any update method changes nothing.
 */
package wfr.database;

import java.io.File;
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

import unnamed.a;

/**
 * Implements every ResultSet method, so an instance can be passed wherever a JDBC result set is
 * expected, for example to code that only inspects column names and types through getMetaData.
 */
public class XMLResultSet implements ResultSet {

    /**
     * The sole field. Each constructor assigns it from a freshly created object, so it is non-null
     * once construction succeeds, and no method reassigns it afterwards. findColumn and
     * getMetaData are its only readers.
     */
    private XMLResultSetMetaData metadata;

    /**
     * Ignores both the label and the value. No update method in this class stores anything, so a
     * following getDate for the same column still returns null.
     */
    @Override
    public void updateDate(String columnLabel, Date x) throws java.sql.SQLException {

    }

    /**
     * Passes the file straight to the XMLResultSetMetaData constructor. Anything that constructor
     * throws propagates unchanged, because this constructor declares Exception, and in that case
     * no instance is produced.
     */
    public XMLResultSet(File file) throws Exception {
        metadata = new XMLResultSetMetaData(file);
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws java.sql.SQLException {

    }

    @Override
    public void updateShort(int columnIndex, short x) throws java.sql.SQLException {

    }

    @Override
    public void updateShort(String columnLabel, short x) throws java.sql.SQLException {

    }

    /**
     * The hint is discarded, so getFetchSize keeps returning 0 whatever value was passed here.
     */
    @Override
    public void setFetchSize(int rows) throws java.sql.SQLException {

    }

    @Override
    public void updateNString(int columnIndex, String nString) throws java.sql.SQLException {

    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws java.sql.SQLException {

    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws java.sql.SQLException {

    }

    /**
     * Fixed at 0, independent of any earlier setFetchSize call.
     */
    @Override
    public int getFetchSize() throws java.sql.SQLException {
        return 0;
    }

    /**
     * The label is not looked up, so a missing column gives 0 here rather than the SQLException
     * that findColumn raises.
     */
    @Override
    public float getFloat(String columnLabel) throws java.sql.SQLException {
        return 0;
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws java.sql.SQLException {

    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws java.sql.SQLException {

    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    /**
     * The label is not resolved through findColumn, so an unknown label yields null here instead
     * of an SQLException.
     */
    @Override
    public String getString(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateString(String columnLabel, String x) throws java.sql.SQLException {

    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws java.sql.SQLException {

    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws java.sql.SQLException {

    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws java.sql.SQLException {

    }

    @Override
    public void moveToCurrentRow() throws java.sql.SQLException {

    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws java.sql.SQLException {

    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws java.sql.SQLException {

    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws java.sql.SQLException {

    }

    /**
     * Returns false for cursor moves, the JDBC answer when there is no row to move to. Because
     * nothing tracks a position, isLast and isFirst also stay false.
     */
    @Override
    public boolean last() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean isLast() throws java.sql.SQLException {
        return false;
    }

    @Override
    public Time getTime(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public float getFloat(int columnIndex) throws java.sql.SQLException {
        return 0;
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws java.sql.SQLException {

    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws java.sql.SQLException {

    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws java.sql.SQLException {

    }

    @Override
    public Ref getRef(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws java.sql.SQLException {

    }

    /**
     * Under the JDBC contract, false is also the answer isBeforeFirst gives for a result set with
     * no rows, which matches next never returning true.
     */
    @Override
    public boolean isBeforeFirst() throws java.sql.SQLException {
        return false;
    }

    @Override
    public void beforeFirst() throws java.sql.SQLException {

    }

    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws java.sql.SQLException {

    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws java.sql.SQLException {

    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws java.sql.SQLException {
        return null;
    }

    /**
     * Always false, so a caller that checks wasNull after getInt or getDouble treats the returned
     * 0 as a real value rather than SQL NULL.
     */
    @Override
    public boolean wasNull() throws java.sql.SQLException {
        return false;
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws java.sql.SQLException {

    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateInt(int columnIndex, int x) throws java.sql.SQLException {

    }

    @Override
    public void updateLong(int columnIndex, long x) throws java.sql.SQLException {

    }

    @Override
    public void updateLong(String columnLabel, long x) throws java.sql.SQLException {

    }

    /**
     * The calendar argument is unused, so no time-zone adjustment is applied to anything.
     */
    @Override
    public Date getDate(String columnLabel, Calendar cal) throws java.sql.SQLException {
        return null;
    }

    @Override
    public Date getDate(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public Date getDate(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws java.sql.SQLException {

    }

    @Override
    public void updateTime(String columnLabel, Time x) throws java.sql.SQLException {

    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws java.sql.SQLException {

    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws java.sql.SQLException {

    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public short getShort(String columnLabel) throws java.sql.SQLException {
        return 0;
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws java.sql.SQLException {

    }

    @Override
    public boolean getBoolean(int columnIndex) throws java.sql.SQLException {
        return false;
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws java.sql.SQLException {

    }

    /**
     * Has no effect, and rowUpdated keeps returning false afterwards.
     */
    @Override
    public void updateRow() throws java.sql.SQLException {

    }

    @Override
    public boolean rowInserted() throws java.sql.SQLException {
        return false;
    }

    @Override
    public void insertRow() throws java.sql.SQLException {

    }

    @Override
    public void cancelRowUpdates() throws java.sql.SQLException {

    }

    /**
     * 0 is the JDBC value for "no current row", consistent with next never advancing.
     */
    @Override
    public int getRow() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public NClob getNClob(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public NClob getNClob(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public double getDouble(String columnLabel) throws java.sql.SQLException {
        return 0;
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws java.sql.SQLException {

    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws java.sql.SQLException {

    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws java.sql.SQLException {
        return null;
    }

    @Override
    public Clob getClob(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public Clob getClob(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public Array getArray(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public Array getArray(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateNString(String columnLabel, String nString) throws java.sql.SQLException {

    }

    @Override
    public boolean isFirst() throws java.sql.SQLException {
        return false;
    }

    /**
     * null here, as for any result set without a named cursor. No method in this class assigns a
     * cursor name.
     */
    @Override
    public String getCursorName() throws java.sql.SQLException {
        return null;
    }

    /**
     * 0 is neither CONCUR_READ_ONLY (1007) nor CONCUR_UPDATABLE (1008), so callers comparing
     * against those constants match neither.
     */
    @Override
    public int getConcurrency() throws java.sql.SQLException {
        return 0;
    }

    /**
     * 0 matches none of TYPE_FORWARD_ONLY, TYPE_SCROLL_INSENSITIVE or TYPE_SCROLL_SENSITIVE (1003,
     * 1004, 1005). Code branching on the type therefore falls through every case.
     */
    @Override
    public int getType() throws java.sql.SQLException {
        return 0;
    }

    /**
     * Returns false for every argument, including 1 and -1. JDBC gives the same answer when the
     * target position lies outside the rows.
     */
    @Override
    public boolean absolute(int row) throws java.sql.SQLException {
        return false;
    }

    @Override
    public Time getTime(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    /**
     * Stays false even after close, because close changes no state.
     */
    @Override
    public boolean isClosed() throws java.sql.SQLException {
        return false;
    }

    @Override
    public void afterLast() throws java.sql.SQLException {

    }

    @Override
    public boolean isAfterLast() throws java.sql.SQLException {
        return false;
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws java.sql.SQLException {

    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws java.sql.SQLException {

    }

    @Override
    public boolean rowUpdated() throws java.sql.SQLException {
        return false;
    }

    /**
     * 0 is neither HOLD_CURSORS_OVER_COMMIT (1) nor CLOSE_CURSORS_AT_COMMIT (2).
     */
    @Override
    public int getHoldability() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws java.sql.SQLException {
        return null;
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws java.sql.SQLException {

    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws java.sql.SQLException {

    }

    @Override
    public int getInt(int columnIndex) throws java.sql.SQLException {
        return 0;
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    /**
     * Calls getMetaData on the given result set once and wraps the returned metadata. The source
     * result set itself is not stored, so its rows and cursor are unreachable from this object. An
     * SQLException from getMetaData propagates to the caller, and a null argument throws
     * NullPointerException before any field is set.
     */
    public XMLResultSet(ResultSet resultSet) throws SQLException {
        this.metadata = new XMLResultSetMetaData(resultSet.getMetaData());
    }

    @Override
    public void updateNull(String columnLabel) throws java.sql.SQLException {

    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws java.sql.SQLException {

    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws java.sql.SQLException {

    }

    @Override
    public void updateClob(String columnLabel, Clob clob) throws java.sql.SQLException {

    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws java.sql.SQLException {

    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws java.sql.SQLException {

    }

    @Override
    public byte[] getBytes(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws java.sql.SQLException {

    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws java.sql.SQLException {

    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws java.sql.SQLException {

    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws java.sql.SQLException {

    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws java.sql.SQLException {

    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws java.sql.SQLException {

    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws java.sql.SQLException {

    }

    @Override
    public URL getURL(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public URL getURL(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public Blob getBlob(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws java.sql.SQLException {

    }

    /**
     * Returns null for every interface, including ResultSet itself. isWrapperFor answers false to
     * match.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
        return null;
    }

    @Override
    public RowId getRowId(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public boolean first() throws java.sql.SQLException {
        return false;
    }

    @Override
    public void refreshRow() throws java.sql.SQLException {

    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws java.sql.SQLException {

    }

    /**
     * null is the JDBC value for "no warnings", and clearWarnings has nothing to clear.
     */
    @Override
    public SQLWarning getWarnings() throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws java.sql.SQLException {

    }

    @Override
    public InputStream getUnicodeStream(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws java.sql.SQLException {

    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws java.sql.SQLException {

    }

    @Override
    public void setFetchDirection(int direction) throws java.sql.SQLException {

    }

    /**
     * Never advances, so a standard while (rs.next()) loop runs zero times. Callers can use this
     * object only for its metadata, never for row values.
     */
    @Override
    public boolean next() throws java.sql.SQLException {
        return false;
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws java.sql.SQLException {
        return null;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
        return false;
    }

    @Override
    public int getInt(String columnLabel) throws java.sql.SQLException {
        return 0;
    }

    /**
     * Returns null. The ResultSet handed to the second constructor is not kept, so its Statement
     * cannot be reached from here.
     */
    @Override
    public Statement getStatement() throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws java.sql.SQLException {

    }

    /**
     * 0 is none of FETCH_FORWARD, FETCH_REVERSE or FETCH_UNKNOWN (1000, 1001, 1002), and
     * setFetchDirection does not change it.
     */
    @Override
    public int getFetchDirection() throws java.sql.SQLException {
        return 0;
    }

    /**
     * Maps a name or label to its 1-based JDBC column index by scanning the metadata. It is the
     * only method besides getMetaData that reads the stored metadata, and it is the only one that
     * can raise an SQLException.
     */
    @Override
    public int findColumn(String columnLabel) throws java.sql.SQLException {
        // Indexes run from 1 to getColumnCount inclusive, following the JDBC numbering.
        // getColumnCount is re-evaluated on each pass, and with zero columns the loop body never
        // runs, so the exception below is thrown directly.
        for(int i = 1; i <= metadata.getColumnCount(); i++) {
            // The match ignores case and checks the column name before the label. For example,
            // with columns ID and NAME where NAME is labelled "Full Name", both "name" and "FULL
            // NAME" return 2. If several columns match, the lowest index wins. A null argument
            // never matches, because equalsIgnoreCase returns false for null.
            if (metadata.getColumnName(i).equalsIgnoreCase(columnLabel) || metadata.getColumnLabel(i).equalsIgnoreCase(columnLabel)) {
                return i;
            }
        }
        // Reached only when no column's name or label matches. The message is the result of
        // a.a("") with the requested label appended.
        throw new SQLException(a.a("") + columnLabel);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public String getNString(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws java.sql.SQLException {

    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws java.sql.SQLException {

    }

    @Override
    public void updateInt(String columnLabel, int x) throws java.sql.SQLException {

    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws java.sql.SQLException {

    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws java.sql.SQLException {

    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws java.sql.SQLException {

    }

    @Override
    public void updateArray(int columnIndex, Array x) throws java.sql.SQLException {

    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public byte getByte(String columnLabel) throws java.sql.SQLException {
        return 0;
    }

    @Override
    public byte getByte(int columnIndex) throws java.sql.SQLException {
        return 0;
    }

    /**
     * Removes nothing, and rowDeleted stays false.
     */
    @Override
    public void deleteRow() throws java.sql.SQLException {

    }

    /**
     * Does not switch to an insert row. A following insertRow also does nothing, and rowInserted
     * keeps returning false.
     */
    @Override
    public void moveToInsertRow() throws java.sql.SQLException {

    }

    @Override
    public void updateString(int columnIndex, String x) throws java.sql.SQLException {

    }

    @Override
    public Blob getBlob(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws java.sql.SQLException {

    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws java.sql.SQLException {

    }

    @Override
    public RowId getRowId(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws java.sql.SQLException {

    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws java.sql.SQLException {

    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws java.sql.SQLException {

    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws java.sql.SQLException {

    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws java.sql.SQLException {

    }

    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws java.sql.SQLException {

    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws java.sql.SQLException {

    }

    /**
     * Returns false for every offset, including 0, so callers see the position as outside the
     * rows.
     */
    @Override
    public boolean relative(int rows) throws java.sql.SQLException {
        return false;
    }

    @Override
    public void clearWarnings() throws java.sql.SQLException {

    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws java.sql.SQLException {

    }

    @Override
    public String getString(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public String getNString(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws java.sql.SQLException {
        return null;
    }

    @Override
    public boolean rowDeleted() throws java.sql.SQLException {
        return false;
    }

    /**
     * Releases nothing and records nothing. isClosed stays false, and the metadata remains
     * readable through getMetaData afterwards.
     */
    @Override
    public void close() throws java.sql.SQLException {

    }

    @Override
    public void updateArray(String columnLabel, Array x) throws java.sql.SQLException {

    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws java.sql.SQLException {

    }

    @Override
    public short getShort(int columnIndex) throws java.sql.SQLException {
        return 0;
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws java.sql.SQLException {

    }

    @Override
    public void updateDouble(int columnIndex, double x) throws java.sql.SQLException {

    }

    /**
     * Returns null for every index without checking it against getColumnCount, so an out-of-range
     * index raises no SQLException here.
     */
    @Override
    public Object getObject(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    @Override
    public long getLong(int columnIndex) throws java.sql.SQLException {
        return 0;
    }

    @Override
    public long getLong(String columnLabel) throws java.sql.SQLException {
        return 0;
    }

    /**
     * Returns false, matching next: with no rows, there is no earlier row to move back to.
     */
    @Override
    public boolean previous() throws java.sql.SQLException {
        return false;
    }

    @Override
    public double getDouble(int columnIndex) throws java.sql.SQLException {
        return 0;
    }

    /**
     * Returns the stored instance itself on each call, so every caller shares the same metadata
     * object that findColumn searches.
     */
    @Override
    public ResultSetMetaData getMetaData() throws java.sql.SQLException {
        return this.metadata;
    }

    @Override
    public Object getObject(String columnLabel) throws java.sql.SQLException {
        return null;
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws java.sql.SQLException {

    }

    @Override
    public boolean getBoolean(String columnLabel) throws java.sql.SQLException {
        return false;
    }

    @Override
    public void updateNull(int columnIndex) throws java.sql.SQLException {

    }

    @Override
    public Ref getRef(int columnIndex) throws java.sql.SQLException {
        return null;
    }

    /**
     * The type argument is not consulted. The null result is assignable to whatever class the
     * caller requested.
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws java.sql.SQLException {
        return null;
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws java.sql.SQLException {
        return null;
    }
}
