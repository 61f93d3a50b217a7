/*
 * Static handlers for built-in rule activities that drive the client's progress bar and messages.
 * Each handler receives the manager, connection, client and form, and those that take params read
 * only params[0]. All of them return VARIANT_NULL except the error handler, which always throws.
 */
package wfr.rules;

import wfr.database.DBConnection;
import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;

public class WFRRuleActivities{

	public static Variant ActShowProgressBar(final WFRRuleManager manager, final DBConnection connection, final WFRRuleClient client, final WFRFormData form, final Variant... params) throws Exception {
		// params needs at least one element, or an ArrayIndexOutOfBoundsException is thrown.
		client.showProgressBar(params[0].getString());
		return Variant.VARIANT_NULL;
	}

	public static Variant ActErrorMessage(final WFRRuleManager manager, final DBConnection connection, final WFRRuleClient client, final WFRFormData form, final Variant... params) throws Exception {
		// Never returns: the message text becomes a WFRRuleException that propagates to the
		// caller.
		throw new WFRRuleException(params[0].getString());
	}

    /**
     * Takes no params, so it can be called with just the four context arguments.
     */
    public static Variant ActCloseProgressBar(final WFRRuleManager manager, final DBConnection connection, final WFRRuleClient client, final WFRFormData form) throws Exception {
		client.closeProgressBar();
		return Variant.VARIANT_NULL;
	}

	public static Variant ActIncProgressBar(final WFRRuleManager manager, final DBConnection connection, final WFRRuleClient client, final WFRFormData form, final Variant... params) throws Exception {
		// The increment is read from the Variant as a double.
		client.incProgressBar(params[0].getDouble());
		return Variant.VARIANT_NULL;
	}

	public static Variant ActSetTextProgressBar(final WFRRuleManager manager, final DBConnection connection, final WFRRuleClient client, final WFRFormData form, final Variant... params) throws Exception{
		client.setTextProgressBar(params[0].getString());
		return Variant.VARIANT_NULL;
	}

	public static Variant ActWarningMessage(final WFRRuleManager manager, final DBConnection connection, final WFRRuleClient client, final WFRFormData form, final Variant... params) throws Exception {
		client.showWarning(params[0].getString());
		return Variant.VARIANT_NULL;
	}

}
