package wfr.com;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.Criteria;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.Functions;

/**
 * A component of a form (field, grid, detail panel, button, the system component...):
 * its place, its properties (keyed by ComponentProperty), its event actions and, when it
 * shows fields of the form's query, the metadata and dictionary fields of those fields.
 */
public class WFRComponent implements ComponentInterface, Serializable {

	private static final long serialVersionUID = -8236101487519404384L;

	protected int code;
	protected String name = "";
	protected char type = ' ';
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected int tab;
	protected boolean enabled = true;
	protected boolean visible = true;
	protected boolean readOnly;
	protected boolean required;
	protected boolean dependence;
	protected int sqlType;
	protected WFRAppearance.WFRFont font;
	protected WFRForm form;
	protected WebrunProperties properties = new WebrunProperties();
	protected Map<String, List<WFRAction>> actions = new TreeMap<String, List<WFRAction>>(String.CASE_INSENSITIVE_ORDER);
	protected WFRMetaData[] metaDatas;
	protected String[] tables;
	protected WFRField[] dataFields;

	protected WFRComponent(WFRForm form) {
		this.form = form;
	}

	/** A hidden component for a key field of the form's query that no component shows. */
	public WFRComponent(String field, WFRForm form) {
		this.form = form;
		this.type = 'Z';
		this.name = field;
		this.code = Math.abs((form.getGuid() + field).hashCode());
		setProperty(ComponentProperty.CAMPO, field);
	}

	/** Takes code, name, type, position, size, font and enabled state from the component's definition. */
	protected void define(WebrunProperties source) {
		code = source.getInt(a.a(""));
		name = source.getString(a.a(""), true);
		String kind = source.getString(a.a(""), true);
		type = kind.length() > 0 ? kind.charAt(0) : ' ';
		x = source.getInt(a.a(""));
		y = source.getInt(a.a(""));
		width = source.getInt(a.a(""));
		height = source.getInt(a.a(""));
		String fontText = source.getString(a.a(""), true);
		font = fontText.length() > 0 ? WFRAppearance.getFont(fontText) : null;
		enabled = !source.containsKey(a.a("")) || source.getBoolean(a.a(""));
	}

	protected void addAction(WFRAction action) {
		List<WFRAction> list = actions.get(action.getMoment());
		if (list == null) {
			list = new ArrayList<WFRAction>();
			actions.put(action.getMoment(), list);
		}
		list.add(action);
	}

	public int getCode() {
		return code;
	}

	public String getCodeStr() {
		return String.valueOf(code);
	}

	public String getName() {
		return name;
	}

	public char getType() {
		return type;
	}

	public WFRForm getForm() {
		return form;
	}

	public void defineParentForm(WFRForm form) {
		this.form = form;
	}

	public String getDescription() {
		return Functions.translate(getProperty(ComponentProperty.DESCRICAO), form, form.getSystem().getApplicationResources());
	}

	public String getProperty(ComponentProperty property) {
		return properties.getString(property.getDescription(), true);
	}

	public String getProperty(ComponentProperty property, String anotherValue) {
		String value = getProperty(property);
		return value.length() > 0 ? value : anotherValue;
	}

	public void setProperty(ComponentProperty property, String value) {
		properties.put(property.getDescription(), value);
	}

	public boolean getPropertyAsBool(ComponentProperty property) {
		return getPropertyAsBool(property, false);
	}

	/** The property as a boolean; an empty property gives the default. */
	public boolean getPropertyAsBool(ComponentProperty property, boolean defaultValue) {
		String value = getProperty(property).trim();
		return value.length() > 0 ? Functions.stringToBoolean(value) : defaultValue;
	}

	/** The property as a number; an empty or non-numeric property gives 0. */
	public int getPropertyAsInt(ComponentProperty property) {
		try {
			return Integer.parseInt(getProperty(property).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public WebrunProperties getComponentProperties() {
		return properties;
	}

	public List<WFRAction> getActions(String event) {
		return actions.get(event);
	}

	public Map<String, List<WFRAction>> getAllActions() {
		return actions;
	}

	/** The field (or the fields, joined) of the form's query that the component shows. */
	public String getField() {
		return getProperty(ComponentProperty.CAMPO);
	}

	public String[] getFields() {
		return Functions.stringToList(getField(), a.a("")).toArray(new String[0]);
	}

	public boolean isMultipleField() {
		return getFields().length > 1;
	}

	public boolean isDBAware() {
		return getField().trim().length() > 0;
	}

	/** The parameters of the component's own query. */
	public List<String> getParameters() {
		String sql = getProperty(ComponentProperty.SQL);
		if (sql.trim().length() == 0) {
			return Collections.emptyList();
		}
		return WFRData.getParams(sql);
	}

	/** Whether the component writes the field: it shows it, or one of its actions changes its value. */
	public boolean canChange(String field) {
		if (isDBAware() && !readOnly) {
			for (String f : getFields()) {
				if (f.equalsIgnoreCase(field)) {
					return true;
				}
			}
		}
		for (List<WFRAction> list : actions.values()) {
			for (WFRAction action : list) {
				if (action.getType() == ActionType.CHANGE_VALUE) {
					for (String f : action.getDependentFields()) {
						if (f.equalsIgnoreCase(field)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/** Whether the component's parameters refer to components that show fields of the form's record. */
	public boolean hasDBAwareParamsDependence() {
		Matcher m = Criteria.COMPONENT_PATTERN.matcher(getProperty(ComponentProperty.PARAMETROS));
		while (m.find()) {
			WFRComponent component = form.getComponentByName(m.group(1));
			if (component != null && component.isDBAware()) {
				return true;
			}
		}
		for (String parameter : getParameters()) {
			for (WFRComponent component : form.getComponentsByField(parameter)) {
				if (component != this && component.isDBAware()) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the component (grid, detail panel) shows another form. */
	public boolean hasFormReference() {
		return getProperty(ComponentProperty.CODIGO_FORM).trim().length() > 0;
	}

	/** Reads the SQL type of the column that the component's own query lists. */
	public void createSQLMetaData(DBConnection db) throws Exception {
		String sql = getProperty(ComponentProperty.SQL).trim();
		String listField = getProperty(ComponentProperty.CAMPO_LISTA).trim();
		if (sql.length() > 0 && listField.length() > 0) {
			ResultSet rs = null;
			try {
				rs = db.getResultSet4Metadata(sql);
				sqlType = rs.getMetaData().getColumnType(rs.findColumn(listField));
			} finally {
				DBConnection.close(rs);
			}
		}
	}

	public int getSQLTypeProperty() {
		return sqlType;
	}

	public WFRMetaData[] getMetaDatas() {
		return metaDatas;
	}

	public void setMetaDatas(WFRMetaData[] metaDatas) {
		this.metaDatas = metaDatas;
	}

	public String[] getTables() {
		return tables;
	}

	public void setTables(String[] tables) {
		this.tables = tables;
	}

	public WFRField[] getDataFields() {
		return dataFields;
	}

	public void setDataFields(WFRField[] dataFields) {
		this.dataFields = dataFields;
	}

	public WFRField getDataField() {
		return dataFields != null && dataFields.length > 0 ? dataFields[0] : null;
	}

	public WFRField getDataField(String field) {
		String[] fields = getFields();
		for (int i = 0; dataFields != null && i < fields.length && i < dataFields.length; i++) {
			if (fields[i].equalsIgnoreCase(field)) {
				return dataFields[i];
			}
		}
		return null;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getTab() {
		return tab;
	}

	public void setTab(int tab) {
		this.tab = tab;
	}

	public WFRAppearance.WFRFont getFont() {
		return font;
	}

	public String getColor() {
		return WFRAppearance.getColor(getProperty(ComponentProperty.COR));
	}

	public boolean getHidden() {
		return type == 'Z';
	}

	public boolean isVisible() {
		return visible && getPropertyAsBool(ComponentProperty.VISIVEL, true);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean getDependence() {
		return dependence;
	}

	public void setDependence(boolean dependence) {
		this.dependence = dependence;
	}

	public boolean isCrypt() {
		return getPropertyAsBool(ComponentProperty.CRIPTOGRAFADO);
	}

	/** An encrypted field holds a password: its value is never shown. */
	public boolean isPassword() {
		return isCrypt();
	}

	public boolean onlyManager() {
		return getPropertyAsBool(ComponentProperty.SOMENTE_ADMINISTRADOR);
	}

	public boolean onlyRootManager() {
		return getPropertyAsBool(ComponentProperty.SOMENTE_SUPER_ADMINISTRADOR);
	}
}
