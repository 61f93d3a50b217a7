package wfr.com;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * A menu item and/or container for other menu items allowing multi level menu definitions.
 */
public class WFRMenu {
	protected boolean accessmode;
	protected String code = "";
	protected WFRSystem system;
	private static Logger logger = Logger.getLogger(WFRMenu.class);
	protected boolean manager;
	protected ArrayList<WFRMenu> subMenus;
	protected String description = "";

	/**
	 * Adds a sub-menu
	 * @param menu The menu to add
	 * @return The instance of the parent menu of the added sub-menu
	 */
	public WFRMenu addSubMenu(WFRMenu menu) {

		subMenus.add(menu);
		return this;
	}

	public WFRMenu(WFRSystem sys) {
		this.subMenus = new ArrayList<WFRMenu>();
		this.manager = false;
		this.accessmode = false;
		this.system = sys;
	}

	public List<WFRMenu> getSubMenus() {
		return this.subMenus;
	}

	public WFRMenu() {
		this.subMenus = new ArrayList<WFRMenu>();
		this.manager = false;
		this.accessmode = false;
	}

	public void clear() {
		this.subMenus.clear();
	}

	/**
	 * Gets the code for this menu item
	 * @return The code of the menu
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * Gets whether this menu has manager access
	 * @return True if the menu has manager access. False otherwise.
	 */
	public boolean getManager() {
		return this.manager;
	}

	private static WFRMenu getMenu(DBConnection conn, ResultSet rs, WFRSystem sys) throws Exception {

		WFRMenu f = null;

		char c = ' ';

		if (rs.getString(a.a("")) != null) {
			c = rs.getString(a.a("")).charAt(0);
		}

		switch (c) {
			case 'F' :
				return new WFRMenuItem(conn, rs, sys);
			case 'M' :
				return new WFRMenuMakerReport(sys, rs.getInt(a.a("")), rs.getInt(a.a("")), rs.getString(a.a("")));
			case 'R' :
				return new WFRMenuReport(sys, rs.getInt(a.a("")), rs.getInt(a.a("")), rs
					.getString(a.a("")));
			case 'S' :
				return new WFRMenuItem(conn, rs, sys);

		}

		return f;
	}

	/**
	 * Sets this menu as manager
	 * @param manager The manager to set
	 */
	public void setManager(boolean manager) {
		this.manager = manager;
	}

	/**
	 * Retrieves a system's menu from the database
	 * @param conn The database connection to use
	 * @param sys The {@link WFRSystem} whose menu is to be retrieved
	 * @return A {@link List} of {@link WFRMenu}'s corresponding to each menu item
	 * @throws Exception If there is an error
	 */
	public static List<WFRMenu> getListMenu(DBConnection conn, WFRSystem sys) throws Exception {
		
		ArrayList<WFRMenu> menus = new ArrayList<WFRMenu>();
		ResultSet rs = null;
		WFRMenu tmp;

		try {
			rs = conn.getResultSetParameterized(a.a(""), sys.getRealCode());
	
			while (rs.next()) {
	
				tmp = null;
	
				if (rs.getString(a.a("")) != null && rs.getString(a.a("")).compareToIgnoreCase("") == 0) {
	
					// Separators are not added at the top level
	
				} else if ((tmp = getMenu(conn, rs, sys)) != null) {
				
					tmp.createSubMenus(conn, sys);
					menus.add(tmp);
				}
				
			}
			
			menus.trimToSize();
			
		} finally {
			DBConnection.close(rs); rs = null;
		}
		
		return menus;
	}

	/**
	 * Retrieves a system's menu from an XML definition
	 * @param conn The database connection to use
	 * @param sys The {@link WFRSystem} whose menu is to be retrieved
	 * @param menuPath Not used; the XML file is looked up in the system's class folder
	 * @return A {@link List} of {@link WFRMenu}'s corresponding to each menu item
	 * @throws Exception If there is an error
	 */
	public static List<WFRMenu> getListMenu(DBConnection conn, WFRSystem sys, String menuPath) throws Exception {
		
		ArrayList<WFRMenu> menus = new ArrayList<WFRMenu>();
		
		Document doc = null;
      try {
			SAXBuilder builder = new SAXBuilder();
				
			doc = builder.build(new File(Functions.classFolder(sys.getClass()) + a.a("")));
			List elements = doc.getRootElement().getChildren(a.a(""));
			
			createMenuList(conn, sys, elements, menus);
      
      } catch (Exception e) {
	       logger.error("", sys.getCode(), e);
      }
 	
      menus.trimToSize();
      
		return menus;

	}
	
	private static void createMenuList(
			DBConnection conn, 
			WFRSystem sys, 
			List<Element> el, 
			List<WFRMenu> menus) throws Exception {
		
		Iterator<Element> i = el.iterator();
		
		while (i.hasNext()) {

			Element element = i.next();
			
			WFRMenu menu = null;

			if ("".equals(element.getAttributeValue(a.a("")))) {

				menu = new WFRMenuSeparator();

			} else if (element.getChild(a.a("")) != null) {
				
				menu = new WFRMenuItem(conn, String.valueOf(getCode(element.getAttributeValue(a.a("")))), element.getChild("").getValue(), null, element.getChild(a.a("")).getValue(), sys);

			} else if (element.getChild(a.a("")) != null) {
				
				menu = new WFRMenuReport(sys, getCode(element.getAttributeValue(a.a("")))
							, Integer.parseInt(element.getChild(a.a("")).getValue())
							, element.getChild("").getValue());
			} else {
				
				menu = new WFRMenuItem(conn, element.getAttributeValue(a.a("")), element.getChild("").getValue(), null, null, sys);
				
			}
			
			menus.add(menu);

			List<Element> subMenus = element.getChildren(a.a(""));

			if (subMenus.size() > 0) {
				
				createMenuList(conn, sys, subMenus, menu.getSubMenus());
			}
			
		}
	}

	/**
	 * Create all the sub-menus for each of the menu items
	 * @param conn The database connection to use
	 * @param sys The {@link WFRSystem} corresponding to this menu
	 * @throws Exception If there is an error
	 */
	public void createSubMenus(DBConnection conn, WFRSystem sys) throws Exception {
		ResultSet rs = null;

		try {
			rs = conn.getResultSet(a.a("") + this.code + a.a(""));
	
			while (rs.next()) {
	
				WFRMenu tmp = null;
	
				String descripcion;
	
				if ((descripcion = rs.getString(a.a(""))) == null) descripcion = "";
	
				if (rs.getString(a.a("")) != null && rs.getString(a.a("")).compareToIgnoreCase("") == 0) {
	
					this.subMenus.add(new WFRMenuSeparator(sys, rs.getString(a.a(""))));
				}
	
				if ((tmp = getMenu(conn, rs, sys)) != null) {
	
					tmp.createSubMenus(conn, sys);
					this.subMenus.add(tmp);
				}
			}
			
			this.subMenus.trimToSize();
			
		} finally {
			DBConnection.close(rs); rs = null;
		}

	}

	/**
	 * Gets for an {@link WFRAccessUser} the {@link WFRAccessPermission} for this menu from the {@link WFRAccess}
	 * @param user The user which permission is to be retrieved
	 * @param access The {@link WFRAccess} object where the permission is located
	 * @return The {@link WFRAccessPermission} for the specified user for this menu
	 * @throws Exception If there is an error
	 */
	public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess access) throws Exception {
		return access.getDefaultPermission();
	}

	/**
	 * Main constructor
	 * @param sys The {@link WFRSystem} corresponding to this menu
	 * @param des The description for this menu
	 * @param code The code for this menu
	 */
	public WFRMenu(WFRSystem sys, String des, String code) {
		
		this.subMenus = new ArrayList<WFRMenu>();
		this.manager = false;
		this.accessmode = false;
		this.system = sys;

		this.description = des.replaceAll(a.a(""), "");

		this.code = code;
	}

	/**
	 * Gets the access mode to access the menu
	 * @return The access mode to this menu
	 */
	public boolean getAccessMode() {
		return this.accessmode;
	}

	private static int getCode(String code) {

		try {
			return Integer.parseInt(code);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Sets the access mode
	 * @param accessmode The access mode to be set
	 */
	public void setAccessMode(boolean accessmode) {
		this.accessmode = accessmode;
	}

	/**
	 * Gets the description for the menu
	 * @return The description
	 */
	public String getDescription() {

		if (this.system != null) {
			return Functions.translate(this.description, (String) null, this.system.getApplicationResources());
		}

		return this.description;

	}
}
