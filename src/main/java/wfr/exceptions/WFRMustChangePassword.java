package wfr.exceptions;

/**
 * Thrown when the user must change the password before going on.
 */
public class WFRMustChangePassword extends WebrunException
{
	private static final long serialVersionUID = -3628299026693521242L;

	public WFRMustChangePassword(ExceptionMessage lblMessage)
	{
		super(lblMessage);
	}
}
