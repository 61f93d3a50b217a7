/*
 * A general-purpose WebrunException that only forwards its constructors to the base class.
 * Overload choice matters: ExceptionMessage values given as parameters select the
 * ExceptionMessage... forms, which mark them for localization. Other values select the Object...
 * forms, which substitute them as given.
 */
package wfr.exceptions;

public class WFRException extends WebrunException
{
	private static final long serialVersionUID = 633493873649024409L;

	public WFRException(Throwable cause, ExceptionMessage lblmsg, ExceptionMessage... parameters)
	{
		super(cause, lblmsg, parameters);
	}

	public WFRException(ExceptionMessage lblMessage)
	{
		super(lblMessage);
	}

	public WFRException(Throwable cause, ExceptionMessage lblmsg, Object... parameters)
	{
		super(cause, lblmsg, parameters);
	}

	public WFRException(Throwable cause)
	{
		super(cause);
	}

	public WFRException(ExceptionMessage lblmsg, Object... parameters)
	{
		super(lblmsg, parameters);
	}

	public WFRException(ExceptionMessage lblmsg, ExceptionMessage... parameters)
	{
		super(lblmsg, parameters);
	}

	public WFRException(Throwable cause, ExceptionMessage lblmsg)
	{
		super(cause, lblmsg);
	}

}
