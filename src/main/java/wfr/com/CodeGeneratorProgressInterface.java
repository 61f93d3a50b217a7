package wfr.com;

import wfr.exceptions.ExceptionMessage;

/**
 * Receives the progress of a code generation (wfr.code.CodeGenerator).
 */
public interface CodeGeneratorProgressInterface {
	public void setMessage(ExceptionMessage message, Object... args);

	public void setPercent(int percent);
}
