/*
 * Runs the two command-line entry points with no arguments. The rule executor must fail with a
 * plain Exception, not a subclass. The connection's main must stop with the
 * database-not-supported-by-version refusal.
 */
package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;

/**
 * The command-line starts (README): RuleCommandLineExecutor.main and DBConnection.main.
 */
public class CommandLineTest {

	@Test
	public void ruleExecutorWithoutOptionsIsRefused() throws Exception {
		try {
			// An empty argument array is enough to make the executor refuse.
			RuleCommandLineExecutor.main(new String[0]);
			fail();
		} catch (Exception e) {
			// the list of the missing options, before any connection
			assertEquals(Exception.class, e.getClass());
		}
	}

	@Test
	public void connectionHandTestStopsAtTheEditionCheck() throws Exception {
		try {
			// Even with no arguments, the run reaches the edition check and is refused there.
			DBConnection.main(new String[0]);
			fail();
		} catch (WFRException e) {
			assertEquals(ExceptionMessage.ERROR_DATABASE_NOT_SUPPORTED_BY_VERSION, e.getLabelMessage());
		}
	}
}
