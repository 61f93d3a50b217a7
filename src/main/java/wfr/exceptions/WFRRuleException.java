/*
 * Reports an error raised while a rule runs. It can name the rule, a component code and a
 * component description, and it prefixes them as labelled lines to the base message text. Only the
 * three-argument getShowMessage is overridden. WebrunException's one- and two-argument forms pass
 * printHTML as true into it, so they pick up the prefix too.
 */
package wfr.exceptions;

import unnamed.a;

import wfr.util.Resources;

public class WFRRuleException extends WebrunException
{
	private static final long serialVersionUID = 6636051583787149575L;
	/**
	 * These stay null unless a constructor sets them; the display code treats null and blank
	 * alike.
	 */
	private String ruleName;
	private String componentName;
	private String componentDescription;

	public WFRRuleException(Throwable cause)
	{
		super(cause);
	}

	public WFRRuleException(ExceptionMessage message, String ruleName, String componentName, String componentDescription)
	{
		super(message);
		this.ruleName = ruleName;
		this.componentName = componentName;
		this.componentDescription = componentDescription;
	}

	public WFRRuleException(ExceptionMessage message, String ruleName, Object... parameters)
	{
		super(message, parameters);
		this.ruleName = ruleName;
	}

	public WFRRuleException(ExceptionMessage message, String ruleName)
	{
		super(message);
		this.ruleName = ruleName;
	}

	public WFRRuleException(ExceptionMessage message)
	{
		super(message);
	}

	public String getRuleName()
	{
		return ruleName;
	}

	public WFRRuleException(ExceptionMessage message, Object... parameters)
	{
		super(message, parameters);
	}

	/**
	 * Without thread-bound Resources, the rule name is printed through a format string first. The
	 * base method then checks Resources again and prints any non-blank free-text message before
	 * the stack trace.
	 */
	@Override
	public void printStackTrace()
	{
		if (Resources.getThreadResources() == null)
			System.out.printf(a.a(""), this.ruleName);
		super.printStackTrace();
	}

	public WFRRuleException(ExceptionMessage message, ExceptionMessage... parameters)
	{
		super(message, parameters);
	}

	public String getComponentDescription()
	{
		return componentDescription;
	}

	public String getComponentName()
	{
		return componentName;
	}

	public WFRRuleException(String message, String ruleName)
	{
		super(message);
		this.ruleName = ruleName;
	}

	public WFRRuleException(String message)
	{
		super(message);
	}

	@Override
	public String getShowMessage(Resources lang, boolean showCause, boolean printHTML)
	{
		StringBuilder builder = new StringBuilder();
		// Each line is added only for a non-blank value, built as a label from lang, a separator
		// and the value. printHTML adds extra strings before the label and before the value. For a
		// rule name of R1 with no component fields, the output is one rule line, then the message
		// label, then the base text.
		boolean rulePresent = getRuleName() != null && getRuleName().trim().length() > 0 ? true : false;
		if (rulePresent)
			builder.append(printHTML ? a.a("") : "").append(lang.getString(ExceptionMessage.LABEL_RULE)).append(a.a("")).append(printHTML ? a.a("") : "").append(getRuleName()).append("\n");
		boolean componentPresent = getComponentName() != null && getComponentName().trim().length() > 0 ? true : false;
		if (componentPresent)
			builder.append(printHTML ? a.a("") : "").append(lang.getString(ExceptionMessage.LABEL_COMPONENT_CODE)).append(a.a("")).append(printHTML ? a.a("") : "").append(getComponentName()).append("\n");
		boolean cDescPresent = getComponentDescription() != null && getComponentDescription().trim().length() > 0 ? true : false;
		if (cDescPresent)
			builder.append(printHTML ? a.a("") : "").append(lang.getString(ExceptionMessage.LABEL_COMPONENT_DESCRIPTION)).append(a.a("")).append(printHTML ? a.a("") : "").append(getComponentDescription()).append("\n");
		// The message label appears only when at least one of the three lines was written, so an
		// exception without them shows just the base text.
		boolean show = rulePresent || componentPresent || cDescPresent;

		if (show)
			builder.append(printHTML ? a.a("") : "").append(lang.getString(ExceptionMessage.LABEL_MESSAGE)).append(a.a("")).append(printHTML ? a.a("") : "");
		builder.append(super.getShowMessage(lang, showCause, printHTML));

		return builder.toString();
	}

	/**
	 * The ExceptionMessage parameters are resolved through lang when the message is shown.
	 */
	public WFRRuleException(ExceptionMessage lblmess, String ruleName, ExceptionMessage... parameters)
	{
		super(lblmess, parameters);
		this.ruleName = ruleName;
		this.localizeParameters = true;
	}
}
