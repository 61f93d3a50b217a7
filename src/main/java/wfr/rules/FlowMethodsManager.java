/*
 * Loads the system's flow functions, each a name with optional Java and JavaScript bodies, and
 * turns them into generated code. setWebrunFunctions must run first: it fills the functions map
 * and the set of names that have Java code. compileJavaFunctions then writes one class with a
 * static method per Java function and compiles it, and compileJavascriptFunctions writes one JS
 * file whose name tracks its content. WFRRuleCompiler asks hasFunction and getJavaClassName to
 * turn a rule's call into a direct static call. Subclasses change only the source extension and
 * the compile step.
 */
package wfr.rules;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * The system's flow functions: read from the repository with their Java and JavaScript code, compiled
 * into one class of static methods called by server rules and one JS file imported by the forms.
 */
public class FlowMethodsManager {
	/**
	 * Package of the generated class, also used as the folder path of its source file.
	 */
	private static final String PACKAGE = "wfr.rules.functions";
	private static Logger logger = Logger.getLogger(FlowMethodsManager.class);

	protected WFRSystem sys;
	/**
	 * Reduced name to {Java body, JavaScript body}, in the order the rows were read, which keeps
	 * the JS file's content and name stable for the same rows.
	 */
	private Map<String, String[]> functions = new LinkedHashMap<String, String[]>();
	/**
	 * Only names whose Java body is not blank; removeFromSession leaves this set as it is, so
	 * hasFunction keeps answering after the code is dropped.
	 */
	private Set<String> javaFunctions = new HashSet<String>();
	/**
	 * Stays null until compileJavascriptFunctions runs.
	 */
	private String rulesFunctionsName;

	public FlowMethodsManager(WFRSystem sys) {
		this.sys = sys;
	}

	public void setWebrunFunctions(DBConnection db) throws Exception {
		DBConnection con = sys.getFRConnection(db);
		ResultSet rs = null;
		try {
			rs = con.getResultSet(a.a(""));
			while (rs.next()) {
				// The name becomes an identifier usable as both a Java method and a JS function
				// name; when two rows reduce to the same name, the later row replaces the earlier.
				String name = RulesFunctions.reduceVariable(rs.getString(a.a("")));
				String java = rs.getString(a.a(""));
				functions.put(name, new String[] { java, rs.getString(a.a("")) });
				if (java != null && java.trim().length() > 0)
					javaFunctions.add(name);
			}
		} catch (SQLException e) {
			// A query error is logged and not thrown, so the functions read before it stay loaded.
			logger.error("", sys.getCode(), e.getMessage(), e);
		} finally {
			DBConnection.close(rs);
			sys.closeTempConnection(con);
		}
	}

	public void compileJavaFunctions() throws Exception {
		// With no Java function, no class is written or compiled.
		if (javaFunctions.isEmpty())
			return;
		StringBuilder src = new StringBuilder("package ").append(PACKAGE).append(";\n\n");
		src.append("import wfr.database.DBConnection;\nimport wfr.rules.*;\nimport wfr.sys.WFRFormData;\n\n");
		src.append("public class ").append(getClassName()).append(" {\n");
		for (String name : javaFunctions) {
			// The signature matches the call WFRRuleCompiler.function writes (manager, connection,
			// client, fields and then each argument), the arguments arriving as the params
			// varargs.
			src.append("\tpublic static Variant ").append(name).append("(WFRRuleManager manager, DBConnection connection, ");
			src.append("WFRRuleClient client, WFRFormData form, Variant... params) throws Exception {\n");
			// The stored Java body is inserted as it is, so it must return a Variant.
			src.append(functions.get(name)[0]).append("\n\t}\n\n");
		}
		src.append("}\n");
		// With '/' as separator and the reduced system code C, the source goes to the rules source
		// folder plus wfr/rules/functions/C with the extension of sourceExtension.
		String path = Functions.rulesSourceFolder() + PACKAGE.replace('.', File.separatorChar) + File.separator
				+ getClassName() + sourceExtension();
		Functions.saveBytesToFile(src.toString().getBytes(Settings.CHARSET), path);
		compile(path);
	}

	public void compileJavascriptFunctions() throws Exception {
		StringBuilder js = new StringBuilder();
		for (Map.Entry<String, String[]> function : functions.entrySet()) {
			// Functions without JavaScript are skipped; each one is written as a function with no
			// declared parameters.
			if (function.getValue()[1] != null)
				js.append("function ").append(function.getKey()).append("() {\n").append(function.getValue()[1]).append("\n}\n");
		}
		// The content's hash goes into the name, so changed functions give a new file name: for
		// system S and a hash of -123 the name is FILE_DIR/S_123.js.
		rulesFunctionsName = WFRRuleJSSystemManager.FILE_DIR + "/" + sys.getCode() + "_" + Math.abs(js.toString().hashCode()) + ".js";
		Functions.saveBytesToFile(js.toString().getBytes(Settings.CHARSET), WFRConfig.dir() + File.separator + rulesFunctionsName);
	}

	/**
	 * Drops the functions' code once compiled; their names stay known to the rule compiler.
	 */
	public void removeFromSession() {
		functions.clear();
	}

	public String getRulesFunctionsName() {
		return rulesFunctionsName;
	}

	/**
	 * Takes a reduced name and knows only functions with Java code.
	 */
	public boolean hasFunction(String name) {
		return javaFunctions.contains(name);
	}

	public String getJavaClassName() {
		return PACKAGE + "." + getClassName();
	}

	private String getClassName() {
		return RulesFunctions.reduceVariable(sys.getCode());
	}

	protected String sourceExtension() {
		return ".java";
	}

	protected void compile(String path) throws Exception {
		Functions.compileFile(path, getJavaClassName());
	}
}
