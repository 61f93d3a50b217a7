/*
 * Calls the wfr.com helpers directly: a Mockito mock of WFRSystem answers only getResources, and a
 * JUnit temporary folder receives the saved properties file.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;
import java.sql.Types;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.util.Resources;

/**
 * The helpers of wfr.com that rule code and pages call: colours, masks, property bags.
 */
public class ComLibraryTest {

	/**
	 * JUnit creates the folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void appearanceTurnsADelphiColourIntoRgb() {
		// 1193046 is hexadecimal 123456; the expected text reverses its bytes to 56 34 12.
		assertTrue(WFRAppearance.getColor("1193046").endsWith("563412"));
	}

	@Test
	public void dataTypeMasksParseThroughTheFormatter() throws Exception {
		WFRSystem sys = mock(WFRSystem.class);
		// Only getResources is stubbed; any other call on the mock returns Mockito's defaults.
		when(sys.getResources()).thenReturn(Resources.getThreadResources());
		WFRDataType date = new WFRDataType(Types.DATE, sys);
		assertEquals(java.sql.Date.valueOf("2026-12-17"), date.extractMask("dd/MM/yyyy", "17/12/2026"));
		WFRDataType text = new WFRDataType(0, "", "", "", sys);
		// The escaped parentheses are literals of the mask, and the extracted value keeps only the
		// ten digits.
		assertEquals("1123456789", text.extractMask("\\(00\\) 0000-0000", "(11) 2345-6789"));
		// An empty mask gives null.
		assertNull(text.extractMask("", "x"));
	}

	@Test
	public void propertiesAreTypedAndSaved() throws Exception {
		WebrunProperties properties = new WebrunProperties();
		properties.put("Width", "120");
		properties.put("ratio", 1.5);
		properties.put("empty", "");
		properties.put("visible", Boolean.TRUE);
		// Names match in any case ("Width" read as "WIDTH"), and the stored string "120" is read
		// as an int.
		assertEquals(120, properties.getInt("WIDTH"));
		// An empty value reads as 0.
		assertEquals(0, properties.getInt("empty"));
		assertEquals(1.5, properties.getDouble("Ratio"), 0);
		assertTrue(properties.getBoolean("visible"));
		assertNull(properties.getString("missing"));
		// A missing name gives null, or "" when the second argument is true.
		assertEquals("", properties.getString("missing", true));
		File file = new File(tmp.getRoot(), "props.xml");
		properties.save(file);
		String saved = new String(Files.readAllBytes(file.toPath()));
		// Checks only that names and values reach the file, not its layout.
		assertTrue(saved.contains("Width") && saved.contains("120") && saved.contains("1.5"));
	}
}
