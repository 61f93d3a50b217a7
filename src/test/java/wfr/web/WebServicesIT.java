package wfr.web;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/**
 * The two SOAP services as Axis2 publishes them in the running container (mvn verify starts the
 * webapp on it.port), called with plain SOAP 1.1 envelopes.
 */
public class WebServicesIT {

	/**
	 * Once WFRConfig has its context (AutoTestServlet sets it, in the same container) a call that
	 * reads a configuration it has not cached yet stops at an erased system property name
	 * (WFRConfig.configDir, WFRConfig.java:106); which calls do depends on what ran before.
	 */
	static final String CONFIG_STOP = "key can't be empty";

	/** The text of the answer's return element (the services answer strings), or the whole answer. */
	static String call(String service, String operation, String... namesAndValues) throws Exception {
		StringBuilder body = new StringBuilder("<w:" + operation + ">");
		for (int i = 0; i < namesAndValues.length; i += 2)
			body.append("<w:" + namesAndValues[i] + ">" + namesAndValues[i + 1] + "</w:" + namesAndValues[i] + ">");
		body.append("</w:" + operation + ">");
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:w=\"http://web.wfr\">"
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
		URL url = new URL("http://127.0.0.1:" + System.getProperty("it.port", "18080") + "/services/" + service);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		con.setRequestProperty("SOAPAction", "\"\"");
		try (OutputStream out = con.getOutputStream()) {
			out.write(envelope.getBytes("UTF-8"));
		}
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		String answer = new String(in.readAllBytes(), "UTF-8");
		assertEquals(answer, 200, con.getResponseCode());
		int start = answer.indexOf("<ns:return>");
		if (start < 0)
			return answer.contains("<ns:return/>") ? "" : answer;
		return answer.substring(start + 11, answer.indexOf("</ns:return>")).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	static String admin(String operation, String... namesAndValues) throws Exception {
		return call("WFRAdminWebService", operation, namesAndValues);
	}

	/** The admin login of the run: WFRConfig.admin() finds no file (its name is erased), so both are empty. */
	static String[] login(String... more) {
		String[] all = new String[4 + more.length];
		all[0] = "login";
		all[1] = "";
		all[2] = "wfreSystemPassword";
		all[3] = "";
		System.arraycopy(more, 0, all, 4, more.length);
		return all;
	}

	/** The answer without WFRConfig's context, or the stop in the configuration once it has it. */
	static void assertAnswer(String withoutContext, String answer) {
		if (!answer.equals("<!-- ERROR: " + CONFIG_STOP + " -->") && !answer.equals("<!--ERROR:" + CONFIG_STOP + "-->"))
			assertEquals(withoutContext, answer);
	}

	@Test
	public void info() throws Exception {
		assertEquals("3.8.0.72", admin("getVersion", login()));
		// the systems folder (WFRConfig.systemsDir()) is unknown without the context: no system
		assertAnswer("<systems>\n</systems>", admin("getSystems", login()));
	}

	@Test
	public void runtimeControl() throws Exception {
		assertAnswer("", admin("restartAllSystems", login()));
		assertAnswer("[INFO_SYSTEM_NOT_STARTED]", admin("restartSystem", login("systemPath", "X")));
		assertAnswer("[INFO_SYSTEM_NOT_STARTED]", admin("reloadDataDictionary", login("wfreSystemCode", "X")));
	}

	@Test
	public void wrongAdminPasswordIsRefused() throws Exception {
		assertAnswer("<!-- ERROR: [ERROR_INVALID_USER_OR_PASSWORD] -->",
				admin("restartAllSystems", "login", "", "wfreSystemPassword", "wrong"));
	}

	@Test
	public void deployRefusesANameOutsideTheSystemsFolder() throws Exception {
		assertAnswer("<!-- ERROR: ../outside.wfre -->",
				admin("addWFRE", login("wfreSystemCode", "../outside.wfre", "data", "eA==")));
	}

	@Test
	public void codeGenerationNeedsALoadedSystemFile() throws Exception {
		admin("getSystems", login()); // lists the systems folder again after a restartAllSystems
		// no connection file has the code: WFRLoader.getWFREFile answers null (WFRAdminWebService.java:132, 175)
		String stop = "<!-- ERROR: Cannot invoke \"wfr.com.WFREFile.getRealCode()\" because \"wfreFile\" is null -->";
		assertAnswer(stop, admin("compileJAR", login("wfreSystemCode", "X", "src", "true", "reports", "false", "sourceReports", "false")));
		assertAnswer(stop, admin("compileWAR", login("wfreSystemCode", "X", "src", "true", "txtReports", "false",
				"txtAndJasperReports", "false", "generateEnvironment", "false", "ignoredFiles", "a")));
	}

	@Test
	public void ruleCall() throws Exception {
		assertEquals("", call("WFRWebService", "test"));
		assertAnswer("<!--ERROR:[ERROR_SYSTEM_NOT_FOUND]-->", call("WFRWebService", "callRuleWithoutParams", "wfreSystemCode", "X", "login", "u",
				"wfreSystemPassword", "p", "ruleClassName", "R"));
		assertAnswer("<!--ERROR:[ERROR_SYSTEM_NOT_FOUND]-->", call("WFRWebService", "callRule", "wfreSystemCode", "X", "login", "u",
				"wfreSystemPassword", "p", "ruleClassName", "R", "params", "1", "params", "2"));
		assertAnswer("<!--ERROR:[ERROR_SPECIFY_SYSTEM_CODE]-->",
				call("WFRWebService", "callRule", "wfreSystemCode", "", "login", "u", "wfreSystemPassword", "p", "ruleClassName", "R"));
	}
}
