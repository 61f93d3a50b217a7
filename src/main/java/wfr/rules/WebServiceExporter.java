/*
 * Publishes a system's web-service rules as a generated class whose methods call back into call.
 * export writes one public String method per rule; each method passes the system code and rule
 * name as literals, plus the caller's login, password and params. call logs on, builds the rule
 * instance and wraps each parameter in a Variant. It then runs the rule in a transaction that is
 * committed on success and rolled back on any exception, and the session is closed in finally.
 */
package wfr.rules;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.util.Functions;
import wfr.util.Settings;

/**
 * Publishes a system's web-service rules as a plain service class (package wfr.rules.services, named after
 * the system) with one operation per rule, compiled into the classes folder for the SOAP engine.
 */
public class WebServiceExporter implements WebServiceExporterFactoryInterface {
	private static final String PACKAGE = "wfr.rules.services";

	public void export(WFRSystem sys, DBConnection db) throws Exception {
		// With no web-service rules, no source file is written or compiled.
		if (sys.getWebServicesRules() == null || sys.getWebServicesRules().isEmpty())
			return;
		// Class and method names use reduced identifiers, while the string literals keep the
		// original code and rule name, escaped with stringToJava.
		String className = RulesFunctions.reduceVariable(sys.getCode());
		StringBuilder src = new StringBuilder("package ").append(PACKAGE).append(";\n\n");
		src.append("public class ").append(className).append(" {\n");
		for (String rule : sys.getWebServicesRules()) {
			src.append("\tpublic String ").append(RulesFunctions.reduceVariable(rule));
			src.append("(String login, String password, String[] params) throws Exception {\n");
			src.append("\t\treturn wfr.rules.WebServiceExporter.call(\"").append(Functions.stringToJava(sys.getCode()));
			src.append("\", \"").append(Functions.stringToJava(rule)).append("\", login, password, params);\n\t}\n\n");
		}
		src.append("}\n");
		String path = Functions.rulesSourceFolder() + PACKAGE.replace('.', File.separatorChar) + File.separator + className
				+ ".java";
		Functions.saveBytesToFile(src.toString().getBytes(Settings.CHARSET), path);
		Functions.compileFile(path, PACKAGE + "." + className);
	}

	/**
	 * Runs a published rule for a web-service client: logs on, runs the rule in a transaction, returns its text.
	 */
	public static String call(String system, String rule, String login, String password, String[] params) throws Exception {
		WFRSystem sys = WFRLoader.getWFR(system).getSystem();
		WFRData data = sys.logon(login, password, null, true, "", "");
		try {
			WFRRule instance = sys.getRuleManager().getRuleClass(rule,
					new WFRRuleClient(sys, data, new PrintWriter(new StringWriter())), data.connection(), new WFRFormData(), false);
			// Null params give an empty argument array instead of failing.
			Variant[] args = new Variant[params == null ? 0 : params.length];
			for (int i = 0; i < args.length; i++)
				args[i] = new Variant(params[i]);
			data.connection().startTransactionIfNecessary();
			String result = instance.start(args).toString();
			data.connection().commitTransaction();
			return result;
		} catch (Exception e) {
			// Any failure while building or running the rule rolls back before the exception is
			// rethrown to the service client.
			data.connection().rollbackTransaction();
			throw e;
		} finally {
			data.close();
		}
	}
}
