/*
 * Checks the wfr.util helpers that rule code and pages call: typed reads from JsonConverter, order
 * keeping in SerializedList and exclusive names in StringSemaphore. It also covers commands run
 * through Functions.exec and WebrunShell, Logger's debug switch and Resources' locale lookup.
 * Static state that a test changes (System.out and err, Logger.debugMode, the thread's Resources,
 * held semaphore names) is put back in finally or by releasing.
 */
package wfr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The helpers of wfr.util that rule code and pages call.
 */
public class LibraryCallsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Item does not override equals, so indexOf finding a new Item("g0") shows the list matches by
	 * GUID.
	 */
	static class Item implements GUIDInterface, Serializable {
		private static final long serialVersionUID = 1L;
		private final String guid;

		Item(String guid) {
			this.guid = guid;
		}

		public String getGUID() {
			return guid;
		}
	}

	@Test
	public void jsonConverterReadsTypedValues() {
		JsonConverter json = new JsonConverter("{\"n\":\"42\",\"x\":\"4x\",\"d\":\"17/12/2026\",\"b\":\"true\"}");
		assertEquals(42, json.getValueAsInt("n"));
		assertEquals(42L, json.getValueAsLong("n"));
		// Text that is no number reads as 0, as does a missing key.
		assertEquals(0, json.getValueAsDouble("x"), 0);
		assertEquals(0, json.getValueAsInt("missing"));
		assertEquals(Functions.toDate("2026-12-17", "yyyy-MM-dd"), json.getValueAsDate("d", "dd/MM/yyyy"));
		assertTrue(json.getValueAsBoolean("b"));
	}

	@Test
	public void serializedListKeepsItsOrderOnInsertAndRemove() {
		SerializedList<Item> list = new SerializedList<Item>(tmp.getRoot());
		// Twelve items g0 to g11; first goes in at 0, shifting them to 1 to 12. Removing index 5
		// drops g4, leaving 12 items with g3 at 4, g5 at 5 and g11 at 11.
		for (int i = 0; i < 12; i++)
			list.add(new Item("g" + i));
		list.add(0, new Item("first"));
		list.remove(5);
		assertEquals(12, list.size());
		assertEquals("first", list.get(0).getGUID());
		assertEquals("g3", list.get(4).getGUID());
		assertEquals("g5", list.get(5).getGUID());
		assertEquals("g11", list.get(11).getGUID());
		assertEquals(1, list.indexOf(new Item("g0")));
	}

	@Test
	public void stringSemaphoreRefusesAHeldName() throws Exception {
		// Clears the name in case an earlier test left it held.
		StringSemaphore.release("job");
		assertTrue(StringSemaphore.acquire("job", 0));
		boolean[] other = new boolean[1];
		// The other thread waits 50 ms for the held name and must give up; the array carries its
		// result out of the lambda.
		Thread thread = new Thread(() -> other[0] = StringSemaphore.acquire("job", 50));
		thread.start();
		thread.join();
		assertFalse(other[0]);
		assertTrue(StringSemaphore.acquire("another", 0));
		StringSemaphore.release("job");
		assertTrue(StringSemaphore.acquire("job", 0));
		StringSemaphore.release("job");
		StringSemaphore.release("another");
	}

	@Test(timeout = 20000)
	public void webrunShellRunsACommand() throws Exception {
		// 300000 bytes of output exceeds a typical pipe buffer, so exec must drain it or hang; the
		// timeout turns a hang into a failure.
		Functions.exec("head -c 300000 /dev/zero");
		assertEquals("a b\n", WebrunShell.exec2("echo a b"));
		// The quoted a  b stays one argument with both spaces.
		assertEquals("a  b c\n", WebrunShell.execCommandAsList("echo \"a  b\" c"));
	}

	@Test
	public void loggerPrintsOnlyInDebugMode() {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try {
			Logger logger = Logger.getLogger(LibraryCallsTest.class);
			logger.error("SYS", "job", "failed", new IllegalStateException("boom"));
			assertTrue(printed.toString().contains("boom"));
			printed.reset();
			Logger.debugMode = false;
			logger.error("SYS", "job", "failed", new IllegalStateException("quiet"));
			assertEquals(0, printed.size());
		} finally {
			// debugMode is static and was on, as the first print showed, so it is set back for
			// other tests.
			Logger.debugMode = true;
			System.setOut(out);
			System.setErr(err);
		}
	}

	@Test
	public void resourcesFollowTheBrowserLocale() {
		Resources resources = Resources.getThreadResources();
		String missing = resources.getString("no.such.key");
		// A missing key comes back in brackets ending with the key, and a given default replaces
		// that.
		assertTrue(missing.startsWith("[") && missing.endsWith("no.such.key]"));
		assertEquals("fallback", resources.getString("no.such.key", "fallback"));
		assertEquals("yyyy-MM-dd", resources.getDatePattern());

		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpSession session = mock(HttpSession.class);
		when(request.getSession()).thenReturn(session);
		when(request.getLocales()).thenReturn(Collections.enumeration(Arrays.asList(Locale.GERMANY, Locale.FRANCE)));
		try {
			Resources french = Resources.getInstance(request, null);
			assertEquals(',', french.getDecimalSymbols().getDecimalSeparator());
			// getInstance stores its Resources in the session under locale and as the thread's
			// Resources.
			verify(session).setAttribute("locale", french);
			assertTrue(french == Resources.getThreadResources());
		} finally {
			// Clears the thread's Resources so this request's locale does not reach later tests on
			// this thread.
			Resources.setThreadResources(null);
		}
	}
}
