package wfr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
	}

	@Test
	public void forbiddenServletAnswers403() throws Exception {
		assertEquals(403, get("/forbidden").getResponseCode());
	}
}
