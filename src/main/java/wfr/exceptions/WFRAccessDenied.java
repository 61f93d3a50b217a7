package wfr.exceptions;

/**
 * Thrown when the user may not access the system or the page.
 */
public class WFRAccessDenied extends WebrunException
{
	private static final long serialVersionUID = 3253698870668665910L;

	public WFRAccessDenied(ExceptionMessage lblMessage)
	{
		super(lblMessage);
	}
}
