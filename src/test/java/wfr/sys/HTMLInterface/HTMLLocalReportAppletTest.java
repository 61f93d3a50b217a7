package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;

import org.junit.Test;

/**
 * R11: the local report applet, started as a browser's applet host starts it (stub, init, start);
 * no browser hosts applets here.
 */
public class HTMLLocalReportAppletTest {

	@Test
	public void theHostStartsTheAppletWhichStopsAtAnErasedSystemProperty() throws Exception {
		// an applet is an AWT panel: a host with no display that is not headless
		System.setProperty("java.awt.headless", "false");
		HTMLLocalReportApplet applet = new HTMLLocalReportApplet();
		AppletStub stub = mock(AppletStub.class);
		when(stub.getCodeBase()).thenReturn(new URL("http://127.0.0.1/"));
		when(stub.getParameter("")).thenReturn("reports");
		applet.setStub(stub);
		PrintStream console = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		try {
			applet.init();
			applet.start();
		} finally {
			System.setOut(console);
		}
		// the folder is a parameter of the page (its name is erased); the folder's parent is a system
		// property whose name is erased (HTMLLocalReportApplet.java:114): init reports it and stops
		verify(stub, atLeastOnce()).getParameter("");
		assertTrue(seen.toString().contains("key can't be empty"));
	}
}
