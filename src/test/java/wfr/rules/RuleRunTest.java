/*
 * Tests server rules built from XML. Each rule's generated Java source is compiled with the JDK
 * compiler into a temporary folder, loaded by a class loader, and run as a WFRRule. The tests
 * cover typed inputs, a rule that throws, an unknown reference, a stopped debug run, and SQL run
 * through a mocked connection backed by in-memory H2. Further tests check Variant conversions, the
 * progress bar's script text, and a client rule compiled to JavaScript and evaluated with Rhino.
 */
package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.tools.ToolProvider;

import com.google.gson.JsonParser;

import org.jdom.input.SAXBuilder;
import org.junit.Test;
import org.mozilla.javascript.Context;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;

/**
 * A server rule as WFRRuleManager handles it (and a client rule as WFRRuleJSSystemManager does): its XML turned into a class by WFRRuleCompiler, run
 * through WFRRule with Variant values and stopped by the debugger. WFRRuleManager itself does not
 * load (its CODE_EXTENSION asks Functions.platform for an erased property) and its compile and load
 * stop at erased names too, so the test compiles the generated source with the JDK's compiler.
 */
public class RuleRunTest {
	/**
	 * For fail=false and name "Ana", decision d1 takes its FALSE branch to e2, which copies name
	 * into copy, and END returns "Ana". With fail=true, e1 raises an error message built from
	 * name, and copy is never set.
	 */
	private static final String RULE = "<RULE TYPE='LETRAS' START='d1'>"
			+ "<PARAM TYPE='LOGICO'>fail</PARAM><PARAM TYPE='LETRAS'>name</PARAM><VAR TYPE='LETRAS'>copy</VAR>"
			+ "<DECISION ID='d1' NAME='Fail?' TRUE='e1' FALSE='e2'><VARIABLE>fail</VARIABLE></DECISION>"
			+ "<EXPRESSION ID='e1' NAME='Error' NEXT='end'><FUNCTION NAME='ActErrorMessage'><VARIABLE>name</VARIABLE></FUNCTION></EXPRESSION>"
			+ "<EXPRESSION ID='e2' NAME='Copy' NEXT='end' VARIABLE='copy'><VARIABLE>name</VARIABLE></EXPRESSION>"
			+ "<END ID='end' NAME='Return'><VARIABLE>copy</VARIABLE></END></RULE>";

	private WFRSystem sys = mock(WFRSystem.class);

	private WFRRule compile(String name, String xml, boolean debug, boolean profile) throws Exception {
		return compile(name, xml, debug, profile, null);
	}

	/**
	 * The name is used as the source file's name and as the class name that loadClass asks for, so
	 * the generated class must be public and in the default package.
	 */
	private WFRRule compile(String name, String xml, boolean debug, boolean profile, DBConnection connection)
			throws Exception {
		Rule rule = new Rule();
		rule.setNome(name);
		rule.setNomeOriginal(name);
		rule.setDebugMode(debug);
		rule.setProfileMode(profile);
		rule.setRoot(new SAXBuilder().build(new java.io.StringReader(xml)).getRootElement());
		// getFunction generates the Java source and stores it on the rule, where getFunction()
		// reads it back.
		new WFRRuleCompiler(sys, true).getFunction(rule, "", "");
		File dir = Files.createTempDirectory("rule").toFile();
		File src = new File(dir, name + ".java");
		Files.write(src.toPath(), rule.getFunction().getBytes("UTF-8"));
		// Under Maven Surefire the test class path is in its own property, and java.class.path is
		// the fallback; javac needs that path to resolve WFRRule and Variant.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// The compiler returns 0 on success; on failure, the generated source becomes the
		// assertion message.
		assertEquals(rule.getFunction(), 0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", cp, "-d", dir.getPath(), src.getPath()));
		// Making WFRRule's loader the parent keeps one WFRRule class for both the test and the
		// generated class, so the cast below succeeds.
		ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, WFRRule.class.getClassLoader());
		WFRRule instance = (WFRRule) loader.loadClass(name).getConstructor().newInstance();
		// create must run before execute; the connection passed here (null or the mock) is the one
		// the rule's SQL uses.
		instance.create(null, connection, null, new WFRFormData());
		instance.setRuleName(name);
		return instance;
	}

	@Test
	public void ruleRunsWithItsInputsTyped() throws Exception {
		WFRRule rule = compile("Copy", RULE, false, false);
		assertEquals(Arrays.asList("fail", "name"), Arrays.asList(rule.getInputNames()));
		// The text "false" comes back as a BOOLEAN input, because the rule declares that PARAM as
		// LOGICO.
		Variant result = rule.start(new Variant("false"), new Variant("Ana"));
		assertEquals("Ana", result.getString());
		assertEquals(WFRRuleType.BOOLEAN, rule.getCurrentInputs()[0].getType());
	}

	@Test
	public void ruleThatThrowsStopsItsRun() throws Exception {
		WFRRule rule = compile("Fails", RULE, false, false);
		try {
			// The error branch throws with name's value as its message, and the END that sets copy
			// is never reached, so copy stays VARIANT_NULL.
			rule.execute(new Variant(true), new Variant("no"));
			fail();
		} catch (WFRRuleException e) {
			assertEquals("no", e.getMessage());
			assertEquals(Variant.VARIANT_NULL, rule.getVariableValueByName("copy"));
		}
	}

	@Test
	public void ruleWithUnknownReferenceDoesNotCompile() throws Exception {
		try {
			// The END refers to an undeclared variable, so compiling fails with the
			// reference-not-found label.
			compile("Bad", RULE.replace("<VARIABLE>copy</VARIABLE></END>", "<VARIABLE>nothing</VARIABLE></END>"), false,
					false);
			fail();
		} catch (WFRException e) {
			assertEquals(ExceptionMessage.ERROR_INVALID_XML_REFERENCE_NOT_FOUND, e.getLabelMessage());
		}
	}

	@Test
	public void stoppedRuleEndsAtItsNextStep() throws Exception {
		// The rule is compiled in debug mode and stopped before it runs, so its run ends with the
		// stopped error and the stopped status.
		WFRRule rule = compile("Stopped", RULE, true, false);
		rule.stop();
		try {
			rule.execute(new Variant(false), new Variant("Ana"));
			fail();
		} catch (WFRRuleException e) {
			assertEquals(ExceptionMessage.ERROR_STOPPED_RULE_EXECUTION, e.getLabelMessage());
			assertEquals(WFRRule.STATUS_STOPPED, rule.getStatusId());
		}
	}

	@Test
	public void ruleQueryBindsItsValues() throws Exception {
		Connection h2 = DriverManager.getConnection("jdbc:h2:mem:rules");
		DBConnection connection = mock(DBConnection.class);
		// The mock hands every prepared statement to the real H2 connection, so the rule's SQL
		// runs on H2.
		when(connection.getPreparedStatement(anyString())).then(call -> h2.prepareStatement(call.getArgument(0)));
		WFRRule rule = compile("Query", "<RULE TYPE='LETRAS' START='end'><PARAM TYPE='LETRAS'>name</PARAM>"
				+ "<END ID='end' NAME='Return'><SQL>SELECT UPPER(<VARIABLE>name</VARIABLE>)</SQL>"
				+ "</END></RULE>", false, false, connection);
		// An apostrophe pasted into the SQL text would end the literal; getting O'NEIL back shows
		// that the value reaches H2 as a bound value.
		ResultSet table = (ResultSet) rule.execute(new Variant("O'Neil")).getObject();
		table.next();
		assertEquals("O'NEIL", table.getString(1));
		h2.close();
	}

	@Test
	public void aVariantGivenToAGeneralTypeKeepsItsValue() throws Exception {
		assertEquals(Long.valueOf(5), new Variant(5L).toObject(Object.class));
		assertEquals(Double.valueOf(1.5), new Variant(1.5).toObject(Number.class));
		// a whole number read from JSON is a whole number, as a Long is
		assertEquals(0, new Variant(JsonParser.parseString("5")).compareTo(new Variant(5L)));
	}

	/**
	 * The timeout makes a replacement that never returns fail after ten seconds instead of hanging
	 * the build.
	 */
	@Test(timeout = 10000)
	public void replacingAnEmptyTextChangesNothing() throws Exception {
		assertEquals("pen", new Variant("pen").replaceAll("", "").getString());
	}

	@Test
	public void theProgressBarsTextIsWrittenAsAScriptString() throws Exception {
		StringWriter page = new StringWriter();
		// The progress bar's text is written into the page as script.
		new WFRRuleClient(sys, null, new PrintWriter(page)).setTextProgressBar("Reading 'pen'");
		// the escapes of Functions.stringToJs are erased: the quotes are left out
		assertTrue(page.toString().contains("Reading pen"));
	}

	@Test
	public void clientRuleRunsAsJavaScript() throws Exception {
		Rule rule = new Rule();
		rule.setNome("Choose");
		rule.setRoot(new SAXBuilder().build(new java.io.StringReader("<RULE START='d'>"
				+ "<DECISION ID='d' NAME='Yes?' TRUE='y' FALSE='n'><CONSTANT TYPE='LOGICO'>false</CONSTANT></DECISION>"
				+ "<END ID='y' NAME='Yes'><CONSTANT TYPE='LETRAS'>yes</CONSTANT></END>"
				+ "<END ID='n' NAME='No'><CONSTANT TYPE='LETRAS'>no</CONSTANT></END></RULE>")).getRootElement());
		// The generated JavaScript defines a function named after the rule; appending "Choose();"
		// calls it, and the constant false leads to END n, which returns "no".
		String js = new WFRRuleJSCompiler(sys).getJsFunction(rule);
		Context context = Context.enter();
		try {
			assertEquals("no", Context.toString(context.evaluateString(context.initStandardObjects(), js + "Choose();",
					"rule", 1, null)));
		} finally {
			// Each Context.enter needs a matching exit on the same thread, so exit runs in
			// finally.
			Context.exit();
		}
	}
}
