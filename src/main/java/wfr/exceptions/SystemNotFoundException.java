package wfr.exceptions;

/**
 * Thrown when a system code is missing or names no loaded system.
 */
public class SystemNotFoundException extends WebrunException
{
	private static final long serialVersionUID = 322098609834037094L;

	public SystemNotFoundException(ExceptionMessage lblMessage)
	{
		super(lblMessage);
	}

	public SystemNotFoundException(ExceptionMessage lblmsg, Object... parameters)
	{
		super(lblmsg, parameters);
	}
}
