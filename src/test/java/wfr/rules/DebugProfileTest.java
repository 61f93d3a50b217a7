/*
 * Tests the security checks of the debugger and the profiler, and when a session's profiler
 * becomes active, all against a mocked WFRSystem. The request that the checks read is set in
 * HTMLInterface.CURRENT_REQUEST. After each test, tearDown removes that request and the profiler
 * kept for session "s1", so no state carries over into the next test.
 */
package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.HTMLInterface;

/**
 * What DebugAction (debug.jsp) asks of the debugger and the profiler of a session: who may ask, and
 * when they switch on.
 */
public class DebugProfileTest {
	private WFRSystem sys = mock(WFRSystem.class);

	@After
	public void tearDown() {
		HTMLInterface.CURRENT_REQUEST.remove();
		ProfileManager.removeProfileManager(sys, "s1");
	}

	@Test
	public void requestWithoutTheMakersHeaderIsRefused() throws Exception {
		// A Mockito mock returns null for every header, so the header the check looks for is
		// absent.
		HTMLInterface.CURRENT_REQUEST.set(mock(HttpServletRequest.class));
		try {
			DebugManager.validateSecurity();
			fail();
		} catch (WFRException e) {
			assertEquals(ExceptionMessage.ERROR_DENIED_ACCESS, e.getLabelMessage());
		}
		// With no current request at all, the profiler's check refuses as well.
		HTMLInterface.CURRENT_REQUEST.remove();
		try {
			ProfileManager.validateSecurity();
			fail();
		} catch (WFRException e) {
			assertEquals(ExceptionMessage.ERROR_DENIED_ACCESS, e.getLabelMessage());
		}
	}

	@Test
	public void profilerSwitchesOnInDevelopmentModeOnly() throws Exception {
		when(sys.getCode()).thenReturn("TST");
		ProfileManager profiler = ProfileManager.getMyProfileManager(sys, "s1");
		// While development mode is off, start returns an empty string and the profiler does not
		// become active.
		assertEquals("", profiler.start());
		assertFalse(profiler.isActive());
		profiler.setDevelopmentMode(true);
		profiler.start();
		assertTrue(profiler.isActive());
		// getMyProfileManager registers the instance under the system and the session, so a lookup
		// returns that same instance; this is why tearDown removes it.
		assertSame(profiler, ProfileManager.getProfileManager(sys, "s1"));
		profiler.finish();
		assertFalse(profiler.isActive());
	}
}
