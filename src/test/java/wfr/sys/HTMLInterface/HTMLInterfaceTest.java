/*
 * Drives HTMLInterface.getInstance with a mocked request whose servlet context points at a
 * temporary folder. The test expects an IllegalArgumentException thrown inside
 * WFRConfig.configDir, and checks that WFRConfig had already kept that folder as its directory.
 * firstFrameOf names the WFRConfig method that threw.
 */
package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import wfr.util.WFRConfig;

/**
 * R1 from the web start: the first request of a system gives WFRConfig the webapp's context, then
 * WFRLoader reads the configuration, whose folder stops at an erased system property name.
 */
public class HTMLInterfaceTest {

	@Test
	public void theFirstRequestSetsTheContextAndStopsAtTheConfigurationFolder() throws Exception {
		File webapp = Files.createTempDirectory("webapp").toFile();
		ServletContext context = mock(ServletContext.class);
		// WFRConfig.dir() is later expected to equal this path.
		when(context.getRealPath("")).thenReturn(webapp.getPath());
		when(context.getContextPath()).thenReturn("");
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getServletContext()).thenReturn(context);
		when(request.getSession()).thenReturn(mock(HttpSession.class));
		when(request.getParameter("sys")).thenReturn("DEM");
		try {
			HTMLInterface.getInstance(request);
			fail();
		} catch (IllegalArgumentException e) {
			// System.getProperty(a.a("")), WFRConfig.java:106
			assertEquals("configDir", firstFrameOf(e, WFRConfig.class).getMethodName());
			assertEquals(webapp.getPath(), WFRConfig.dir());
		} finally {
			// WFRConfig's context is static, so it is cleared even when an assertion fails, or
			// later tests would see this folder.
			WFRConfig.setContext((String) null);
		}
	}

	static StackTraceElement firstFrameOf(Throwable e, Class<?> type) {
		for (StackTraceElement frame : e.getStackTrace()) {
			if (frame.getClassName().equals(type.getName())) {
				return frame;
			}
		}
		// The AssertionError names the class and keeps the throwable as its cause.
		throw new AssertionError(type.getName(), e);
	}
}
