/*
 * Signals a failed login and keeps the user name and password that were tried. It builds its
 * two-argument display text itself instead of going through WebrunException's HTML-aware
 * three-argument method. The credential fields start as empty strings and are filled only by the
 * constructors that take them.
 */
package wfr.exceptions;

import wfr.util.Functions;
import wfr.util.Resources;

public class WFRUserNotLogged extends WebrunException
{
	private static final long serialVersionUID = -139342458314448581L;
	private String user = "";
	private String pass = "";

	public String getUser()
	{
		return this.user;
	}

	public WFRUserNotLogged(ExceptionMessage lblmsg, String user, String password, Object... parameters)
	{
		super(lblmsg, parameters);
		this.user = user;
		this.pass = password;
	}

	public WFRUserNotLogged(ExceptionMessage lblMessage)
	{
		super(lblMessage);
	}

	public String getPassword()
	{
		return this.pass;
	}

	public WFRUserNotLogged(ExceptionMessage lblmsg, String user, String pass)
	{
		super(lblmsg);
		this.user = user;
		this.pass = pass;
	}

	public WFRUserNotLogged(Throwable cause, ExceptionMessage lblmsg)
	{
		super(cause, lblmsg);
	}

	public WFRUserNotLogged(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Returns the localized not-specified label for null or blank text, and otherwise the result
	 * of Functions.handleUserErrorMessage.
	 */
	private String getExceptionMessage(String msg, Resources res)
	{
		String str = null;
		if (msg != null && msg.trim().length() > 0)
			str = Functions.handleUserErrorMessage(msg);
		else
			str = res.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
		return str;
	}

	@Override
	public String getShowMessage(Resources lang, boolean showCause)
	{
		StringBuilder result = new StringBuilder();
		String msg = null;
		// With no label, or with the empty-string label, a WebrunException cause supplies its own
		// two-argument text and any other cause supplies its message. With no cause the code falls
		// back to getMessage, which prefers a non-blank messageStr.
		if (this.message == null || this.message == ExceptionMessage.LABEL_EMPTY_STRING)
		{
			if (getCause() != null)
			{
				Throwable t = getCause();
				if (t instanceof WebrunException)
					result.append(((WebrunException) t).getShowMessage(lang, showCause));
				else if (getCauseMessage() != null)
					result.append(getCauseMessage());
			}
			else if (getMessage() != null)
				result.append(getMessage());
		}
		else
		{
			if (this.parameters != null)
			{
				// Each parameter is treated as a String label and replaced by its localized text
				// before substitution.
				if (this.localizeParameters)
				{
					Object[] parameters = new Object[this.parameters.length];
					for (int i = 0; i < this.parameters.length; i++)
						parameters[i] = lang.getString((String) this.parameters[i]);
					msg = lang.getString(this.message, parameters);
				}
				else
					msg = lang.getString(this.message, this.parameters);
			}
			else
				msg = lang.getString(this.message);
			result.append(msg);
			// Empty label text is followed by a newline and the fallback from getExceptionMessage.
			if (msg.length() == 0)
				result.append("\n").append(getExceptionMessage(getMessage(), lang));
			// With showCause, the cause's message is added on its own line.
			if (showCause)
				result.append("\n").append(getCauseMessage());
		}
		return result.toString();
	}
}
