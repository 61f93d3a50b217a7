/*
 * Pages through a query's rows for a form that edits them. open runs the query, or takes a cursor
 * it is given, and copies the first page into a row set. next, absolute, afterLast and isLast read
 * later pages only when they need them, through readMore and readPage, and add each page to cache.
 * Navigation switches rs and page between cached pages, and row numbers over all pages come from
 * adding page counts. Each move calls storeRow, which saves the current row in oldValues so that
 * changed() can compare edits against it.
 */
package wfr.database;

import com.sun.rowset.CachedRowSetImpl2;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import wfr.util.Functions;

/**
 * A scrollable, updatable result set read from a database cursor in pages of fetch-size rows, each
 * page held in a disconnected row set; it keeps the values of the current row as they were when the
 * cursor reached it (the old values), to tell what a form changed.
 */
public class WFRResultSet implements ResultSet, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Pages read so far, in cursor order; the list index is the page number. open adds page 0 and
	 * readMore appends the rest, so pages are never reordered.
	 */
	protected List<CachedRowSetImpl2> cache = new ArrayList<CachedRowSetImpl2>();

	/**
	 * The page holding the position; after open it is always cache.get(page), kept so by setPage,
	 * and every column getter and updater below acts on it.
	 */
	protected CachedRowSetImpl2 rs;

	protected int page;

	/**
	 * Used by query to prepare and run the statement, again each time a closed cursor is reopened.
	 */
	protected DBConnection con;

	/**
	 * sql and params are bound again on every reopen, so a reopened cursor sees the same query as
	 * the first.
	 */
	private String sql;

	private List<Object> params;

	/**
	 * Rows per page as counted by the pageOf proxy; zero or less sets no limit, so the first page
	 * takes every row.
	 */
	private int fetchSize;

	/**
	 * Passed to setQueryTimeout (seconds in JDBC) only when positive.
	 */
	private int timeout;

	private int maxRows;

	/**
	 * Once pages reaches this count, done is set and nothing more is read; zero or less sets no
	 * limit.
	 */
	private int maxPages;

	/**
	 * When true, readPage closes the cursor after each page and the next page runs the query
	 * again, skipping the rows already read.
	 */
	private boolean openCursorOnNewPage;

	/**
	 * Not serialized; null whenever no cursor is open, which readPage takes as the cue to run the
	 * query again.
	 */
	private transient ResultSet cursor;

	/**
	 * Cursor rows consumed, ignored ones included, so that a reopened cursor can skip exactly that
	 * many.
	 */
	private int read;

	private int pages;

	/**
	 * Sticky: set when the cursor runs out, when maxPages is reached, or by close; readMore then
	 * reads nothing.
	 */
	private boolean done;

	/**
	 * True from moveToInsertRow until storeRow runs; moveToCurrentRow uses it to decide whether
	 * old values must be rebuilt.
	 */
	private boolean onInsertRow;

	/**
	 * Case-insensitive keys, so "NAME" and "name" find the same column; empty when there is no
	 * current row.
	 */
	private Map<String, Object> oldValues = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Column-to-string maps; a cursor row matching every entry of any one map is skipped by
	 * pageOf.
	 */
	private List<Map<String, String>> ignored = new ArrayList<Map<String, String>>();

	/**
	 * Only stores the settings; no rows are read until open. A null cursor makes open run the
	 * query itself.
	 */
	public WFRResultSet(String sql, List<Object> params, DBConnection con, int fetchSize, int timeout, int maxRows, ResultSet cursor) throws Exception {
		this.sql = sql;
		this.params = params;
		this.con = con;
		this.fetchSize = fetchSize;
		this.timeout = timeout;
		this.maxRows = maxRows;
		this.cursor = cursor;
	}

	public String getSQL() {
		return sql;
	}

	public List<Object> getParams() {
		return params;
	}

	public DBConnection getConnection() {
		return con;
	}

	/**
	 * Checked by readPage after each page, so it applies from the next page read; set it before
	 * open to cover the first page.
	 */
	public void setMaxPages(int maxPages) {
		this.maxPages = maxPages;
	}

	/**
	 * Also read by readPage after each page, including the first one read by open.
	 */
	public void setOpenCursorOnNewPage(boolean openCursorOnNewPage) {
		this.openCursorOnNewPage = openCursorOnNewPage;
	}

	/** Runs the query (or takes the cursor given at construction) and reads the first page. */
	public void open() throws Exception {
		open(cursor != null ? cursor : query());
	}

	/** Reads the rows of an open cursor: the first page now, the others when navigation reaches them. */
	public void open(ResultSet cursor) throws SQLException {
		this.cursor = cursor;
		// readPage may close the cursor at once, when the first page drains it or maxPages is 1.
		rs = readPage();
		cache.add(rs);
		// storeRow is not called here, so oldValues stays empty until the first move.
		page = 0;
	}

	protected int page() {
		return page;
	}

	/** Keeps the values of the current row as its old values. */
	protected void storeRow() throws SQLException {
		oldValues.clear();
		onInsertRow = false;
		// getRow() is 0 when the row set is before the first row, after the last row or on the
		// insert row; then no old values are kept, so hasOldValue is false and changed() is false.
		if (rs.getRow() != 0) {
			ResultSetMetaData meta = rs.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				// Keys are metadata column names and values are what getObject returns for each
				// column.
				oldValues.put(meta.getColumnName(i), rs.getObject(i));
			}
		}
	}

	/** Skips, in the pages still to be read, the row whose columns hold these values (a row this set already holds). */
	protected void ignoreInserted(Map<String, String> keys) {
		// Values are compared with getString in isIgnored, and the list is never cleared, so it
		// applies to every later page. Example: {ID="7"} makes pageOf skip any cursor row whose ID
		// reads as "7".
		ignored.add(keys);
	}

	/**
	 * False for every field while there is no stored row, such as before the first row or on the
	 * insert row.
	 */
	public boolean hasOldValue(String field) {
		return oldValues.containsKey(field);
	}

	public Object getOldObject(String field) {
		return oldValues.get(field);
	}

	/**
	 * Dates, including the java.sql subclasses, are formatted with the pattern when it is
	 * non-empty; other values use toString, and a missing or null value gives null.
	 */
	public String getOldString(String field, String pattern) {
		Object value = oldValues.get(field);
		if (value instanceof java.util.Date && pattern != null && pattern.length() > 0) {
			return Functions.formatDateTime((java.util.Date) value, pattern);
		}
		return value == null ? null : value.toString();
	}

	/**
	 * Compares the stored value with what the row set now returns for the column, which reflects
	 * updates made since the row was stored. A SQLException, such as for an unknown column, counts
	 * as unchanged.
	 */
	public boolean changed(String field) {
		try {
			return !Functions.objectEquals(oldValues.get(field), rs.getObject(field));
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * True as soon as any stored column differs; with no stored row the loop is empty and the
	 * result is false.
	 */
	public boolean changed() {
		for (String field : oldValues.keySet()) {
			if (changed(field)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Timeout and max rows are applied only when positive. If preparing, binding or running fails,
	 * the statement is closed before the exception is rethrown; on success it stays open behind
	 * the returned cursor.
	 */
	private ResultSet query() throws Exception {
		PreparedStatement ps = con.getPreparedStatement(sql);
		try {
			if (timeout > 0) {
				ps.setQueryTimeout(timeout);
			}
			if (maxRows > 0) {
				ps.setMaxRows(maxRows);
			}
			Functions.setParams(ps, params);
			return con.execQueryStatement(ps);
		} catch (Exception e) {
			DBConnection.close(ps);
			throw e;
		}
	}

	/** The next page of the cursor, reopened past the rows read when it was closed after the last page. */
	private CachedRowSetImpl2 readPage() throws SQLException {
		// The cursor is null here only after readPage or close has closed it; readMore does not
		// call readPage once done is set.
		if (cursor == null) {
			try {
				cursor = query();
			} catch (SQLException e) {
				throw e;
			} catch (Exception e) {
				throw new SQLException(e);
			}
			// Skips rows consumed before: with fetchSize 50 and no ignored rows, two pages leave
			// read at 100, so the new cursor advances 100 rows and page three starts at row 101.
			// The result of next is not checked; if fewer rows come back now, the proxy finds the
			// end and sets done.
			for (int i = 0; i < read; i++) {
				cursor.next();
			}
		}
		CachedRowSetImpl2 rows = new CachedRowSetImpl2();
		// populate reads through the proxy, so it is the proxy's next() that stops at fetch-size
		// rows and skips ignored ones.
		rows.populate(pageOf(cursor));
		pages++;
		// Example: with maxPages 3, the third page sets pages to 3 and done to true, and that page
		// is the last one read.
		done = done || (maxPages > 0 && pages >= maxPages);
		if (done || openCursorOnNewPage) {
			DBConnection.close(cursor);
			cursor = null;
		}
		return rows;
	}

	/** The cursor seen as at most fetch-size rows, without the ignored ones. */
	private ResultSet pageOf(final ResultSet cursor) {
		// Only next is intercepted; every other call goes to the real cursor, and
		// InvocationTargetException is unwrapped so callers see the original SQLException. Each
		// proxy has its own count, so each page starts again at zero.
		return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] {ResultSet.class}, new InvocationHandler() {

			private int count = 0;

			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (!method.getName().equals("next")) {
					try {
						return method.invoke(cursor, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}
				// Example: fetchSize 2, rows A, B, C, with B ignored. The calls return A (read 1),
				// then C (read 3, count 2), then false; read ends at 3 and the next page starts
				// after C.
				while (fetchSize <= 0 || count < fetchSize) {
					if (!cursor.next()) {
						// The cursor ran out, so no later page is read.
						done = true;
						return false;
					}
					// Ignored rows are counted too, because a reopened cursor skips by position
					// and must pass them again.
					read++;
					if (!isIgnored(cursor)) {
						count++;
						return true;
					}
				}
				// The page is full: the cursor is not advanced, so its next row opens the next
				// page.
				return false;
			}
		});
	}

	/**
	 * A map matches only when each of its columns reads, through getString, as the stored value;
	 * Objects.equals lets a null value match SQL NULL, and an empty map matches every row.
	 */
	private boolean isIgnored(ResultSet row) throws SQLException {
		for (Map<String, String> keys : ignored) {
			boolean same = true;
			for (Map.Entry<String, String> key : keys.entrySet()) {
				same = same && Objects.equals(key.getValue(), row.getString(key.getKey()));
			}
			if (same) {
				return true;
			}
		}
		return false;
	}

	private boolean readMore() throws SQLException {
		if (done) {
			return false;
		}
		CachedRowSetImpl2 rows = readPage();
		// Because pageOf keeps reading until a row is not ignored, an empty page here means the
		// cursor ended. It is closed and not cached, so no empty page is appended after page 0.
		if (rows.size() == 0) {
			rows.close();
			return false;
		}
		cache.add(rows);
		return true;
	}

	/** Rows of a page, deleted ones left out. */
	private int count(CachedRowSetImpl2 rows) throws SQLException {
		// last() also moves that page's position to its last row, so callers must position a page
		// again before using it.
		return rows.last() ? rows.getRow() : 0;
	}

	/**
	 * Does not move the new page's position; callers set it next.
	 */
	private void setPage(int index) {
		page = index;
		rs = cache.get(index);
	}

	public boolean next() throws SQLException {
		// Tries the current page first; the loop runs only when it is exhausted.
		boolean moved = rs.next();
		// Moves to the next cached page, or reads one, and starts it before its first row. At the
		// end of the data rs stays on the last page after its last row, and storeRow then clears
		// the old values.
		while (!moved && (page < cache.size() - 1 || readMore())) {
			setPage(page + 1);
			rs.beforeFirst();
			moved = rs.next();
		}
		storeRow();
		return moved;
	}

	/** Steps back from after the last row with last(): the JDK row set miscounts getRow() after afterLast() and previous(). */
	public boolean previous() throws SQLException {
		boolean moved = rs.isAfterLast() ? rs.last() : rs.previous();
		// Each earlier page is entered at its last row; the loop also passes pages with no rows
		// left, such as pages whose rows were all deleted.
		while (!moved && page > 0) {
			setPage(page - 1);
			moved = rs.last();
		}
		storeRow();
		return moved;
	}

	public void beforeFirst() throws SQLException {
		// Reads nothing; it only returns to page 0.
		setPage(0);
		rs.beforeFirst();
		storeRow();
	}

	public boolean first() throws SQLException {
		beforeFirst();
		return next();
	}

	public void afterLast() throws SQLException {
		// Reads every remaining page of the query before moving, so it can be slow on large
		// results.
		while (readMore()) {
		}
		setPage(cache.size() - 1);
		rs.afterLast();
		storeRow();
	}

	public boolean last() throws SQLException {
		afterLast();
		// From after the last row, previous() uses last(), and walks back over empty pages.
		return previous();
	}

	public boolean absolute(int row) throws SQLException {
		// Negative rows count from the end. Example: pages of 10, 10 and 5 rows give 25, so
		// absolute(-1) becomes -1 + 25 + 1 = 25, the last row, and absolute(-25) becomes row 1.
		if (row < 0) {
			afterLast();
			for (CachedRowSetImpl2 rows : cache) {
				row += count(rows);
			}
			row++;
		}
		if (row <= 0) {
			beforeFirst();
			return false;
		}
		// Subtracts page counts until the row falls inside a page, reading more pages on the way.
		// Example: with pages of 10, 10 and 5 rows, row 23 becomes 13, then 3, so rs moves to row
		// 3 of page 2.
		for (int i = 0; i < cache.size() || readMore(); i++) {
			int rows = count(cache.get(i));
			if (row <= rows) {
				setPage(i);
				rs.absolute(row);
				storeRow();
				return true;
			}
			row -= rows;
		}
		// The row is past the end of all the data.
		afterLast();
		return false;
	}

	public boolean relative(int rows) throws SQLException {
		// Goes through absolute from the row number over all pages. Example: on row 12,
		// relative(-3) is absolute(9).
		return absolute(getRow() + rows);
	}

	/** The row number over all pages. */
	public int getRow() throws SQLException {
		int row = rs.getRow();
		// 0 means no current row and stays 0; otherwise the earlier pages' counts are added.
		// Example: row 3 of page 2 after pages of 10 and 10 rows gives 23.
		if (row != 0) {
			for (int i = 0; i < page; i++) {
				row += count(cache.get(i));
			}
		}
		return row;
	}

	public boolean isBeforeFirst() throws SQLException {
		// Only page 0 can be before the first row of the whole result.
		return page == 0 && rs.isBeforeFirst();
	}

	public boolean isAfterLast() throws SQLException {
		// Checks only the last page read so far; no further page is read here.
		return page == cache.size() - 1 && rs.isAfterLast();
	}

	public boolean isFirst() throws SQLException {
		return getRow() == 1;
	}

	public boolean isLast() throws SQLException {
		// Not on the last row of its page, so not on the last row overall.
		if (!rs.isLast()) {
			return false;
		}
		// Looks at later pages, reading them one at a time until one has rows; count moves only
		// those pages' positions, not the current one.
		for (int i = page + 1; i < cache.size() || readMore(); i++) {
			if (count(cache.get(i)) > 0) {
				return false;
			}
		}
		return true;
	}

	public void moveToInsertRow() throws SQLException {
		// While on the insert row, hasOldValue is false for every field.
		rs.moveToInsertRow();
		oldValues.clear();
		onInsertRow = true;
	}

	public void moveToCurrentRow() throws SQLException {
		rs.moveToCurrentRow();
		// Only leaving the insert row rebuilds the old values; otherwise the current row's stored
		// values stay as they were.
		if (onInsertRow) {
			storeRow();
		}
	}

	public void updateRow() throws SQLException {
		rs.updateRow();
		// The written values become the new old values, so changed() turns false.
		storeRow();
	}

	/** Also puts back the old values, which the row set keeps until updateRow. */
	public void cancelRowUpdates() throws SQLException {
		rs.cancelRowUpdates();
		// Each column whose current value differs from its stored value is written back, so
		// changed() is false afterwards.
		for (Map.Entry<String, Object> value : oldValues.entrySet()) {
			if (changed(value.getKey())) {
				rs.updateObject(value.getKey(), value.getValue());
			}
		}
	}

	public void deleteRow() throws SQLException {
		// count() leaves deleted rows out, so row numbers from getRow and absolute shift down by
		// one for the rows after it.
		rs.deleteRow();
		oldValues.clear();
	}

	/** The pages hold no statement: close() closes the cursor and its statement. */
	public Statement getStatement() throws SQLException {
		return null;
	}

	public void close() throws SQLException {
		// The cursor may already be null if all pages were read; done keeps navigation from
		// reopening it.
		DBConnection.close(cursor);
		cursor = null;
		done = true;
		// cache is not cleared and rs still points into it, so calls after close reach closed row
		// sets.
		for (CachedRowSetImpl2 rows : cache) {
			rows.close();
		}
	}

	/**
	 * From here on, calls go to rs, the current page only. For example, getFetchSize and
	 * setFetchSize use the row set's own setting, not the fetchSize field that sets the page size.
	 */
	public void clearWarnings() throws SQLException {rs.clearWarnings();}
	public int findColumn(String columnLabel) throws SQLException {return rs.findColumn(columnLabel);}
	public Array getArray(String columnLabel) throws SQLException {return rs.getArray(columnLabel);}
	public Array getArray(int columnIndex) throws SQLException {return rs.getArray(columnIndex);}
	public InputStream getAsciiStream(String columnLabel) throws SQLException {return rs.getAsciiStream(columnLabel);}
	public InputStream getAsciiStream(int columnIndex) throws SQLException {return rs.getAsciiStream(columnIndex);}
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {return rs.getBigDecimal(columnLabel);}
	public BigDecimal getBigDecimal(String columnLabel, int x) throws SQLException {return rs.getBigDecimal(columnLabel, x);}
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {return rs.getBigDecimal(columnIndex);}
	public BigDecimal getBigDecimal(int columnIndex, int x) throws SQLException {return rs.getBigDecimal(columnIndex, x);}
	public InputStream getBinaryStream(String columnLabel) throws SQLException {return rs.getBinaryStream(columnLabel);}
	public InputStream getBinaryStream(int columnIndex) throws SQLException {return rs.getBinaryStream(columnIndex);}
	public Blob getBlob(String columnLabel) throws SQLException {return rs.getBlob(columnLabel);}
	public Blob getBlob(int columnIndex) throws SQLException {return rs.getBlob(columnIndex);}
	public boolean getBoolean(String columnLabel) throws SQLException {return rs.getBoolean(columnLabel);}
	public boolean getBoolean(int columnIndex) throws SQLException {return rs.getBoolean(columnIndex);}
	public byte getByte(String columnLabel) throws SQLException {return rs.getByte(columnLabel);}
	public byte getByte(int columnIndex) throws SQLException {return rs.getByte(columnIndex);}
	public byte[] getBytes(String columnLabel) throws SQLException {return rs.getBytes(columnLabel);}
	public byte[] getBytes(int columnIndex) throws SQLException {return rs.getBytes(columnIndex);}
	public Reader getCharacterStream(String columnLabel) throws SQLException {return rs.getCharacterStream(columnLabel);}
	public Reader getCharacterStream(int columnIndex) throws SQLException {return rs.getCharacterStream(columnIndex);}
	public Clob getClob(String columnLabel) throws SQLException {return rs.getClob(columnLabel);}
	public Clob getClob(int columnIndex) throws SQLException {return rs.getClob(columnIndex);}
	public int getConcurrency() throws SQLException {return rs.getConcurrency();}
	public String getCursorName() throws SQLException {return rs.getCursorName();}
	public Date getDate(String columnLabel) throws SQLException {return rs.getDate(columnLabel);}
	public Date getDate(String columnLabel, Calendar x) throws SQLException {return rs.getDate(columnLabel, x);}
	public Date getDate(int columnIndex) throws SQLException {return rs.getDate(columnIndex);}
	public Date getDate(int columnIndex, Calendar x) throws SQLException {return rs.getDate(columnIndex, x);}
	public double getDouble(String columnLabel) throws SQLException {return rs.getDouble(columnLabel);}
	public double getDouble(int columnIndex) throws SQLException {return rs.getDouble(columnIndex);}
	public int getFetchDirection() throws SQLException {return rs.getFetchDirection();}
	public int getFetchSize() throws SQLException {return rs.getFetchSize();}
	public float getFloat(String columnLabel) throws SQLException {return rs.getFloat(columnLabel);}
	public float getFloat(int columnIndex) throws SQLException {return rs.getFloat(columnIndex);}
	public int getHoldability() throws SQLException {return rs.getHoldability();}
	public int getInt(String columnLabel) throws SQLException {return rs.getInt(columnLabel);}
	public int getInt(int columnIndex) throws SQLException {return rs.getInt(columnIndex);}
	public long getLong(String columnLabel) throws SQLException {return rs.getLong(columnLabel);}
	public long getLong(int columnIndex) throws SQLException {return rs.getLong(columnIndex);}
	public ResultSetMetaData getMetaData() throws SQLException {return rs.getMetaData();}
	public Reader getNCharacterStream(String columnLabel) throws SQLException {return rs.getNCharacterStream(columnLabel);}
	public Reader getNCharacterStream(int columnIndex) throws SQLException {return rs.getNCharacterStream(columnIndex);}
	public NClob getNClob(String columnLabel) throws SQLException {return rs.getNClob(columnLabel);}
	public NClob getNClob(int columnIndex) throws SQLException {return rs.getNClob(columnIndex);}
	public String getNString(String columnLabel) throws SQLException {return rs.getNString(columnLabel);}
	public String getNString(int columnIndex) throws SQLException {return rs.getNString(columnIndex);}
	public Object getObject(String columnLabel) throws SQLException {return rs.getObject(columnLabel);}
	public <T> T getObject(String columnLabel, Class<T> x) throws SQLException {return rs.getObject(columnLabel, x);}
	public Object getObject(String columnLabel, Map<String, Class<?>> x) throws SQLException {return rs.getObject(columnLabel, x);}
	public Object getObject(int columnIndex) throws SQLException {return rs.getObject(columnIndex);}
	public <T> T getObject(int columnIndex, Class<T> x) throws SQLException {return rs.getObject(columnIndex, x);}
	public Object getObject(int columnIndex, Map<String, Class<?>> x) throws SQLException {return rs.getObject(columnIndex, x);}
	public Ref getRef(String columnLabel) throws SQLException {return rs.getRef(columnLabel);}
	public Ref getRef(int columnIndex) throws SQLException {return rs.getRef(columnIndex);}
	public RowId getRowId(String columnLabel) throws SQLException {return rs.getRowId(columnLabel);}
	public RowId getRowId(int columnIndex) throws SQLException {return rs.getRowId(columnIndex);}
	public SQLXML getSQLXML(String columnLabel) throws SQLException {return rs.getSQLXML(columnLabel);}
	public SQLXML getSQLXML(int columnIndex) throws SQLException {return rs.getSQLXML(columnIndex);}
	public short getShort(String columnLabel) throws SQLException {return rs.getShort(columnLabel);}
	public short getShort(int columnIndex) throws SQLException {return rs.getShort(columnIndex);}
	public String getString(String columnLabel) throws SQLException {return rs.getString(columnLabel);}
	public String getString(int columnIndex) throws SQLException {return rs.getString(columnIndex);}
	public Time getTime(String columnLabel) throws SQLException {return rs.getTime(columnLabel);}
	public Time getTime(String columnLabel, Calendar x) throws SQLException {return rs.getTime(columnLabel, x);}
	public Time getTime(int columnIndex) throws SQLException {return rs.getTime(columnIndex);}
	public Time getTime(int columnIndex, Calendar x) throws SQLException {return rs.getTime(columnIndex, x);}
	public Timestamp getTimestamp(String columnLabel) throws SQLException {return rs.getTimestamp(columnLabel);}
	public Timestamp getTimestamp(String columnLabel, Calendar x) throws SQLException {return rs.getTimestamp(columnLabel, x);}
	public Timestamp getTimestamp(int columnIndex) throws SQLException {return rs.getTimestamp(columnIndex);}
	public Timestamp getTimestamp(int columnIndex, Calendar x) throws SQLException {return rs.getTimestamp(columnIndex, x);}
	public int getType() throws SQLException {return rs.getType();}
	public URL getURL(String columnLabel) throws SQLException {return rs.getURL(columnLabel);}
	public URL getURL(int columnIndex) throws SQLException {return rs.getURL(columnIndex);}
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {return rs.getUnicodeStream(columnLabel);}
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {return rs.getUnicodeStream(columnIndex);}
	public SQLWarning getWarnings() throws SQLException {return rs.getWarnings();}
	/**
	 * The new row goes into the current page; onInsertRow stays true until moveToCurrentRow.
	 */
	public void insertRow() throws SQLException {rs.insertRow();}
	/**
	 * Reports on the current page, which close() closes along with all the others.
	 */
	public boolean isClosed() throws SQLException {return rs.isClosed();}
	public boolean isWrapperFor(Class<?> iface) throws SQLException {return rs.isWrapperFor(iface);}
	public void refreshRow() throws SQLException {rs.refreshRow();}
	public boolean rowDeleted() throws SQLException {return rs.rowDeleted();}
	public boolean rowInserted() throws SQLException {return rs.rowInserted();}
	public boolean rowUpdated() throws SQLException {return rs.rowUpdated();}
	public void setFetchDirection(int direction) throws SQLException {rs.setFetchDirection(direction);}
	public void setFetchSize(int rows) throws SQLException {rs.setFetchSize(rows);}
	public <T> T unwrap(Class<T> iface) throws SQLException {return rs.unwrap(iface);}
	public void updateArray(String columnLabel, Array x) throws SQLException {rs.updateArray(columnLabel, x);}
	public void updateArray(int columnIndex, Array x) throws SQLException {rs.updateArray(columnIndex, x);}
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {rs.updateAsciiStream(columnLabel, x);}
	public void updateAsciiStream(String columnLabel, InputStream x, int y) throws SQLException {rs.updateAsciiStream(columnLabel, x, y);}
	public void updateAsciiStream(String columnLabel, InputStream x, long y) throws SQLException {rs.updateAsciiStream(columnLabel, x, y);}
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {rs.updateAsciiStream(columnIndex, x);}
	public void updateAsciiStream(int columnIndex, InputStream x, int y) throws SQLException {rs.updateAsciiStream(columnIndex, x, y);}
	public void updateAsciiStream(int columnIndex, InputStream x, long y) throws SQLException {rs.updateAsciiStream(columnIndex, x, y);}
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {rs.updateBigDecimal(columnLabel, x);}
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {rs.updateBigDecimal(columnIndex, x);}
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {rs.updateBinaryStream(columnLabel, x);}
	public void updateBinaryStream(String columnLabel, InputStream x, int y) throws SQLException {rs.updateBinaryStream(columnLabel, x, y);}
	public void updateBinaryStream(String columnLabel, InputStream x, long y) throws SQLException {rs.updateBinaryStream(columnLabel, x, y);}
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {rs.updateBinaryStream(columnIndex, x);}
	public void updateBinaryStream(int columnIndex, InputStream x, int y) throws SQLException {rs.updateBinaryStream(columnIndex, x, y);}
	public void updateBinaryStream(int columnIndex, InputStream x, long y) throws SQLException {rs.updateBinaryStream(columnIndex, x, y);}
	public void updateBlob(String columnLabel, Blob x) throws SQLException {rs.updateBlob(columnLabel, x);}
	public void updateBlob(String columnLabel, InputStream x) throws SQLException {rs.updateBlob(columnLabel, x);}
	public void updateBlob(String columnLabel, InputStream x, long y) throws SQLException {rs.updateBlob(columnLabel, x, y);}
	public void updateBlob(int columnIndex, Blob x) throws SQLException {rs.updateBlob(columnIndex, x);}
	public void updateBlob(int columnIndex, InputStream x) throws SQLException {rs.updateBlob(columnIndex, x);}
	public void updateBlob(int columnIndex, InputStream x, long y) throws SQLException {rs.updateBlob(columnIndex, x, y);}
	public void updateBoolean(String columnLabel, boolean x) throws SQLException {rs.updateBoolean(columnLabel, x);}
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {rs.updateBoolean(columnIndex, x);}
	public void updateByte(String columnLabel, byte x) throws SQLException {rs.updateByte(columnLabel, x);}
	public void updateByte(int columnIndex, byte x) throws SQLException {rs.updateByte(columnIndex, x);}
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {rs.updateBytes(columnLabel, x);}
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {rs.updateBytes(columnIndex, x);}
	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {rs.updateCharacterStream(columnLabel, x);}
	public void updateCharacterStream(String columnLabel, Reader x, int y) throws SQLException {rs.updateCharacterStream(columnLabel, x, y);}
	public void updateCharacterStream(String columnLabel, Reader x, long y) throws SQLException {rs.updateCharacterStream(columnLabel, x, y);}
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {rs.updateCharacterStream(columnIndex, x);}
	public void updateCharacterStream(int columnIndex, Reader x, int y) throws SQLException {rs.updateCharacterStream(columnIndex, x, y);}
	public void updateCharacterStream(int columnIndex, Reader x, long y) throws SQLException {rs.updateCharacterStream(columnIndex, x, y);}
	public void updateClob(String columnLabel, Clob x) throws SQLException {rs.updateClob(columnLabel, x);}
	public void updateClob(String columnLabel, Reader x) throws SQLException {rs.updateClob(columnLabel, x);}
	public void updateClob(String columnLabel, Reader x, long y) throws SQLException {rs.updateClob(columnLabel, x, y);}
	public void updateClob(int columnIndex, Clob x) throws SQLException {rs.updateClob(columnIndex, x);}
	public void updateClob(int columnIndex, Reader x) throws SQLException {rs.updateClob(columnIndex, x);}
	public void updateClob(int columnIndex, Reader x, long y) throws SQLException {rs.updateClob(columnIndex, x, y);}
	public void updateDate(String columnLabel, Date x) throws SQLException {rs.updateDate(columnLabel, x);}
	public void updateDate(int columnIndex, Date x) throws SQLException {rs.updateDate(columnIndex, x);}
	public void updateDouble(String columnLabel, double x) throws SQLException {rs.updateDouble(columnLabel, x);}
	public void updateDouble(int columnIndex, double x) throws SQLException {rs.updateDouble(columnIndex, x);}
	public void updateFloat(String columnLabel, float x) throws SQLException {rs.updateFloat(columnLabel, x);}
	public void updateFloat(int columnIndex, float x) throws SQLException {rs.updateFloat(columnIndex, x);}
	public void updateInt(String columnLabel, int x) throws SQLException {rs.updateInt(columnLabel, x);}
	public void updateInt(int columnIndex, int x) throws SQLException {rs.updateInt(columnIndex, x);}
	public void updateLong(String columnLabel, long x) throws SQLException {rs.updateLong(columnLabel, x);}
	public void updateLong(int columnIndex, long x) throws SQLException {rs.updateLong(columnIndex, x);}
	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {rs.updateNCharacterStream(columnLabel, x);}
	public void updateNCharacterStream(String columnLabel, Reader x, long y) throws SQLException {rs.updateNCharacterStream(columnLabel, x, y);}
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {rs.updateNCharacterStream(columnIndex, x);}
	public void updateNCharacterStream(int columnIndex, Reader x, long y) throws SQLException {rs.updateNCharacterStream(columnIndex, x, y);}
	public void updateNClob(String columnLabel, NClob x) throws SQLException {rs.updateNClob(columnLabel, x);}
	public void updateNClob(String columnLabel, Reader x) throws SQLException {rs.updateNClob(columnLabel, x);}
	public void updateNClob(String columnLabel, Reader x, long y) throws SQLException {rs.updateNClob(columnLabel, x, y);}
	public void updateNClob(int columnIndex, NClob x) throws SQLException {rs.updateNClob(columnIndex, x);}
	public void updateNClob(int columnIndex, Reader x) throws SQLException {rs.updateNClob(columnIndex, x);}
	public void updateNClob(int columnIndex, Reader x, long y) throws SQLException {rs.updateNClob(columnIndex, x, y);}
	public void updateNString(String columnLabel, String x) throws SQLException {rs.updateNString(columnLabel, x);}
	public void updateNString(int columnIndex, String x) throws SQLException {rs.updateNString(columnIndex, x);}
	public void updateNull(String columnLabel) throws SQLException {rs.updateNull(columnLabel);}
	public void updateNull(int columnIndex) throws SQLException {rs.updateNull(columnIndex);}
	/**
	 * Changes made by these updaters show in changed() until updateRow or cancelRowUpdates.
	 */
	public void updateObject(String columnLabel, Object x) throws SQLException {rs.updateObject(columnLabel, x);}
	public void updateObject(String columnLabel, Object x, int y) throws SQLException {rs.updateObject(columnLabel, x, y);}
	public void updateObject(int columnIndex, Object x) throws SQLException {rs.updateObject(columnIndex, x);}
	public void updateObject(int columnIndex, Object x, int y) throws SQLException {rs.updateObject(columnIndex, x, y);}
	public void updateRef(String columnLabel, Ref x) throws SQLException {rs.updateRef(columnLabel, x);}
	public void updateRef(int columnIndex, Ref x) throws SQLException {rs.updateRef(columnIndex, x);}
	public void updateRowId(String columnLabel, RowId x) throws SQLException {rs.updateRowId(columnLabel, x);}
	public void updateRowId(int columnIndex, RowId x) throws SQLException {rs.updateRowId(columnIndex, x);}
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {rs.updateSQLXML(columnLabel, x);}
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {rs.updateSQLXML(columnIndex, x);}
	public void updateShort(String columnLabel, short x) throws SQLException {rs.updateShort(columnLabel, x);}
	public void updateShort(int columnIndex, short x) throws SQLException {rs.updateShort(columnIndex, x);}
	public void updateString(String columnLabel, String x) throws SQLException {rs.updateString(columnLabel, x);}
	public void updateString(int columnIndex, String x) throws SQLException {rs.updateString(columnIndex, x);}
	public void updateTime(String columnLabel, Time x) throws SQLException {rs.updateTime(columnLabel, x);}
	public void updateTime(int columnIndex, Time x) throws SQLException {rs.updateTime(columnIndex, x);}
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {rs.updateTimestamp(columnLabel, x);}
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {rs.updateTimestamp(columnIndex, x);}
	/**
	 * Refers to the last getter call on the current page.
	 */
	public boolean wasNull() throws SQLException {return rs.wasNull();}

}
