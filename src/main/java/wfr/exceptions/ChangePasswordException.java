/*
 * Signals a failed password change. It carries the user name and the old and new passwords given
 * to it, alongside a localized message label. It replaces WebrunException's two-argument message
 * builder with its own, so getShowMessage(lang) and getShowMessage(lang, showCause) land here.
 * Callers of the three-argument form, such as WebrunException.printStackTrace, still reach the
 * base text.
 */
package wfr.exceptions;

import wfr.util.Functions;
import wfr.util.Resources;

public class ChangePasswordException extends WebrunException
{
	private static final long serialVersionUID = 792080059029109860L;
	/**
	 * These start as empty strings rather than null when a constructor without credentials is
	 * used.
	 */
	private String user = "";
	private String password = "";
	private String newPassword = "";

	public ChangePasswordException(Throwable cause)
	{
		super(cause);
	}

	public ChangePasswordException(ExceptionMessage lblmsg, String user, String oldPassword, String newPassword)
	{
		super(lblmsg);
		this.user = user;
		this.password = oldPassword;
		this.newPassword = newPassword;
	}

	/**
	 * Parameters given here leave localizeParameters false, so they are substituted into the label
	 * text as they are.
	 */
	public ChangePasswordException(ExceptionMessage lblmsg, String user, String oldPassword, String newPassword, Object... parameters)
	{
		super(lblmsg, parameters);
		this.user = user;
		this.password = oldPassword;
		this.newPassword = newPassword;
	}

	public ChangePasswordException(ExceptionMessage lblMessage)
	{
		super(lblMessage);
	}

	public ChangePasswordException(Throwable cause, ExceptionMessage lblmsg)
	{
		super(cause, lblmsg);
	}

	/**
	 * Null or blank text is replaced by the localized ERROR_ERROR_NOT_SPECIFIED label; anything
	 * else goes through Functions.handleUserErrorMessage.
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

	public String getUser()
	{
		return this.user;
	}

	public String getPassword()
	{
		return this.password;
	}

	public String getNewPassword()
	{
		return this.newPassword;
	}

	@Override
	public String getShowMessage(Resources lang, boolean showCause)
	{
		StringBuilder result = new StringBuilder();
		String msg = null;
		// With no label, or with the empty-string label, the text comes from the cause. A
		// WebrunException cause renders itself, any other cause contributes its message, and with
		// no cause getMessage is used.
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
				// When localization is on, each parameter is cast to String and looked up as a
				// label before it is substituted into the message.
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
			// When the label resolves to empty text, a new line follows, then the raw exception
			// message, or the not-specified label when that message is blank.
			if (msg.length() == 0)
				result.append("\n").append(getExceptionMessage(getMessage(), lang));
			if (showCause)
				result.append("\n").append(getCauseMessage());
		}
		return result.toString();
	}
}
