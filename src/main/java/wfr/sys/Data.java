/*
 * Pairs a value with an integer type; getObject unwraps a Data to its value and returns any other
 * object unchanged, and toString gives null for a null value.
 */
package wfr.sys;

public class Data
{
	private Object value;
	private int type;

	public Data(Object value, int type)
	{
		super();
		this.value = value;
		this.type = type;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public static final Object getObject(Object obj)
	{
		if (obj instanceof Data)
			return ((Data) obj).value;
		return obj;
	}

	public String toString()
	{
		if (value != null)
			return value.toString();
		return null;
	}

	public int getType()
	{
		return type;
	}
}
