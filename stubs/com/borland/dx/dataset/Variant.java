/*
 * Stand-in for the Borland DataExpress value holder (com.borland.dx.dataset.Variant; no registry
 * serves it): holds one typed value for VariantFormatStr.
 */
package com.borland.dx.dataset;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Keeps only the last value set, as a plain object; setDate(long) wraps the milliseconds in a
 * java.sql.Date, and toString gives an empty string when nothing was set.
 */
public class Variant {

	public static final int INT = 4;
	public static final int DOUBLE = 7;
	public static final int BIGDECIMAL = 10;
	public static final int BOOLEAN = 11;
	public static final int DATE = 13;
	public static final int TIME = 14;
	public static final int TIMESTAMP = 15;
	public static final int STRING = 16;

	private Object value;

	public void setInt(int value) {this.value = value;}
	public void setLong(long value) {this.value = value;}
	public void setFloat(float value) {this.value = value;}
	public void setDouble(double value) {this.value = value;}
	public void setBigDecimal(BigDecimal value) {this.value = value;}
	public void setBoolean(boolean value) {this.value = value;}
	public void setString(String value) {this.value = value;}
	public void setDate(long value) {this.value = new Date(value);}
	public void setDate(Date value) {this.value = value;}
	public void setTime(Time value) {this.value = value;}
	public void setTimestamp(Timestamp value) {this.value = value;}

	public Object getAsObject() {return value;}

	public String toString() {return value == null ? "" : value.toString();}
}
