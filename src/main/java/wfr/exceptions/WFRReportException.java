package wfr.exceptions;

/**
 * An error raised while producing a report.
 */
public class WFRReportException extends WebrunException
{
	private static final long serialVersionUID = -3185791211668593542L;

	public WFRReportException(Throwable cause, ExceptionMessage lblmsg, Object... parameters)
	{
		super(cause, lblmsg, parameters);
	}
}
