package wfr.exceptions;

/**
 * Thrown when a source file fails to compile; the parameter is the source.
 */
public class WFRCompileException extends WebrunException
{
	private static final long serialVersionUID = -4311706481871256869L;

	public WFRCompileException(Throwable cause, ExceptionMessage lblmsg, String source)
	{
		super(cause, lblmsg, new Object[] { source });
	}
}
