package wfr.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

/**
 * R5, R6, R10, R11, R12 from the web start: the form, menu, report and export pages of a system.
 */
public class FormsIT {

	@Test
	public void thePagesStopInTheControllerTagBeforeTheirBody() throws Exception {
		String[] pages = { "/form.jsp?sys=DEM&form=7", "/form.jsp?sys=DEM&form=7&action=post", "/menu.jsp?sys=DEM",
				"/report.jsp?sys=DEM&report=5", "/export.jsp?sys=DEM&form=7&type=xml" };
		for (String page : pages) {
			HttpURLConnection con = WebFrontIT.get(page);
			String body = WebFrontIT.body(con);
			// the action of the tag gets the session's HTMLInterface, whose system does not start (the
			// runtime's stops): the controller answers in place of the page
			assertTrue(page, body.contains("at wfr.tags.JSPControllerTag.doStartTag"));
			assertFalse(page, body.contains("at wfr.sys.HTMLInterface.HTMLForm"));
			assertFalse(page, body.contains("at wfr.sys.HTMLInterface.HTMLTree"));
			assertFalse(page, body.contains("at wfr.com.WFRExport"));
		}
	}
}
