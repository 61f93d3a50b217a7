/*
 * Holds a set of keyed conditions and the way they are joined: AND, OR, or AND that leaves out
 * null values. A link string is parsed by removing a join-type prefix, splitting the items and
 * typing each value by its suffix. parseValues then replaces String values with the result set
 * column they name, or with a form component's request value. toString writes the set back as
 * text, and equals and compareTo compare those texts.
 */
package wfr.sys;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.WFRConfig;

public class Criteria implements Comparable<Criteria>, Serializable
{
	/**
	 * A shared instance with no items and the AND join.
	 */
	public final static Criteria BLANK_CRITERIA = new Criteria();
	private static final long serialVersionUID = -6519269293656705280L;

	/**
	 * Maps each key to its value and a type number; iteration follows HashMap order, which also
	 * sets the order in toString.
	 */
	private HashMap<String, CriteriaItem> criteria = new HashMap<String, CriteriaItem>();

	private int joinType = JOIN_TYPE_AND;
	public final static int JOIN_TYPE_OR = 2;
	public final static int JOIN_TYPE_AND = 1;
	final static public Pattern COMPONENT_PATTERN = Pattern.compile(a.a(""));
	private boolean isempty = false;
	public final static int JOIN_TYPE_IGNORE_NULL = 3;

	/**
	 * For each key, finds the form's first component bound to that field. If the String value
	 * matches COMPONENT_PATTERN, the component's data type is written into it; otherwise the text
	 * becomes the field type's update value.
	 */
	public void updateFieldsType(WFRForm form) throws Exception
	{
		Iterator<String> it = getKeys();
		while (it.hasNext())
		{
			String key = it.next();
			String field = key;
			// Only the text after the last separator names the field; a key without a separator is
			// used whole.
			int q = key.lastIndexOf(a.a(""));
			if (q > -1)
			{
				field = key.substring(q + 1);
			}
			List<WFRComponent> k = form.getComponentsByField2(field);
			if (k.isEmpty() == false)
			{
				WFRComponent field2 = k.get(0);
				if (field2 != null && field2.getMetaDatas() != null && field2.getMetaDatas().length > 0)
				{
					WFRMetaData mt = field2.getMetaDatas()[0];
					if (mt != null)
					{
						String type = mt.getDataTypeAsString();
						if (type.length() > 0)
						{
							CriteriaItem cr = getItem(key);
							if (cr.value != null)
							{
								if (cr.value instanceof String)
								{
									Matcher matc = COMPONENT_PATTERN.matcher(cr.value.toString());
									if (matc.find())
									{
										cr.value = cr.value.toString().replace(a.a(""), a.a("") + type + a.a(""));
									}
									else
									{
										if (mt.getDataField()!=null && mt.getDataField().getDataType() != null)
										{
											cr.value = mt.getDataField().getDataType().getUpdateObjectValue(cr.value.toString());
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private boolean isTimestamp(Object value)
	{
		return value instanceof Timestamp;
	}

	public Criteria(String criteria, ResultSet rs, WFRData dt, HttpServletRequest req) throws Exception
	{
		// old is true, so a matched component always takes its request parameter, even when the
		// request lacks it.
		this(criteria, rs, dt, req, true);
	}

	private boolean isDate(Object value)
	{
		return value instanceof Date || value instanceof java.sql.Date;
	}

	/**
	 * Reads each key field from the current row and stores it under the real field name with type
	 * 1.
	 */
	public Criteria(List<WFRMetaData> keys, ResultSet rs) throws Exception
	{
		Iterator<WFRMetaData> it = keys.iterator();
		while (it.hasNext())
		{
			WFRMetaData key = it.next();
			Object obj = rs.getObject(key.getField());
			criteria.put(key.getRealField(), new CriteriaItem(obj, 1));
		}
	}

	public Criteria(String criteria, ResultSet rs) throws Exception
	{
		parseLink(criteria);
		parseValues(rs);
	}

	public void addItem(String key, Object value, int type)
	{
		criteria.put(key, new CriteriaItem(value, type));
	}

	public boolean hasValue(Object val) throws Exception
	{
		if (val == null)
			return false;
		else
		{
			Iterator<String> it = criteria.keySet().iterator();
			while (it.hasNext())
			{
				String key = it.next();
				CriteriaItem item = getItem(key);
				if (item.value != null)
				{
					// Uses equals, so a Long 1 does not match an Integer 1.
					if (item.value.equals(val))
						return true;
				}
			}
			return false;
		}
	}

	/**
	 * Each String value is read as a column name of rs. A null value in an auto-increment column
	 * becomes an AutoincValue to be read later, and text that is not a column stays as it was.
	 */
	public void parseValues(ResultSet rs) throws Exception
	{
		Iterator<String> it = criteria.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();
			CriteriaItem item = getItem(key);
			if (item.value != null && item.value instanceof String)
			{
				String valeur = item.value.toString();
				try
				{
					item.value = rs.getObject(valeur);
					if (item.value == null)
					{
						if (rs.getMetaData().isAutoIncrement(rs.findColumn(valeur)))
							item.value = new AutoincValue(valeur, rs);
					}
				} catch (Exception ex)
				{
					item.value = valeur;
				}
			}
		}
	}

	/**
	 * Keys whose value is not null; the ignore-null join iterates and counts only these.
	 */
	private List<String> getKeyList()
	{
		List<String> keys_list = new ArrayList<String>();
		Iterator<?> it = criteria.keySet().iterator();
		while (it.hasNext())
		{
			Object key = it.next();
			CriteriaItem r = criteria.get(key);
			if (r.isNull() == false)
			{
				keys_list.add(key.toString());
			}
		}

		return keys_list;
	}

	/**
	 * A value matching COMPONENT_PATTERN is resolved through the form named by a request
	 * parameter. When old is true or the request carries the component's parameter, that parameter
	 * is used; otherwise a reference is built from the component name and the form GUID. Empty
	 * text becomes null, and unlike parseValues(rs), any failure sets the value to null.
	 */
	public void parseValues(ResultSet rs, WFRData dt, HttpServletRequest req, boolean old) throws Exception
	{
		Iterator<String> it = criteria.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();
			CriteriaItem item = getItem(key);
			if (item.value != null && item.value instanceof String)
			{
				try
				{
					String valeur = item.value.toString();
					Matcher mc = Criteria.COMPONENT_PATTERN.matcher(valeur);
					// With dt or req null, even a matching value falls through to the column
					// lookup.
					if (mc.find() && dt != null && req != null)
					{
						String cp = mc.group(1);
						WFRForm s = dt.getSystem().getForm(req.getParameter(a.a("")), dt.connection());
						if (s != null)
						{
							WFRComponent p = s.getComponentByName(cp);
							if (p != null)
							{
								if (old || req.getParameterMap().containsKey(a.a("") + p.getCode()))
								{
									item.value = req.getParameter(a.a("") + p.getCode());
								}
								else
								{
									item.value = a.a("") + p.getName() + a.a("") + s.getGuid() + a.a("");
								}
								if (item.value != null && item.value.toString().length() == 0)
								{
									item.value = null;
								}
							}
						}
					}
					else
					{
						item.value = rs.getObject(valeur);
					}
					// If the text is not a column of rs, findColumn throws and the catch leaves
					// the value null.
					if (item.value == null)
					{
						if (rs.getMetaData().isAutoIncrement(rs.findColumn(valeur)))
							item.value = new AutoincValue(valeur, rs);
					}
				} catch (Exception ex)
				{
					item.value = null;
				}
			}
		}
	}

	public Iterator<String> getKeys()
	{
		if (joinType == JOIN_TYPE_IGNORE_NULL)
		{
			List<String> keys_list = getKeyList();
			return keys_list.iterator();
		}
		else
			return criteria.keySet().iterator();
	}

	public int size()
	{
		if (joinType == JOIN_TYPE_IGNORE_NULL)
			return getKeyList().size();
		else
			return criteria.size();
	}

	public void parseValues(ResultSet rs, WFRData dt, HttpServletRequest req) throws Exception
	{
		parseValues(rs, dt, req, true);
	}

	private String extractJoinType(String link)
	{
		// The three prefixes are removed by their lengths, 4, 5 and 13 characters. With no prefix
		// the text is returned whole and joinType keeps its current value.
		if (link.startsWith(a.a(""), 0))
		{
			joinType = JOIN_TYPE_OR;
			return link.substring(4);
		}
		else if (link.startsWith(a.a(""), 0))
		{
			joinType = JOIN_TYPE_AND;
			return link.substring(5);
		}
		else if (link.startsWith(a.a(""), 0))
		{
			joinType = JOIN_TYPE_IGNORE_NULL;
			return link.substring(13);
		}
		return link;
	}

	public String toString()
	{
		Iterator<String> keys = getKeys();
		StringBuffer sb = new StringBuffer();
		// AND is the default, so only the other join types get a leading flag.
		if (joinType != JOIN_TYPE_AND)
		{
			sb.insert(0, getJoinTypeFlag() + a.a(""));
		}
		while (keys.hasNext())
		{
			String key = keys.next();
			sb.append(key + "" + criteria.get(key));
			if (keys.hasNext())
				sb.append(';');
		}
		return sb.toString();
	}

	private void parseLink(String criteria) throws Exception
	{
		criteria = extractJoinType(criteria);
		// Semicolons and newlines both end an item.
		criteria = criteria.replace(';', '\n');
		List<String> args = Functions.stringToList(criteria, "\n");
		for (int i = 0; i < args.size(); i++)
		{
			String arg = args.get(i);
			String key = "";
			String value = "";
			int pos = arg.indexOf("");
			if (pos != -1)
			{
				key = arg.substring(0, pos);
				value = arg.substring(pos + 1);
			}
			else
			{

				key = arg;
			}
			if (key.length() > 0)
			{
				// Unless the configuration flag is true, the key keeps only the pattern's matches,
				// joined in order.
				if (!Functions.stringToBoolean(WFRConfig.config().get(a.a(""), a.a(""))))
				{
					Pattern pax = Pattern.compile(a.a(""));
					Matcher mx = pax.matcher(key);
					String ch = "";
					while (mx.find())
					{
						ch += mx.group(0);
					}
					key = ch;
				}
				// Empty text gives null and the first marker gives an empty string. The other
				// suffixes give Long, Double, Boolean, java.sql.Date or Timestamp once the marker
				// is removed; any other text stays a String.
				Object real_value = value;
				if (value.equals(""))
					real_value = null;
				else if (value.startsWith(a.a("")))
				{
					real_value = "";
				}
				else if (value.endsWith(a.a("")))
				{
					value = value.replaceAll(a.a(""), "");
					real_value = Long.valueOf(value);
				}
				else if (value.endsWith(a.a("")))
				{
					value = value.replaceAll(a.a(""), "");
					Resources res = Resources.getThreadResources();
					String thousand = String.valueOf(res.getDecimalSymbols().getGroupingSeparator());
					String decimal = String.valueOf(res.getDecimalSymbols().getDecimalSeparator());
					// The thread locale's grouping separator is removed and its decimal separator
					// is replaced before Double.valueOf parses the value.
					value = value.replaceAll(a.a("") + thousand, "").replaceAll(a.a("") + decimal, a.a(""));
					real_value = Double.valueOf(value);
				}
				else if (value.endsWith(a.a("")))
				{
					value = value.replaceAll(a.a(""), "");
					real_value = Boolean.valueOf(value);
				}
				else if (value.endsWith(a.a("")))
				{
					value = value.replaceAll(a.a(""), "");
					real_value = new java.sql.Date(Functions.toDate(value, Resources.getThreadResources()).getTime());
				}
				else if (value.endsWith(a.a("")))
				{
					value = value.replaceAll(a.a(""), "");
					real_value = new Timestamp(Functions.toDate(value, Resources.getThreadResources()).getTime());
				}

				// Items parsed from a link get type 5; addItem(key, val) uses 15.
				this.criteria.put(key, new CriteriaItem(real_value, 5));
			}
		}
	}

	public boolean isEmptyData()
	{
		return isempty;
	}

	public void setEmptyData(boolean empty)
	{
		isempty = empty;
	}

	public String getJoinTypeFlag()
	{
		switch (joinType)
		{
		case JOIN_TYPE_AND:
			return a.a("");
		case JOIN_TYPE_OR:
			return a.a("");
		case JOIN_TYPE_IGNORE_NULL:
			return a.a("");
		}
		return a.a("");
	}

	public void addItem(String key, Object val)
	{
		CriteriaItem itm = new CriteriaItem(val, 15);
		criteria.put(key, itm);
	}

	public String getJoinType()
	{
		switch (joinType)
		{
		case JOIN_TYPE_AND:
			return "AND";
		case JOIN_TYPE_OR:
			return a.a("");
		// The ignore-null join still maps to AND in SQL; only OR differs.
		case JOIN_TYPE_IGNORE_NULL:
			return "AND";
		}
		return "AND";
	}

	public Criteria()
	{
	}

	public Criteria(String criteria, ResultSet rs, WFRData dt, HttpServletRequest req, boolean old) throws Exception
	{
		parseLink(criteria);
		parseValues(rs, dt, req, old);
	}

	public boolean equals(Criteria obj)
	{
		// Equal means equal text, so both the join flag and the map order take part.
		return toString().equals(obj.toString());
	}

	public int compareTo(Criteria o)
	{
		return toString().compareTo(o.toString());
	}

	public CriteriaItem getItem(String key)
	{
		return criteria.get(key);
	}

	public Criteria(String criteria) throws Exception
	{
		parseLink(criteria);
	}

	/**
	 * Keeps a result set and a column so the value is read when getObject is called, not when the
	 * item is parsed.
	 */
	public class AutoincValue
	{
		private ResultSet rs;
		private String field;

		public Object getObject() throws SQLException
		{
			return rs.getObject(field);
		}

		public AutoincValue(String field, ResultSet rs)
		{
			super();
			this.field = field;
			this.rs = rs;
		}

		public String toString()
		{
			return a.a("") + field + "" + rs;
		}
	}

	/**
	 * A value with a type number. toString writes null as empty text and appends a marker to Long,
	 * Double, Boolean, Timestamp and date values.
	 */
	public class CriteriaItem
	{
		public Object value;
		public int type;

		public CriteriaItem(Object value, int type)
		{
			super();
			this.value = value;
			this.type = type;
		}

		public boolean isNull()
		{
			return value == null;
		}

		public String toString()
		{
			if (value == null)
				return "";
			else if (Functions.isLong(value))
			{
				return value.toString() + a.a("");
			}
			else if (Functions.isDouble(value))
			{
				return value.toString() + a.a("");
			}
			else if (Functions.isBoolean(value))
			{
				return value.toString() + a.a("");
			}
			else if (isTimestamp(value))
			{
				SimpleDateFormat df = new SimpleDateFormat(a.a(""));
				return df.format(value) + a.a("");
			}
			else if (isDate(value))
			{
				SimpleDateFormat df = new SimpleDateFormat(a.a(""));
				return df.format(value) + a.a("");
			}
			else
				return value.toString();
		}
	}
}
