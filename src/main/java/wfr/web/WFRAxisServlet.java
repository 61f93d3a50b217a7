package wfr.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.transport.http.AxisServlet;

import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.WFRConfig;

/**
 * The SOAP engine's servlet (Axis2) that publishes WFRWebService and WFRAdminWebService
 * (WEB-INF/services); the services read the SOAP call's request as the thread's current request.
 */
public class WFRAxisServlet extends AxisServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HTMLInterface.CURRENT_REQUEST.set(request);
		WFRConfig.setContext(request.getServletContext(), request);
		super.service(request, response);
	}
}
