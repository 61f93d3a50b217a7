/*
 * Passes compilation to a WebrunCompilerInterface, set through setCompiler or created on first use
 * from a class named in a system property; without one, both compileFile calls do nothing.
 */
package wfr.util;

import unnamed.a;

public class WebrunCompiler {
	private static WebrunCompilerInterface definedCompiler = null;
	/**
	 * Set only after instantiation succeeds, so an exception propagates to the caller and init is
	 * retried later.
	 */
	private static boolean initializated = false;
	
	public static void compileFile(String[] files, String directory, String addCodePath) throws Exception {
		init();
		if (definedCompiler != null) {
			definedCompiler.compileFile(files, directory, addCodePath);
		}
	}
	
	public static boolean hasUserDefinedCompiler() throws Exception {
		init();
		return definedCompiler != null;
	}

	public static void compileFile(String[] files, String directory, String customExtension, String java_version) throws Exception {
		init();
		if (definedCompiler != null) {
			definedCompiler.compileFile(files, directory, customExtension, java_version);
		}
	}
	
	public static void setCompiler(WebrunCompilerInterface compiler) {
		definedCompiler = compiler;
	}
	
	private static void init() throws Exception {
		if (initializated == false) {
			String className = null;
			if ((className = System.getProperty(a.a(""))) != null && className.length() > 0) {
				definedCompiler = (WebrunCompilerInterface)Class.forName(className).newInstance();
			}
			initializated = true;
		}
	}
}
