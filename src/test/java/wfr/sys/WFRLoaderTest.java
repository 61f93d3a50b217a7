package wfr.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;

/**
 * R1 as the SOAP services reach it: WFRLoader without WFRConfig's context, whose systems folder is then
 * unknown (WFRConfig.systemsDir() is null).
 */
public class WFRLoaderTest {

	static final File CONNECTION_FILE = new File("src/test/resources/systems/DEM.wfre");

	static void assertNotFound(String code, ExceptionMessage message) throws Exception {
		try {
			WFRLoader.getWFR(code);
			fail(code);
		} catch (SystemNotFoundException e) {
			assertEquals(message, e.getLabelMessage());
		}
	}

	@Test
	public void aSystemNeedsItsCode() throws Exception {
		assertNotFound(null, ExceptionMessage.ERROR_SPECIFY_SYSTEM_CODE);
	}

	@Test
	public void anAddedConnectionFileIsNotRegistered() throws Exception {
		// WFRLoader.java:444 keeps the files of an extension whose name is erased: as written no file has it
		WFRLoader.addWFRE(CONNECTION_FILE);
		assertNull(WFRLoader.getWFREFile("DEM"));
		assertNotFound("DEM", ExceptionMessage.ERROR_SYSTEM_NOT_FOUND);
		// only a loaded system is reloaded
		assertEquals("[INFO_SYSTEM_NOT_STARTED]", WFRLoader.reloadSystem("DEM"));
	}
}
