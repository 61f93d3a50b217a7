/*
 * Works out which record-navigation actions (first, previous, next, last) apply at a result set's
 * current row. The constructor leaves all four false when there is no data or a record is being
 * inserted. Otherwise first and previous are enabled past the first row, and next and last before
 * the last row. The no-argument constructor leaves everything false.
 */
package wfr.sys;

import java.sql.ResultSet;

import wfr.util.Logger;

public class WFRNavigation {

	private static Logger logger = Logger.getLogger(WFRNavigation.class);

	/**
	 * To confirm that a next row exists, it steps forward and back again; if it can't step
	 * forward, next and last are switched off, and an exception is logged.
	 */
	public WFRNavigation(ResultSet rs, WFRData data) throws Exception {
		if (data.hasData(rs)) {
			if (!data.isInInsert(rs)) {
				setFirst(!rs.isBeforeFirst() && !rs.isFirst());
				setNext(!rs.isLast() && !rs.isAfterLast());
				if (this.hasNext()) {
					try {
						boolean canNext = false;
						canNext = rs.next();
						if (canNext) {
							rs.previous();
						}

						if (this.hasNext() && !canNext) {
							rs.previous();
							this.setNext(false);
						}
					} catch (Exception e) {
						this.setNext(false);
						logger.error("SYSTEM", data.getSystem().getCode(), e);
					}
				}

				setPrev(this.hasFirst());
				setLast(this.hasNext());
			}

		}

	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public WFRNavigation() {
	}

	private boolean next;

	public boolean hasNext() {
		return next;
	}

	public boolean hasLast() {
		return last;
	}

	public void setNext(boolean next) {
		this.next = next;
	}

	private boolean last;

	public void setPrev(boolean prev) {
		this.prev = prev;
	}

	private boolean prev;

	public boolean hasPrev() {
		return prev;
	}

	private boolean first;

	public void setFirst(boolean first) {
		this.first = first;
	}

	public boolean hasFirst() {
		return first;
	}
}
