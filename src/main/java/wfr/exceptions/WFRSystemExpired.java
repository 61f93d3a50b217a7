package wfr.exceptions;

/**
 * Thrown when the system's registration or serial number is expired or invalid;
 * the parameter is the name of the registered entity.
 */
public class WFRSystemExpired extends WebrunException
{
	private static final long serialVersionUID = 524060001296311336L;

	public WFRSystemExpired(ExceptionMessage lblmsg, String entityName)
	{
		super(lblmsg, new Object[] { entityName });
	}
}
