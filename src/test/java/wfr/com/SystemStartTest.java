package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import wfr.database.DBConnection;
import wfr.database.DBConnection.DBConnectionProperties;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.WFR;

/**
 * R2 and R14 from the connection file of a system, as WFRLoader hands it on: where the start of the
 * system and the database access stop.
 */
public class SystemStartTest {

	static final File CONNECTION_FILE = new File("src/test/resources/systems/DEM.wfre");

	interface Call {
		void run() throws Exception;
	}

	/** The call fails with the exception type in the method of the class named: the first wfr frame. */
	static void assertStopsIn(Class<? extends Throwable> type, String method, Call call) throws Exception {
		try {
			call.run();
			fail(method);
		} catch (Exception e) {
			assertEquals(type, e.getClass());
			for (StackTraceElement frame : e.getStackTrace()) {
				if (frame.getClassName().startsWith("wfr.")) {
					assertEquals(method, frame.getClassName() + "." + frame.getMethodName());
					return;
				}
			}
			fail(method);
		}
	}

	@Test
	public void theStartStopsWhereItLooksForAGeneratedSystemClass() throws Exception {
		WFREFile file = new WFREFile(CONNECTION_FILE);
		assertEquals("DEM", file.getCode());
		// WFRSystem.getInstance (WFRSystem.java:495) asks WebrunClassLoader, which reads an erased
		// system property (WebrunClassLoader.java:34)
		assertStopsIn(IllegalArgumentException.class, "wfr.util.WebrunClassLoader.init", () -> new WFR(file));
		// a system of the database (WFRDBSystem) stops in create before its connection: the platform
		// test reads an erased system property (WFRSystem.java:2128, Functions.java:2275)
		assertStopsIn(IllegalArgumentException.class, "wfr.util.Functions.platform",
				() -> WFRSystem.getInstance(file, true, false));
	}

	@Test
	public void aConnectionFromTheConnectionFileStopsAtAnErasedUrlPattern() throws Exception {
		// DBConnection.java:524-527: the pattern is erased, so it has no group 1
		assertStopsIn(IndexOutOfBoundsException.class, "wfr.database.DBConnection.createConnection",
				() -> DBConnection.createConnection(new WFREFile(CONNECTION_FILE)));
	}

	@Test
	public void theEditionCheckRefusesEveryDatabase() throws Exception {
		DBConnectionProperties properties = new DBConnectionProperties();
		properties.className = "org.h2.Driver";
		properties.url = "jdbc:h2:mem:dem";
		// DBConnection.java:693-700: the edition constants are erased, so every driver name is refused
		for (String driver : new String[] { "h2", "" }) {
			properties.drivername = driver;
			try {
				new DBConnection(properties);
				fail(driver);
			} catch (WFRException e) {
				assertEquals(ExceptionMessage.ERROR_DATABASE_NOT_SUPPORTED_BY_VERSION, e.getLabelMessage());
			}
		}
	}
}
