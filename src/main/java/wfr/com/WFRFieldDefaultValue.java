/*
 * Serializable holder pairing a field name with an arbitrary default value object. Both start as
 * null until the setters are called.
 */
package wfr.com;

import java.io.Serializable;

public class WFRFieldDefaultValue implements Serializable{
	
	private String fieldName;
	private Object fieldValue;
	
	private static final long serialVersionUID = -7307930508243479967L;
	
	public void setFieldValue(Object defaultValue){
		this.fieldValue = defaultValue;
	}
	
	public String getFieldName() {
		return fieldName;
	}

	public Object getFieldValue() {
		return fieldValue;
	}
	
	public void setFieldName(String fieldName){
		this.fieldName = fieldName;
	}

}
