/*
 * Base for the application's checked exceptions. It pairs an optional ExceptionMessage label with
 * optional substitution parameters, a free-text message and a numeric code taken from the label.
 * It turns these into localized display text or an XML error document. getShowMessage(lang) and
 * the two-argument form funnel into the three-argument form with printHTML true, while
 * printStackTrace and toXML call it directly with printHTML false. Constructors that take
 * ExceptionMessage parameters mark them for localization; Object parameters are substituted as
 * given.
 */
package wfr.exceptions;

import java.io.Serializable;
import java.text.DecimalFormat;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.Settings;

public abstract class WebrunException extends Exception implements Serializable
{
	private static final long serialVersionUID = -3195506377273098927L;
	/**
	 * Template assembled once when the class loads, with Settings.CHARSET placed in it; toXML
	 * fills it through Functions.formatMessage.
	 */
	public static final StringBuilder XML_ERROR = new StringBuilder();
	static
	{
		XML_ERROR.append(a.a("")).append(Settings.CHARSET).append(a.a(""));
		XML_ERROR.append(a.a(""));
		XML_ERROR.append(a.a(""));
		XML_ERROR.append(a.a(""));
		XML_ERROR.append(a.a(""));
	}
	protected String messageStr;
	protected ExceptionMessage message;
	protected Object[] parameters;
	/**
	 * Copied from the label's getCode, or 0 when there is no label or the constructor takes only a
	 * cause or a string.
	 */
	protected long code;
	/**
	 * When true, getShowMessage resolves each parameter through the Resources before substitution.
	 */
	protected boolean localizeParameters;

	protected String getCauseMessage()
	{
		String causeMessage = null;
		if (getCause() != null)
			causeMessage = getCause().getMessage();
		return causeMessage;
	}

	public long getCode()
	{
		return this.code;
	}

	public boolean localizeParameters()
	{
		return localizeParameters;
	}

	public WebrunException(ExceptionMessage lblMessage)
	{
		this.message = lblMessage;
		this.code = lblMessage != null ? lblMessage.getCode() : 0L;
	}

	public Object[] getParameters()
	{
		return parameters;
	}

	/**
	 * Final, so every caller of the one-argument form gets the text without the cause from
	 * whichever two-argument override the subclass has.
	 */
	public final String getShowMessage(Resources lang)
	{
		return getShowMessage(lang, false);
	}

	public WebrunException(ExceptionMessage lblMessage, String message, Object... parameters)
	{
		this.messageStr = message;
		this.message = lblMessage;
		this.code = lblMessage != null ? lblMessage.getCode() : 0L;
		this.parameters = parameters;
	}

	@Override
	public void printStackTrace()
	{
		// With thread-bound Resources, the localized text is printed through any subclass override
		// of the three-argument getShowMessage. Otherwise only a non-blank free-text message is
		// printed, after a fixed prefix.
		Resources res = Resources.getThreadResources();
		if (res != null)
			System.out.println(getShowMessage(res, true, false));
		else if (this.messageStr != null && this.messageStr.trim().length() > 0)
			System.out.println(a.a("") + this.messageStr);
		super.printStackTrace();
	}

	public WebrunException(ExceptionMessage lblMessage, String message)
	{
		this.messageStr = message;
		this.message = lblMessage;
		this.code = lblMessage != null ? lblMessage.getCode() : 0L;
	}

	public WebrunException(Throwable cause)
	{
		super(cause);
	}

	public String getShowMessage(Resources lang, boolean showCause)
	{
		return getShowMessage(lang, showCause, true);
	}

	public WebrunException(Throwable cause, ExceptionMessage lblmsg)
	{
		// Chaining to the cause constructor makes Throwable's own detail message the cause's
		// toString, which getMessage falls back to.
		this(cause);
		this.message = lblmsg;
		this.code = lblmsg != null ? lblmsg.getCode() : 0L;
	}

	public WebrunException(Throwable cause, ExceptionMessage lblmsg, Object... parameters)
	{
		this(cause, lblmsg);
		this.parameters = parameters;
	}

	/**
	 * Chosen over the Object... form when every parameter is an ExceptionMessage; it flags them
	 * for lookup at display time.
	 */
	public WebrunException(ExceptionMessage lblmess, ExceptionMessage... parameters)
	{
		this(lblmess);
		this.parameters = parameters;
		this.localizeParameters = true;
	}

	public String getShowMessage(Resources lang, boolean showCause, boolean printHTML)
	{
		StringBuilder result = new StringBuilder();
		String msg = null;
		// With a label, its localized text leads. Without one, the free text is used first, then
		// the cause's own display text with the same flags, then getMessage.
		if (this.message != null)
		{
			// Localized parameters may be ExceptionMessage labels or String keys, and both are
			// looked up in lang; unlocalized ones go to lang.getString unchanged.
			if (this.parameters != null)
			{
				if (this.localizeParameters)
				{
					Object[] parameters = new Object[this.parameters.length];
					for (int i = 0; i < this.parameters.length; i++)
					{
						String value = null;
						if (this.parameters[i] instanceof ExceptionMessage)
							value = lang.getString(ExceptionMessage.class.cast(this.parameters[i]));
						else
							value = lang.getString(String.class.cast(this.parameters[i]));
						parameters[i] = value;
					}
					msg = lang.getString(this.message, parameters);
				}
				else
					msg = lang.getString(this.message, this.parameters);
			}
			else
				msg = lang.getString(this.message);

			result.append(msg);
			// The newline before messageStr is added only when the label produced text. If the
			// not-specified text stood in, messageStr follows it directly.
			boolean messageAdded = result.length() > 0;
			if (!messageAdded)
				result.append(lang.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED));
			if (this.messageStr != null && this.messageStr.trim().length() > 0)
			{
				if (messageAdded)
					result.append("\n");
				result.append(this.messageStr);
			}
		}
		else if (this.messageStr != null && this.messageStr.trim().length() > 0)
			result.append(this.messageStr);
		else if (getCause() != null)
		{
			Throwable t = getCause();
			if (t instanceof WebrunException)
				result.append(((WebrunException) t).getShowMessage(lang, showCause, printHTML));
			else if (getCauseMessage() != null && getCauseMessage().trim().length() > 0)
				result.append(getCauseMessage());
		}
		else if (getMessage() != null && getMessage().trim().length() > 0)
			result.append(getMessage());

		return result.toString();
	}

	public String toXML(Resources lang)
	{
		String msg = Functions.stringToXMLString(getShowMessage(lang, false, false));
		String stack = Functions.stringToXMLString(Functions.getStackTrace(this, lang, false));
		// The code is formatted with a fixed DecimalFormat pattern and given a prefix. It then
		// goes into the template together with the converted message and stack trace.
		DecimalFormat fm = new DecimalFormat(a.a(""));
		String xcode = a.a("") + fm.format(code);
		return Functions.formatMessage(WebrunException.XML_ERROR.toString(), xcode, msg, stack);
	}

	public WebrunException(ExceptionMessage lblmsg, Object... parameters)
	{
		this(lblmsg);
		this.parameters = parameters;
	}

	public WebrunException(Throwable cause, ExceptionMessage lblmsg, ExceptionMessage... parameters)
	{
		this(cause, lblmsg);
		this.parameters = parameters;
		this.localizeParameters = true;
	}

	@Override
	public String getMessage()
	{
		// A blank messageStr counts as absent, and Throwable's message is used instead, which is
		// null for constructors that pass no cause.
		return this.messageStr != null && this.messageStr.trim().length() > 0 ? this.messageStr : super.getMessage();
	}

	public WebrunException(String message)
	{
		this.messageStr = message;
	}

	public ExceptionMessage getLabelMessage()
	{
		return this.message;
	}

}
