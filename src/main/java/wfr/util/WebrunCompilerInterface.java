package wfr.util;

/**
 * A compiler that WebrunCompiler uses in place of the JDK's when one is defined.
 */
public interface WebrunCompilerInterface {
	public void compileFile(String[] files, String directory, String addCodePath) throws Exception;

	public void compileFile(String[] files, String directory, String customExtension, String java_version) throws Exception;
}
