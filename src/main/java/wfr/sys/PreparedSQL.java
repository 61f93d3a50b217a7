/*
 * Turns SQL with named parameters into statement text and a parallel list of values. create finds
 * the names through WFRData.getParams, replaces each in the text, and keeps them in order with one
 * null value slot per name. The slots are later filled from the current result set row or from
 * cached form values. Names matching COMPONENT_PATTERN, or starting with either of two prefixes,
 * are resolved through dt as system constants instead. Slot i always belongs to parameter i.
 */
package wfr.sys;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRForm;

public class PreparedSQL
{
	final static public Pattern COMPONENT_PATTERN = Pattern .compile ( a.a("") , Pattern.CASE_INSENSITIVE) ;
	private WFRData dt;
	private List<String> params = new ArrayList<String>();
	private List<Object> values;
	private String SQL;

	public String getSQL()
	{
		return SQL;
	}

	public PreparedSQL(String sql, WFRData dt, HttpServletRequest request) throws Exception
	{
		values = new ArrayList<Object>();
		this.dt = dt;
		this.create(sql);
		this.addValuesFromResultSet(null, request);
	}

	public void addValuesFromResultSet(ResultSet rs, HttpServletRequest request) throws Exception
	{
		// Without dt only columns are read. With dt, a result set without data sets the slot to
		// null, and with rs null the column slots keep their current values.
		for (int i = 0; i < params.size(); i++
		)
		{
			String param = params.get(i);
			if (dt != null)
			{
				Matcher matcher = COMPONENT_PATTERN.matcher(param);
				if (matcher.find())
				{
					String componentName = getComponentName(matcher);
					Object value = dt.getSystem().getSystemConstant(dt.connection(), dt.getHtmlInterface(), a.a("") + componentName, request);
					values.set(i , value);
				}
				else
					if (param.startsWith(a.a("")) || param.startsWith(a.a("")))
					{
						// After both prefixes are removed, underscores become colons to form the
						// system constant name.
						param = param.replace(a.a("") , "");
						param = param.replace(a.a("") , "");
						param = param.replace('_', ':');
						Object value = dt.getSystem().getSystemConstant(dt.connection(), dt.getHtmlInterface(), param, request);
						values.set(i , value);
					}
					else
					{
						if (rs != null)
						{
							if (dt.hasData(rs))
							{
								values.set(i , rs.getObject(params.get(i)));
							}
							else
							{
								values.set(i , null);
							}
						}
					}
			}
			else
			{
				if (rs != null)
					values.set(i , rs.getObject(params.get(i)));
			}
		}
	}

	public PreparedSQL(String sql, WFRData dt, WFRForm s, HttpServletRequest request) throws Exception
	{
		values = new ArrayList<Object>();
		this.dt = dt;
		this.create(sql);
		this.addValuesFromCache(dt, s, request);
	}

	/**
	 * No dt is set, so a later addValuesFromResultSet call reads result set columns only.
	 */
	public PreparedSQL(String sql)
	{
		values = new ArrayList<Object>();
		this.create(sql);
	}

	public List<Object> getValues()
	{
		return values;
	}

	public boolean hasWherePlaceHolder()
	{
		return SQL .indexOf ( a.a("") ) >= 0;
	}

	public String getMainTable()
	{
		return WFRData .getMainTable ( SQL );
	}

	/**
	 * The pattern has alternative groups, and the first non-null group from 1 to 4 holds the name.
	 */
	private String getComponentName(Matcher matcher)
	{
		String componentName = matcher.group(1);
		if (componentName == null)
			componentName = matcher.group(2);
		if (componentName == null)
			componentName = matcher.group(3);
		if (componentName == null)
			componentName = matcher.group(4);
		return componentName;
	}

	public String toString()
	{
		return SQL;
	}

	public void addValuesFromCache(WFRData dt, WFRForm s, HttpServletRequest request) throws Exception
	{
		for (int i = 0; i < params.size(); i++
		)
		{
			String param = params.get(i);
			Matcher matcher = COMPONENT_PATTERN.matcher(param);
			if (matcher.find())
			{
				String componentName = getComponentName(matcher);
				Object value = dt.getSystem().getSystemConstant(dt.connection(), dt.getHtmlInterface(), a.a("") + componentName, request);
				values.set(i , value);
			}
			else
				if (param.startsWith(a.a("")) || param.startsWith(a.a("")))
				{
					param = param.replace(a.a("") , "");
					param = param.replace(a.a("") , "");
					param = param.replace('_', ':');
					Object value = dt.getSystem().getSystemConstant(dt.connection(), dt.getHtmlInterface(), param, request);
					values.set(i , value);
				}
				else
					values.set(i , dt.getCachedValue(s, params.get(i)));
		}
	}

	public PreparedSQL(String sql, WFRData dt) throws Exception
	{
		values = new ArrayList<Object>();
		this.dt = dt;
		this.create(sql);
		// With rs and the request both null, only system constants are resolved; column slots stay
		// null.
		this.addValuesFromResultSet(null, null);
	}

	public void create(String sql)
	{
		List<String> ls = WFRData.getParams(sql);
		List<Object> ob = new ArrayList<Object>();
		if (ls != null && ls.size() > 0)
		{
			for (int i = 0; i < ls.size(); i++
			)
			{
				ob.add(null);
			}
		}
		// Replacing in reverse sorted order handles a name before any name that is its prefix, for
		// example ab before a, so replacing a cannot split ab.
		List<String> nw = new ArrayList<String>(ls);
		Collections.sort(nw);
		Collections.reverse(nw);
		for (int i = 0; i < nw.size(); i++
		)
		{
			String param = nw.get(i);
			sql = sql.replaceAll("" + param, a .a ( "" ) );
		}
		// params takes getParams' order, not the sorted copy, so value slots follow that order.
		params.addAll(ls);
		values.addAll(ob);
		SQL = sql;
	}

	public void setSQL(String sql)
	{
		SQL = sql;
	}

	public PreparedSQL(String sql, WFRData dt, ResultSet rs, HttpServletRequest request) throws Exception
	{
		values = new ArrayList<Object>();
		this.dt = dt;
		this.create(sql);
		this.addValuesFromResultSet(rs, request);
	}

	public boolean hasOrderPlaceHolder()
	{
		return SQL .indexOf ( a.a("") ) >= 0;
	}
}
