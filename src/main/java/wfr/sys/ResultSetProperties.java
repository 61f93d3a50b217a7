/*
 * Pairs an open result set with the connection that closes it, and holds the mode, refresh mode,
 * filter and master link that WFRData keeps for that set.
 */
package wfr.sys;

import java.io.Serializable;
import java.sql.ResultSet;

import wfr.database.DBConnection;

/**
 * The state WFRData keeps for one open result set: its mode, how to refresh it, its filter and its master link.
 */
public class ResultSetProperties implements Serializable, ResultSetModes
{
	private static final long serialVersionUID = 1L;

	private DBConnection db;

	private ResultSet rs;

	/**
	 * A new set starts in browse mode (0); the mode constants come from ResultSetModes.
	 */
	private int mode = MODE_BROWSE;

	private int refreshMode;

	/**
	 * Starts as the blank criteria rather than null, while link stays null until setLink is
	 * called.
	 */
	private Criteria filter = Criteria.BLANK_CRITERIA;

	private Criteria link;

	public ResultSetProperties(DBConnection db, ResultSet rs)
	{
		this.db = db;
		this.rs = rs;
	}

	public ResultSet getResultSet()
	{
		return rs;
	}

	public void close()
	{
		// Closing goes through the owning connection's syncClose, not the ResultSet directly.
		db.syncClose(rs);
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public boolean isInEditMode()
	{
		return mode == MODE_EDIT;
	}

	/**
	 * Insert mode (2) is what this method reports as include mode.
	 */
	public boolean isInIncludeMode()
	{
		return mode == MODE_INSERT;
	}

	public int getRefreshMode()
	{
		return refreshMode;
	}

	public void setRefreshMode(int refreshMode)
	{
		this.refreshMode = refreshMode;
	}

	public Criteria getFilter()
	{
		return filter;
	}

	public void setFilter(Criteria filter)
	{
		this.filter = filter;
	}

	public Criteria getLink()
	{
		return link;
	}

	public void setLink(Criteria link)
	{
		this.link = link;
	}
}
