package wfr.web.actions;

import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.rules.DebugManager;
import wfr.rules.ProfileManager;
import wfr.web.Action;

/**
 * The debugger's and the profiler's requests (debug.jsp), for the session that asks, in development
 * mode only: the parameter command switches them on and off, sets the breakpoints and the next step
 * of a paused rule, and reads their state (by default the debugger's call stacks); the answer is
 * the managers' XML.
 */
public class DebugAction extends Action {

	private static final long serialVersionUID = 1L;

	public DebugAction(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
			throws Exception {
		super(request, response, servletContext);
		requiresAuthentication = true;
		isCacheable = false;
	}

	@Override
	protected void execute() throws Exception {
		DebugManager.validateSecurity();
		ProfileManager.validateSecurity();
		String sessionID = session.getId();
		DebugManager debug = DebugManager.getMyDebugManager(sessionID, system);
		ProfileManager profile = ProfileManager.getMyProfileManager(system, sessionID);
		debug.setDevelopmentMode(htmlInterface.isDevelopmentMode());
		profile.setDevelopmentMode(htmlInterface.isDevelopmentMode());
		String command = request.getParameter("command");
		String result;
		if ("debug".equals(command) || "profile".equals(command)) {
			boolean on = Boolean.parseBoolean(request.getParameter("active"));
			if (on) {
				String userAgent = request.getHeader("User-Agent");
				debug.setHost(request.getRemoteHost());
				debug.setUserName(htmlInterface.getUser());
				debug.setUserAgent(userAgent);
				debug.setDate(new Date());
				profile.setHost(request.getRemoteHost());
				profile.setUserName(htmlInterface.getUser());
				profile.setUserAgent(userAgent);
				profile.setDate(new Date());
			}
			if ("debug".equals(command))
				result = debug.setActive(on);
			else
				result = on ? profile.start() : profile.finish();
		} else if ("breakpoints".equals(command)) {
			debug.defineBreakPoints(request.getParameter("xml"));
			result = debug.getJsonBreakPoints();
		} else if ("step".equals(command)) {
			debug.defineNextDebugStep(Integer.parseInt(request.getParameter("rule")),
					Integer.parseInt(request.getParameter("status")));
			result = debug.getDebugState();
		} else if ("state".equals(command)) {
			result = debug.getDebugState();
		} else if ("snapshot".equals(command)) {
			result = profile.snapshot();
		} else {
			result = debug.getDebugInfo();
		}
		out.print(result);
	}
}
