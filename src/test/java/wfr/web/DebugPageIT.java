package wfr.web;

import static org.junit.Assert.assertNotEquals;

import java.net.HttpURLConnection;

import org.junit.Test;

/**
 * The debugger's and profiler's start, debug.jsp (DebugAction), in the running container.
 */
public class DebugPageIT {

	@Test
	public void sessionNotLoggedOnCannotSwitchTheDebuggerOn() throws Exception {
		HttpURLConnection con = WebFrontIT.get("/debug.jsp?sys=NONE&command=debug&active=true");
		assertNotEquals(200, con.getResponseCode());
	}
}
