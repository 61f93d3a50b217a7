package wfr.web;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.com.WFRSystem;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;

/**
 * Front controller of the actions: answers the browser when an action fails.
 */
public class Controller {

	private static Logger logger = Logger.getLogger(Controller.class);

	/**
	 * Logs the exception and writes it to the browser; action is null when it could not be built.
	 */
	public static void handleException(HttpServletRequest request, HttpServletResponse response, Action action,
			Exception exception) throws Exception {
		WFRSystem system = action != null ? action.getSystem() : null;
		Resources resources = action != null && action.getHtmlInterface() != null
				? action.getHtmlInterface().getResources() : Resources.getInstance(request);
		PrintWriter out = action != null && action.getOut() != null ? action.getOut() : response.getWriter();
		logger.error("", system != null ? system.getCode() : "", exception.getMessage(), exception);
		Functions.formatFinalException(exception, out, response, resources, null,
				system != null ? system.getApplicationResources() : null);
		out.flush();
	}
}
