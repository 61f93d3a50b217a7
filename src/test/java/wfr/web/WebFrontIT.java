package wfr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.junit.Test;

/**
 * The web jobs in the running container (mvn verify starts the webapp on it.port).
 */
public class WebFrontIT {

	static HttpURLConnection get(String path) throws Exception {
		URL url = new URL("http://127.0.0.1:" + System.getProperty("it.port", "18080") + path);
		return (HttpURLConnection) url.openConnection();
	}

	static String body(HttpURLConnection con) throws Exception {
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		return in == null ? "" : new String(in.readAllBytes(), "UTF-8");
	}

	@Test
	public void coreForwardsToTheNamedPage() throws Exception {
		HttpURLConnection con = get("/core?=index.jsp");
		assertEquals(200, con.getResponseCode());
		assertTrue(body(con).contains("/index.jsp"));
		assertEquals(404, get("/core").getResponseCode());
	}

	@Test
	public void forbiddenServletAnswers403() throws Exception {
		assertEquals(403, get("/forbidden").getResponseCode());
	}

	@Test
	public void forbiddenAccessFilterAnswers403WithTheMessage() throws Exception {
		HttpURLConnection con = get("/restricted/page.jsp");
		assertEquals(403, con.getResponseCode());
		// the bundle holds no texts: the code's fallback shows the (root) locale and the key
		assertTrue(body(con).contains("[INFO_FORBIDDEN_ACCESS]"));
	}

	static HttpURLConnection get(String path, String user) throws Exception {
		HttpURLConnection con = get(path);
		con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes("UTF-8")));
		return con;
	}

	@Test
	public void autoTestChecksTheLoginAndTheRoles() throws Exception {
		assertEquals(401, get("/autotest").getResponseCode());
		HttpURLConnection con = get("/autotest", "user");
		assertEquals(403, con.getResponseCode());
		assertTrue(body(con).contains("[INFO_FORBIDDEN_ACCESS]"));
		// past the roles the tests run: the first stops at an erased system property name (Functions.so)
		con = get("/autotest", "autotest");
		assertEquals(500, con.getResponseCode());
		assertTrue(body(con).contains("AutoTestServlet.webrunHome"));
	}

	@Test
	public void controllerTagAnswersTheActionsException() throws Exception {
		HttpURLConnection con = get("/page.jsp");
		String body = body(con);
		// the action fails and Controller.handleException answers in place of the page body
		if (con.getResponseCode() == 200) {
			// no system is named: HTMLInterface.getInstance fails in JspAction
			assertTrue(body.contains("[ERROR_SPECIFY_SYSTEM_CODE]"));
			assertTrue(body.contains("at wfr.tags.JSPControllerTag.doStartTag"));
			assertFalse(body.contains("page.js"));
		} else {
			// once WFRConfig has its context (AutoTestServlet sets it) the action stops at an erased
			// property name (WFRConfig.configDir), and the answer at an erased pattern
			assertTrue(body.contains("at wfr.web.Controller.handleException"));
		}
	}

	@Test
	public void downloadOfAnUnregisteredFileIsNotFound() throws Exception {
		assertEquals(404, get("/download?id=none&hash=0&name=x.jar").getResponseCode());
	}
}
