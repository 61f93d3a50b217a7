package wfr.web.actions;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.web.Action;

/**
 * The action JSPControllerTag runs for a page: the output, cache, authentication and authorization of
 * Action; the page body that follows the tag does the work.
 */
public class JspAction extends Action {

	private static final long serialVersionUID = 1L;

	public JspAction(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
			throws Exception {
		super(enter(request, response), response, servletContext);
	}

	private static HttpServletRequest enter(HttpServletRequest request, HttpServletResponse response) {
		HTMLInterface.CURRENT_REQUEST.set(request);
		HTMLInterface.CURRENT_RESPONSE.set(response);
		return request;
	}

	@Override
	protected void execute() throws Exception {
	}
}
