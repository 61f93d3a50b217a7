package wfr.sys;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRField;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.WFRResultSet;
import wfr.rules.Variant;
import wfr.rules.WFRRuleClient;
import wfr.util.Functions;

/**
 * The field values of one form record: posted or read from the row, run through the form's triggers
 * and rules, bound as statement parameters and written back to the row.
 */
public class WFRFormData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * One field: autoinc when the row holds an autoincrement marker, changed when it goes into the SQL,
	 * update when updateResultSet writes it back to the row.
	 */
	public static class FormFieldItem implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public String field;
		public Object value;
		public WFRComponent component;
		public boolean autoinc;
		public boolean changed;
		public boolean update;

		public FormFieldItem(String field, Object value, WFRComponent component, boolean changed, boolean update)
		{
			this.field = field;
			this.value = value;
			this.component = component;
			this.autoinc = value instanceof Criteria.AutoincValue;
			this.changed = changed;
			this.update = update;
		}
	}

	private List<FormFieldItem> items = new ArrayList<FormFieldItem>();
	private WFRResultSet rs;
	private transient HttpServletRequest request;
	private WFRForm form;
	private WFRData data;
	private transient PrintWriter out;
	private boolean developmentMode;
	private boolean cached;
	private String sql;

	public WFRFormData()
	{
	}

	public WFRFormData(WFRResultSet rs, HttpServletRequest request, WFRForm form, WFRData data, PrintWriter out)
	{
		this.rs = rs;
		this.request = request;
		this.form = form;
		this.data = data;
		this.out = out;
	}

	public void add(String field, Object value, WFRComponent component)
	{
		add(field, value, component, true);
	}

	public void add(String field, Object value, WFRComponent component, boolean update)
	{
		items.add(new FormFieldItem(field, value, component, true, update));
	}

	/**
	 * Adds the columns of the current row: changed puts them in the SQL, update lets updateResultSet write them back.
	 */
	public void fill(WFRResultSet rs, boolean changed, boolean update) throws Exception
	{
		if (rs == null || (data != null && !data.hasData(rs)))
			return;
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++)
		{
			String field = md.getColumnName(i);
			if (!contains(field))
			{
				List<WFRComponent> components = form != null ? form.getComponentsByField2(field) : null;
				WFRComponent component = components != null && components.size() > 0 ? components.get(0) : null;
				items.add(new FormFieldItem(field, rs.getObject(i), component, changed, update));
			}
		}
	}

	public void fill(WFRResultSet rs) throws Exception
	{
		fill(rs, false, false);
	}

	private FormFieldItem getItem(String field)
	{
		for (FormFieldItem item : items)
		{
			if (item.field.equalsIgnoreCase(field))
				return item;
		}
		return null;
	}

	public boolean contains(String field)
	{
		return getItem(field) != null;
	}

	public Object getValue(String field)
	{
		FormFieldItem item = getItem(field);
		return item != null ? item.value : null;
	}

	public void changeValue(String field, Object value)
	{
		changeValue(field, value, false);
	}

	/**
	 * Sets a field's value; with changeOnly the field keeps its changed state.
	 */
	public void changeValue(String field, Object value, boolean changeOnly)
	{
		FormFieldItem item = getItem(field);
		if (item != null)
		{
			item.value = value;
			if (!changeOnly)
				item.changed = true;
		}
	}

	public List<FormFieldItem> getItems()
	{
		return items;
	}

	public FormFieldItem getAutoincField()
	{
		for (FormFieldItem item : items)
		{
			if (item.autoinc)
				return item;
		}
		return null;
	}

	/**
	 * The values bound to the SQL, in the order of its parameters.
	 */
	public List<Object> getValues()
	{
		List<Object> values = new ArrayList<Object>();
		for (FormFieldItem item : items)
		{
			if (!item.autoinc && item.changed)
				values.add(item.value);
		}
		return values;
	}

	public void setParams(PreparedStatement ps, StringBuffer log) throws Exception
	{
		Functions.setParams(ps, getValues(), log);
	}

	public void updateResultSet() throws Exception
	{
		if (rs == null)
			return;
		for (FormFieldItem item : items)
		{
			if (item.update && item.changed && !item.autoinc)
			{
				WFRField dataField = item.component != null ? item.component.getDataField(item.field) : null;
				if (dataField != null)
					dataField.getDataType().updateObjectResultSet(item.field, item.value, rs);
				else
					rs.updateObject(item.field, Data.getObject(item.value));
			}
		}
	}

	public boolean executeTrigger(String trigger) throws Exception
	{
		return executeTrigger(trigger, cached);
	}

	/**
	 * Runs the table's procedure for the trigger (table name + trigger), unless the record is cached.
	 */
	public boolean executeTrigger(String trigger, boolean cached) throws Exception
	{
		if (cached || form == null)
			return true;
		return data.execTriggerBefore(form, this, form.getTable() + trigger, true);
	}

	public Variant executeRule(String event) throws Exception
	{
		return executeRule(event, cached);
	}

	/**
	 * Runs the server rules of the form's event on this data, unless the record is cached; gives the last result.
	 */
	public Variant executeRule(String event, boolean cached) throws Exception
	{
		Variant result = null;
		List<WFRAction> actions;
		if (cached || form == null || (actions = form.getActions(event)) == null)
			return result;
		WFRSystem sys = data.getSystem();
		for (WFRAction action : actions)
		{
			if (action.isServerRule())
			{
				WFRRuleClient client = new WFRRuleClient(sys, data, out, request);
				result = sys.getRuleManager().getRuleClass(action.getParam(a.a("")), client, data.connection(), this, developmentMode).execute();
			}
		}
		return result;
	}

	public String getInsertSQL() throws Exception
	{
		return data.getInsertSQL(form, rs, this);
	}

	public void setSQL(String sql)
	{
		this.sql = sql;
	}

	public String getSQL()
	{
		return sql;
	}

	public WFRForm getForm()
	{
		return form;
	}

	public WFRResultSet getResultSet()
	{
		return rs;
	}

	public void setPrintWriter(PrintWriter out)
	{
		this.out = out;
	}

	public void setDevelopmentMode(boolean developmentMode)
	{
		this.developmentMode = developmentMode;
	}

	public void setCached(boolean cached)
	{
		this.cached = cached;
	}
}
