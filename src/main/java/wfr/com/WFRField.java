/*
 * Describes one column of a table: its description, table and field names, default value text,
 * data type, and owning system. The constructor turns null names into empty strings. It trims the
 * default and sets hasDefaultValue only when the default is not blank. getDefaultValue turns the
 * stored default text into a runtime value through the database, a system constant, or the data
 * type.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.Date;
import java.sql.ResultSet;
import java.text.NumberFormat;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.PreparedSQL;
import wfr.util.Functions;
import wfr.util.Resources;

public class WFRField implements Cloneable, Comparable<WFRField>, Serializable {

	private static final long serialVersionUID = 4032888345124861766L;
	private WFRDataType type;
	private String table = "";
	private String field = "";
	private String description = "";
	private String defaultValue = "";
	/**
	 * Set only together with a non-blank default, and cleared by setDefaultValueAsNull.
	 */
	private boolean hasDefaultValue = false;
	private WFRSystem sys;
	
	public void setDefaultValueAsNull(){
		this.defaultValue = "";
		this.hasDefaultValue = false;
	}

	public WFRField(WFRSystem sys, String description, String table, String field, String defaultValue, WFRDataType type) {
		if (table != null) {
			this.table = table;
		}
		if (description != null) {
			this.description = description;
		}
		if (field != null) {
			this.field = field;
		}
		if (defaultValue != null && defaultValue.trim().length() > 0) {
			this.defaultValue = defaultValue.trim();
			this.hasDefaultValue = true;
		}
		this.type = type;
		this.sys = sys;
	}

	public boolean hasDefaultValue() {
		return hasDefaultValue;
	}

	public String getTable() {
		return table;
	}

	public String getField() {
		return field;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
	
	public void setDefaultValue(String defaultValue){
		// A null or blank argument leaves the current default unchanged. Unlike the constructor,
		// an accepted value is stored untrimmed.
		if (defaultValue != null && defaultValue.trim().length() > 0) {
			this.defaultValue = defaultValue;
			this.hasDefaultValue = true;
		}
	}

	public WFRDataType getDataType() {
		return type;
	}

	/**
	 * Resolve o valor default do campo. Um valor iniciado por @ é tratado como
	 * identificador de gerador; um valor com comando de consulta é preenchido
	 * com o resultado da pesquisa; um valor de constante é buscado no sistema;
	 * os demais são convertidos conforme o tipo do campo.
	 * @param servlet Servlet usado para variáveis dentro da consulta
	 * @param connect Conexão a ser usada para coletar valores da consulta
	 * @param request Request usado para coletar a constante do sistema
	 */
	public Object getDefaultValue(HTMLInterface servlet, String connect, HttpServletRequest request) throws Exception {
		// The connection is looked up before any branch is chosen, even when the default only
		// needs type conversion.
		DBConnection db = servlet.getData().connection(connect);
			Object resultado = defaultValue;
			if (defaultValue.length() > 0 && defaultValue.charAt(0) == '@') {
				// A leading '@' hands the text to getGenID along with this field and table.
				resultado = db.getGenID(defaultValue, field, table);
			} else if (defaultValue.toUpperCase().startsWith(a.a(""))
					&& defaultValue.toUpperCase().endsWith(a.a(""))) {
				ResultSet rs = null;
				try{
					// Drops the first 5 and last 2 characters. For a 20-character default this
					// keeps indexes 5 through 16. The first column of the first row becomes the
					// value. No row, or any error while running the query, gives null.
					String select = defaultValue.substring(5, defaultValue.length() - 2).trim();
					PreparedSQL sql = new PreparedSQL(select, servlet.getData(), request);
					rs = db.getResultSet(sql);
					if (rs.next()) {
						resultado = rs.getObject(1);
					} else {
						resultado = null;
					}
				}catch(Exception ex){
					resultado = null;
				}finally{
					DBConnection.close(rs);
				}						
			} else if ((defaultValue.toUpperCase().startsWith(a.a("")) || defaultValue.toUpperCase().startsWith(a.a(""))) 
					&& defaultValue.toUpperCase().endsWith(a.a(""))) {
				// The constant name starts one character after the first occurrence of the marker
				// and stops 2 characters before the end.
				String cons = defaultValue.substring(defaultValue.indexOf(a.a("")) + 1, defaultValue.length() - 2);
				resultado = sys.getSystemConstant(db, servlet, cons, request);
			} else if (type != null) {
                // With a type but an empty default, the empty string itself is returned. With no
                // type at all, the raw text is returned.
                if(defaultValue!=null && defaultValue.length()>0) {
                    if (type.isDouble()) {
                        // Numbers are parsed with the Resources.BRAZIL locale's number format.
                        resultado = NumberFormat.getNumberInstance(Resources.BRAZIL).parse(defaultValue);
                    } else if (type.isDate()) {
                        String mask = a.a("");
                        // The mask suffix is chosen by the full-timestamp flag first, then by text
                        // length over 18, 15 or 12. Shorter text keeps the base mask.
                        if (type.isFullTimestampFormat()) {
                            mask+=a.a("");
                        } else if (defaultValue.length() > 18) {
                            mask+=a.a("");
                        } else if (defaultValue.length() > 15) {
                            mask+=a.a("");
                        } else if (defaultValue.length() > 12) {
                            mask+=a.a("");
                        }
                        java.util.Date date = Functions.toDate(defaultValue, mask);
                        // The parsed date is returned as a java.sql.Date built from its
                        // milliseconds.
                        resultado = new Date(date.getTime());
                    } else {
                        resultado = type.getMaskedObject(defaultValue);
                    }
                }
			}
			return resultado;
	}

	public WFRField cloneObj() throws CloneNotSupportedException {
		WFRDataType typeTmp = null;
		if (type != null) {
			typeTmp = type.cloneObj();
		}
		// The copy passes through the constructor, so the default is trimmed again and
		// hasDefaultValue is recomputed. The system reference is shared, and only the data type is
		// cloned.
		return new WFRField(sys, description, table, field, defaultValue, typeTmp);
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String desc){
		this.description = desc;
	}

	public void setDataType(WFRDataType dataType) {
		this.type = dataType;
	}	

	@Override
	public int compareTo(WFRField o) {
		// Orders fields by description text using String natural order.
		return description.compareTo(o.getDescription());
	}

}
