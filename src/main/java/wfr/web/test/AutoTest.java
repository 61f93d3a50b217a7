package wfr.web.test;

import java.io.Serializable;

import wfr.util.Functions;

public class AutoTest implements Serializable
{
	private String key;
	private String value;
	private boolean error;
	private String observation;
	private static final long serialVersionUID = 7807509564978422268L;
	/**
	 * @return Returns the error.
	 */
	public boolean isError()
	{
    return this.error;
	}
	/**
	 * @param key
	 * @param observation
	 */
	public AutoTest( String key, String observation )
	{
		this( key );
		this.observation = observation;
	}
	/**
	 * @param key
	 */
	public AutoTest( String key )
	{
		super();
		this.key = key;
	}
	/**
	 * @param newValue The value to set.
	 */
	public void setValue( String newValue )
	{
    this.value = newValue;
	}
	/**
	 * @return Returns the value.
	 */
	public String getValue()
	{
    return this.value;
	}
	/**
	 * @return Returns the key.
	 */
	public String getKey()
	{
    return this.key;
	}
	/**
	 * @param newError The error to set.
	 */
	public void setError( boolean newError )
	{
    this.error = newError;
	}
	public String getObs() {
		return Functions.stringToJs(this.observation);
	}
	public void setObs(String newObservation) {
		this.observation = newObservation;
	}
	@Override
	public boolean equals(Object o) {
		if ( null != o && o instanceof AutoTest )
		{
			AutoTest test = ( AutoTest )o;
			if ( null == this.key )
				return null == test.getKey();
			
			if ( null == test.getKey() )
				return false;
			
			return this.key.hashCode() == test.getKey().hashCode();
		}
		return false;
	}
}
