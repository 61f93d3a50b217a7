package wfr.util;

/**
 * A shell that runs commands in place of WebrunShell's own (set with WebrunShell.setOtherShell).
 */
public interface WebrunShellInterface {
	public String exec2(String command) throws Exception;

	public void exec(String command);
}
