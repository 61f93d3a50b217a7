package wfr.com;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wfr.sys.WFRData;

/**
 * A column of a form's query: its name in the result (field), the column expression it comes
 * from in the query (real field), its table, description, grid width and data dictionary field.
 */
public class WFRMetaData implements Serializable {

	private static final long serialVersionUID = 6164208837915402374L;

	private String field;

	private String realField;

	private String table;

	private String description;

	private String dataSource;

	private String gridField;

	private int gridWidth;

	private WFRField dataField;

	public WFRMetaData(String field, String description, int displaySize, String sql, ResultSet rs, String dataSource) throws Exception {
		this.field = field;
		this.description = description;
		this.gridWidth = displaySize;
		this.dataSource = dataSource == null ? "" : dataSource;
		this.realField = findRealField(sql == null ? "" : sql, field);
		this.table = WFRData.getTable(rs, field);
		if (table == null || table.length() == 0) {
			table = findTable(sql == null ? "" : sql, realField);
		}
	}

	/** The select-list expression a result column comes from: "expr AS field", "expr field" or "t.field". */
	private static String findRealField(String sql, String field) {
		String name = Pattern.quote(field);
		Matcher m = Pattern.compile("(?<![\\w.])(?!SELECT\\b|DISTINCT\\b)([\\w.]+)\\s+(?:AS\\s+)?" + name + "\\s*(?:,|\\bFROM\\b)",
				Pattern.CASE_INSENSITIVE).matcher(sql);
		if (m.find()) {
			return m.group(1);
		}
		m = Pattern.compile("(?<![\\w.])(\\w+\\." + name + ")\\s*(?:,|\\bFROM\\b)", Pattern.CASE_INSENSITIVE).matcher(sql);
		return m.find() ? m.group(1) : field;
	}

	/** The table of a column expression: the table its qualifier names or aliases, else the query's main table. */
	private static String findTable(String sql, String realField) {
		int dot = realField.lastIndexOf('.');
		if (dot <= 0) {
			return WFRData.getMainTable(sql);
		}
		String qualifier = realField.substring(0, dot);
		Matcher m = Pattern.compile("(?:\\bFROM|\\bJOIN|,)\\s*([\\w.]+)\\s+(?:AS\\s+)?" + Pattern.quote(qualifier) + "\\b",
				Pattern.CASE_INSENSITIVE).matcher(sql);
		return m.find() ? m.group(1) : qualifier;
	}

	public String getField() {
		return field;
	}

	public String getRealField() {
		return realField;
	}

	public String getTable() {
		return table;
	}

	/** The table key of the data dictionary, built as WFRForm builds it. */
	public String getConnectionKeyAndTable() {
		if ((dataSource.length() > 0) && (!dataSource.equalsIgnoreCase(""))) {
			return dataSource + "" + table;
		}
		return table;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGridField(String gridField) {
		this.gridField = gridField;
	}

	/** Whether the column is listed; a user's own choice of grid columns is kept on the grid elements (WFRSkin). */
	public boolean getGridShow() {
		return true;
	}

	public int getGridWidth() {
		return gridWidth;
	}

	public WFRField getDataField() {
		return dataField;
	}

	/** Takes the field of the data dictionary (or a new one) with the column's SQL type. */
	public void setDataType(WFRSystem sys, ResultSet rs) throws Exception {
		int column = rs.findColumn(field);
		WFRField dictionary = sys.getField(rs.getMetaData().getSchemaName(column), getConnectionKeyAndTable(), field);
		if (dictionary != null) {
			dataField = dictionary.cloneObj();
		} else {
			dataField = new WFRField(sys, description, table, field, "", null);
		}
		if (dataField.getDataType() == null) {
			dataField.setDataType(new WFRDataType(WFRData.getIntDataType(rs, field), sys));
		}
		dataField.getDataType().setSQLType(column, rs, sys);
	}

	public String getDataTypeAsString() {
		if (dataField == null || dataField.getDataType() == null) {
			return "";
		}
		return dataField.getDataType().getTypeName();
	}

	public boolean isNumeric() {
		return dataField != null && dataField.getDataType() != null && dataField.getDataType().isNumeric();
	}

	@Override
	public String toString() {
		return field;
	}
}
