package wfr.exceptions;

/**
 * Thrown when a rule stops its own execution; carries the rule's message.
 */
public class WFRRuleStopException extends WebrunException
{
	private static final long serialVersionUID = 1571954723554810538L;

	public WFRRuleStopException(ExceptionMessage lblMessage, String message)
	{
		super(lblMessage, message);
	}
}
