/*
 * Runs external commands, or hands them to a WebrunShellInterface set through setOtherShell.
 * execCommandAsList and exec2 return standard output line by line, each line ending in a newline,
 * while exec discards output and waits for the process to exit.
 */
package wfr.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class WebrunShell {
	private static Logger logger = Logger.getLogger(Functions.class);
	private static WebrunShellInterface otherShell = null;
	
	public static void setOtherShell(WebrunShellInterface otherShell) {
		WebrunShell.otherShell = otherShell;
	}
	
	public static String execCommandAsList(String command) throws Exception {
		if (otherShell != null) {
			// Both capturing methods delegate to exec2 of the other shell.
			return otherShell.exec2(command);
		}
		String result = "";
		// The argument list comes from Functions.commandToList, so no shell interprets the
		// command.
		Process proc = new ProcessBuilder(Functions.commandToList(command)).start();
		BufferedReader brproc = null;
		try {
			String line;
			// Only standard output is read, and the method returns once that stream closes,
			// without waiting for the exit code.
			brproc = new BufferedReader(new InputStreamReader(proc.getInputStream())); 
			while ((line = brproc.readLine()) != null) { 
				// Each line gets a newline added, so output "a\r\nb" becomes "a\nb\n".
				result += line + "\n";
			}
		} finally {
			if (brproc != null) {
				brproc.close();
			}
		}
		return result;
	}
	
	public static String exec2(String command) throws Exception {
		if (otherShell != null) {
			return otherShell.exec2(command);
		}
		String result = "";
		String line = "";
		// Runtime.exec(String) splits the command on whitespace, so quoted arguments are not kept
		// together.
		Process proc = Runtime.getRuntime().exec(command);
		BufferedReader brproc = null;
		try {
			brproc = new BufferedReader(new InputStreamReader(proc.getInputStream())); 
			while ((line = brproc.readLine()) != null) { 
				result += line + "\n";
			}
		} finally {
			if (brproc != null) {
				brproc.close();
			}
		}
		return result;
	}

	public static void exec(String command) {
		if (otherShell != null) {
			otherShell.exec(command);
		} else {
			Process proc = null;
			try {
				// Splits on whitespace runs, so "ls  -l /tmp" becomes three arguments; stderr is
				// merged into the discarded output so no pipe is left unread.
				proc = new ProcessBuilder(command.trim().split("[ \t\n\r\f]+")).redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				proc.waitFor();
			} catch (Exception th) {
				// Failures are logged, not thrown, so callers cannot tell whether the command ran.
				logger.error("SYSTEM", "", th.getMessage(), th);
			}
		}
	}
}
