package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Arrays;

import org.jdom.IllegalNameException;
import org.junit.Before;
import org.junit.Test;

import wfr.sys.HTMLInterface.HTMLTree;

/**
 * R10: a system's menus (WFRMenu, WFRMenuItem, WFRMenuReport, WFRMenuMakerReport, WFRMenuSeparator)
 * shown by HTMLTree, with their permissions.
 */
public class MenuTest extends ItemsSession {

	WFRMenuItem item;

	@Before
	public void menu() throws Exception {
		item = new WFRMenuItem(db, "10", "Items", null, null, sys);
	}

	@Test
	public void theMenusStopWhereTheyAreReadAndTheTreeAtTheUsersSettings() throws Exception {
		try {
			// the query of the menus is erased (WFRMenu.java:127): it takes no parameter
			WFRMenu.getListMenu(db, sys);
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().startsWith("Invalid value \"1\" for parameter \"parameterIndex\""));
		}
		// the XML file of a deployed system's menus has an erased name
		assertTrue(WFRMenu.getListMenu(db, sys, "").isEmpty());
		StringWriter page = new StringWriter();
		try {
			new HTMLTree(htmli, sys, page).design(Arrays.asList(item));
			fail();
		} catch (IllegalNameException e) {
			// the skin's folder comes from the user's settings, whose element names are erased (WFRSkin.java:450)
			assertEquals(450, BehindTheStart.lineOf(e, "wfr.com.WFRSkin$WFRUserInfo"));
		}
	}

	@Test
	public void eachKindOfMenuTakesItsOwnPermission() throws Exception {
		WFRAccess access = sys.getAccess();
		WFRMenuReport report = new WFRMenuReport(sys, 11, 5, "Prices");
		WFRMenuSeparator separator = new WFRMenuSeparator(sys, "12");
		WFRAccessGroup clerks = new WFRAccessGroup("1", "clerks");
		clerks.setMenuPermission("10", hidden(WFRAccessPermission.getMenuInstance(access, "10")));
		clerks.setReportPermission("5", hidden(WFRAccessPermission.getReportInstance(access, "5")));
		WFRAccessUser ana = new WFRAccessUser(1, "ana", "Ana", 'N', 0, null);
		ana.setGroup(clerks);
		assertFalse(item.getPermission(ana, access).getVisible());
		// a report's menu takes the report's permission
		assertFalse(report.getPermission(ana, access).getVisible());
		assertTrue(separator.getPermission(ana, access).getVisible());
		// a user of two groups: a menu one group hides and the other shows is shown with the groups'
		// default permissions, hidden without them
		WFRAccessGroup buyers = new WFRAccessGroup("2", "buyers");
		buyers.setMenuPermission("10", WFRAccessPermission.getMenuInstance(access, "10"));
		ana.addGroup(buyers);
		assertTrue(item.getPermission(ana, access).getVisible());
		sys.useGroupsDefaultPermission = false;
		assertFalse(item.getPermission(ana, access).getVisible());
		// a maker report's menu reads its form (and adds it to the system) when it is asked for: the
		// form's query is erased and takes no parameter (WFRDBForm.java:43)
		WFRMenuMakerReport makerReport = new WFRMenuMakerReport(sys, 13, 7, "Price list");
		try {
			makerReport.getForm(db);
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().startsWith("Invalid value \"1\" for parameter \"parameterIndex\""));
		}
	}

	static WFRAccessPermission hidden(WFRAccessPermission permission) {
		permission.setVisible(false);
		return permission;
	}
}
