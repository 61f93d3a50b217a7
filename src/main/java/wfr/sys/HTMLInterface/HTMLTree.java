/*
 * Writes a menu hierarchy as lines of text to a writer. design walks the top-level menus, checks
 * each one against the user's permission, the manager flag and the access type, and writes one
 * line per menu it keeps. A menu that has children and is not read-only gets a new folder index,
 * and designSubFolders then writes its children, recursing into nested menus. indexMenu and
 * parentCode are shared by every call, and setAccess should be called before design.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.List;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRMenu;
import wfr.com.WFRMenuItem;
import wfr.com.WFRMenuReport;
import wfr.com.WFRMenuSeparator;
import wfr.com.WFRSystem;
import wfr.util.Functions;

/**
 * Esta classe é implementada para gerar a hierarquia de menus.
 *
 */
public class HTMLTree {

	private PrintWriter out;
	private HTMLInterface htmli;
	/**
	 * In PERMISSION mode every menu is written and none is treated as read-only; any other value,
	 * including null, skips hidden menus.
	 */
	private AccessType access;
	/**
	 * Code of the menu whose children are being written, or empty at the top level.
	 */
	private String parentCode = "";
	private WFRSystem sys;
	/**
	 * Next folder index to hand out. It starts at 1, grows by one for each folder line written,
	 * and design never resets it.
	 */
	private int indexMenu = 1;
	
	/**
	 * A mutable int passed down the recursion. designSubFolders increments it on each call, but
	 * nothing here reads it.
	 */
	@Deprecated
	private class Counter {
		private int value;
		
		@Deprecated
		public void inc() {
			this.value++;
		}
		
		@Deprecated
		public int getValue() {
			return value;
		}
		
		@Deprecated
		public void setValue(int a) {
			this.value = a;
		}
		
		public Counter(int a) {
			this.value = a;
		}
	}
	
	/**
	 * Cria a árvore de menus que escreve no writer informado.
	 * @param wfr
	 * @param sys
	 * @param out
	 * @deprecated
	 */
	@Deprecated
	public HTMLTree(HTMLInterface wfr, WFRSystem sys, Writer out) {
		this.out = new PrintWriter(out);
		this.htmli = wfr;
		this.sys = sys;
	}
	
	/**
	 * Informa o tipo de acesso para que a classe gere o controle corretamente
	 * @param type
	 */
	public void setAccess(AccessType type) {
		this.access = type;
	}
	
	/**
	 * Método que gera a árvore de menus
	 * @param menuList
	 * @throws Exception
	 * @deprecated
	 */
	@SuppressWarnings("unchecked")
	@Deprecated
	public void design(List menuList) throws Exception {
				
		out.println("");
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("")+
				            htmli.getSkin().getDir()+a.a(""));
		out.println(a.a("")+htmli.getSystem().getCode() +a.a(""));
		
		Counter counter = new Counter(0);
		WFRMenu menu;
		WFRAccessPermission ap;
		boolean visible;
		
		for (int x=0; x < menuList.size(); x++) {
			// After designSubFolders returns, parentCode still holds the previous top-level code,
			// so it is cleared before the next top-level menu is written.
			parentCode = "";
			menu		= (WFRMenu)menuList.get(x);
			ap			= menu.getPermission(htmli.getAcessUser(), sys.getAccess());
			visible		= ap.getVisible();
			
			// Manager-only menus are hidden from non-managers, and PERMISSION mode can still bring
			// them back below.
			if (menu.getManager() && !htmli.isManager())
				visible = false;
			
			if (menu.getAccessMode() && (access != AccessType.PERMISSION))
				visible = false;
				
			if (visible || (access == AccessType.PERMISSION)) {
				boolean readOnly = false;
				// A disabled or read-only menu is written as a plain line and its children are
				// skipped.
				if ((!ap.getEnabled() || ap.getReadOnly()) && (access != AccessType.PERMISSION)) {
					readOnly = true;
				}
			
				// For example, with indexMenu 1, a menu with two submenus is written as folder 1.
				// indexMenu then becomes 2, and its children are written under parent index 1.
				if ((menu.getSubMenus().size() > 0) && !readOnly) {
					out.println(a.a("")+indexMenu+
							a.a("")+
						Functions.stringToJs(menu.getDescription())+
							a.a("")+menu.getCode()+a.a("")+parentCode+
					a.a("")
					+Functions.stringToJs(menu.getDescription().replace(a.a(""), a.a("")) )
							+a.a(""));
					indexMenu++;
					parentCode = menu.getCode();
					designSubFolders(menu.getSubMenus(),counter,true);
				}else{
					out.println(a.a("")
					+Functions.stringToJs(menu.getDescription())+
							a.a("") +menu.getCode()+a.a("")+parentCode+
					a.a("")
					+Functions.stringToJs(menu.getDescription().replace(a.a(""), a.a("")) )
							+a.a(""));
				}
			}
		}
		out.println(a.a("") );
		out.println(a.a("") );
		out.println("");
	}
	
	@SuppressWarnings("unchecked")
	@Deprecated
	private void designSubFolders(List subMenuList, Counter counter, boolean first) throws Exception {
		counter.inc();
		// the parent of this sub-menu's items, again after each of their own sub-menus
		String parent = parentCode;
		
		WFRMenu menu;
		WFRAccessPermission ap;
		boolean visible;
		
		// The caller increments indexMenu right after writing the folder line, so this is that
		// folder's own index.
		int currentIndex = indexMenu-1;
		
		for (int x = 0;x < subMenuList.size(); x++) {
			menu		= (WFRMenu)subMenuList.get(x);
			
			// A blank description turns the entry into a separator, and its permission is then
			// taken from the new separator object.
			if (menu.getDescription().trim().equals(a.a(""))) {
				menu = new WFRMenuSeparator();
			}
			
			ap			= menu.getPermission(htmli.getAcessUser(), sys.getAccess());
			visible		= ap.getVisible();
			
			if (menu.getManager() && !htmli.isManager())
				visible = false;
			
			if (menu.getAccessMode() && (access != AccessType.PERMISSION))
				visible = false;
			
			if (visible || (access == AccessType.PERMISSION)) {
				boolean readOnly = false;
				if ((!ap.getEnabled() || ap.getReadOnly()) && (access != AccessType.PERMISSION)) {
					readOnly = true;
				}
				
				if ((access == AccessType.PERMISSION) && sys.getAccess().hasMenuRestrictions(menu.getCode()));
				
				if(menu instanceof WFRMenuItem) {
					WFRMenuItem subMenuItem = (WFRMenuItem)subMenuList.get(x);
					
					// A leaf is written under currentIndex with no index of its own. An item with
					// children takes indexMenu as its index and currentIndex as its parent.
					if (subMenuItem.getSubMenus().size() == 0) {
						out.println(a.a("")+currentIndex+
								a.a("")+
								Functions.stringToJs(subMenuItem.getDescription())+
								a.a("")+subMenuItem.getCode()+a.a("")+parentCode+
								a.a("")
								+Functions.stringToJs(subMenuItem.getDescription().replace(a.a(""), a.a("")) )
								+a.a(""));
					} else {
						out.println(a.a("")+indexMenu+
								a.a("")+currentIndex+
								a.a("")+
								Functions.stringToJs(subMenuItem.getDescription())+
								a.a("")+subMenuItem.getCode()+a.a("")+parentCode+
								a.a("")
								+Functions.stringToJs(subMenuItem.getDescription().replace(a.a(""), a.a("")) )
								+a.a(""));
						indexMenu++;
					}
					
					// A read-only item still gets its folder line and index, but its children are
					// never written.
					if ((subMenuItem.getSubMenus().size() > 0) && !readOnly) {
						parentCode = subMenuItem.getCode();
						designSubFolders(subMenuItem.getSubMenus(),counter,false);
						// Restores the parent code after a nested sub-menu, so later siblings are
						// written under this level's parent.
						parentCode = parent;
					}
				} else if (menu instanceof WFRMenuSeparator) {
					WFRMenuSeparator separador = (WFRMenuSeparator)menu;
					
					// The separator is placed under indexMenu-1, the last index handed out, rather
					// than under currentIndex.
					out.println(a.a("")+(indexMenu-1)+a.a("")+separador.getCode()+a.a("")+parentCode+a.a(""));
					out.println(a.a(""));					
				} else if (menu instanceof WFRMenuReport) {
					WFRMenuReport subMenuRel = (WFRMenuReport)subMenuList.get(x);
					
					if (subMenuRel.getSubMenus().size() == 0) {
						out.println(a.a("")+currentIndex+
								a.a("")+
								Functions.stringToJs(subMenuRel.getDescription())+
								a.a("")+subMenuRel.getCode()+a.a("")+parentCode+
								a.a("")
								+Functions.stringToJs(subMenuRel.getDescription().replace(a.a(""), a.a("")) )
								+a.a(""));
						// Report leaves are followed by one extra fixed line that item leaves do
						// not get.
						out.println(a.a(""));
					} else {
						out.println(a.a("")+indexMenu+a.a("")+currentIndex+
								a.a("")+
								Functions.stringToJs(subMenuRel.getDescription())+
								a.a("")+subMenuRel.getCode()+a.a("")+parentCode+
								a.a("")
								+Functions.stringToJs(subMenuRel.getDescription().replace(a.a(""), a.a("")) )
								+a.a(""));
						indexMenu++;
					}
					
					// Recursion for reports follows the same read-only and parent-restore rules as
					// for items.
					if ((subMenuRel.getSubMenus().size() > 0) && !readOnly) {
						parentCode = subMenuRel.getCode(); 
						designSubFolders(subMenuRel.getSubMenus(),counter,false);
						parentCode = parent;
					}
				}
			}
		}
	}
}
