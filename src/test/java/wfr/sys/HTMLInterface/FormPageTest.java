package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;

import org.jdom.IllegalNameException;
import org.junit.Test;

import wfr.com.BehindTheStart;
import wfr.com.ItemsSession;
import wfr.com.WFRXMLForm;

/**
 * R5: the form page of a system's form (HTMLForm.design, innerHTML), its elements and the grid's pages.
 */
public class FormPageTest extends ItemsSession {

	StringWriter page = new StringWriter();

	@Test
	public void theFormPageStopsAtTheUsersSettingsAndInnerHTMLWritesTheRecord() throws Exception {
		HTMLForm html = BehindTheStart.page(htmli, request, page);
		try {
			html.design();
			fail();
		} catch (IllegalNameException e) {
			// the imports and the page's head are written; the skin of the user's settings reads an
			// element whose name is erased (WFRSkin.java:450)
			assertEquals(450, BehindTheStart.lineOf(e, "wfr.com.WFRSkin$WFRUserInfo"));
		}
		int head = page.getBuffer().length();
		html.innerHTML("");
		// its first line tells whether the form has a record
		assertTrue(page.getBuffer().substring(head).startsWith("true" + System.lineSeparator()));
	}

	@Test
	public void aFormFileThatCannotBeReadFailsTheForm() {
		try {
			new WFRXMLForm(sys, db, "none.xml");
			fail();
		} catch (Exception e) {
		}
	}

	@Test
	public void aPageOpenedWithoutAnOnloadStepHasNone() throws Exception {
		// the part of design after the skin: the form has no element
		HTMLForm html = BehindTheStart.page(htmli, request, page);
		html.createElements();
		html.designOnload();
	}

	@Test
	public void everyElementStopsAtItsErasedTabIndex() throws Exception {
		// image, hidden, chart, label, button, combo box, edit, lookup, detail panel, grid, dual list,
		// check box, radio group, tree view, memo: HTMLElement's fields begin with new Integer("")
		// (HTMLElement.java:126)
		for (char type : "IZALBCEKDGUHRNM".toCharArray()) {
			try {
				HTMLElementFactory.getInstance(htmli, data, BehindTheStart.component(form, type, "NAME"), sys, null, new PrintWriter(page));
				fail(String.valueOf(type));
			} catch (NumberFormatException e) {
				assertEquals(126, BehindTheStart.lineOf(e, HTMLElement.class.getName()));
			}
		}
	}

	@Test
	public void theGridsNavigationShowsAPageOfRowsOrAnEmptyPage() throws Exception {
		HTMLNavigationShow grid = mock(HTMLNavigationShow.class);
		HTMLNavigation navigation = new HTMLNavigation(htmli, grid, 2, data, sys, form, null, "", new PrintWriter(page));
		navigation.navigateResults(form.getCodeStr(), "x", 1, request);
		verify(grid, times(2)).showResult(any(ResultSet.class));
		// next() is the flag of the button: true when there is no next page
		assertFalse(navigation.next());
		HTMLNavigationShow empty = mock(HTMLNavigationShow.class);
		data.setFormResultSet(form.getCodeStr(), db.getResultSet2("SELECT ID, NAME FROM ITEM WHERE ID < 0"));
		navigation = new HTMLNavigation(htmli, empty, 2, data, sys, form, null, "", new PrintWriter(page));
		navigation.navigateResults(form.getCodeStr(), "x", 1, request);
		verify(empty, times(0)).showResult(any(ResultSet.class));
		verify(empty).showResultsDown();
		assertTrue(navigation.next());
	}
}
