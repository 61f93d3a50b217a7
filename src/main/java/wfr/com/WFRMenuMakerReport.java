package wfr.com;

import unnamed.a;

import wfr.database.DBConnection;

/**
 * A concrete subclass of {@link WFRMenu}, component of System multi level menus. 
 * It is always a Maker Report Menu with a Form created from a Maker Report.
 */
public class WFRMenuMakerReport extends WFRMenu{

  private volatile WFRForm form;
  private int formCode = -1;
  private String link = "";
  

	public WFRForm getForm( DBConnection conn) throws Exception {
	  
	  if (this.form == null) {
      synchronized(this){
        if (this.form == null) {
          this.form = new WFRDBForm( this.system, conn, this.formCode);
          this.system.addForm( this.form);
        }
      }
	  }
		return this.form;
	}
	
	/**
	 * Maker report menus have no sub-menus.
	 * @param conn Database connection
	 * @param sys System for which the menu item is located
	 * @throws Exception If there's any error retrieving the Menu's submenus
	 */
    @Override
    public void createSubMenus(DBConnection conn, WFRSystem sys) throws Exception {
	}

  /**
   * 
   * @param sys	System for which the menu item is located
   * @param strCode Code for this menu item
   * @param intFormCode Corresponding {@link WFRForm} DB code 
   * @param description Description
   * @throws Exception If there is an error
   */
  public WFRMenuMakerReport(WFRSystem sys, int strCode, int intFormCode, String description) throws Exception {
	  
		super(sys);

		this.description = description;
		this.code = String.valueOf(strCode);

		this.formCode = intFormCode;

		StringBuffer uri = new StringBuffer();
  	uri.append(a.a(""));
    uri.append(sys.getCode());
    
    uri.append(a.a(""));
    uri.append(intFormCode);
    uri.append(a.a(""));
    uri.append(description);
    uri.append(a.a(""));

    this.link = uri.toString();
    
  }
  
	/**
	 * Reloads {@link WFRForm} for this ReportMenu from the database
	 */
	public void reload() {
		this.form = null;
	}
	
	/**
	 * Gets the DB code of this menu's corresponding {@link WFRForm}	
	 * @return The DB code of the corresponding {@link WFRForm}
	 */
	public int getDBCode() {		
		return this.formCode;		
	}
	
	/**
	 * Gets access permission to this menu item for the user specified
	 * @param user AccessUser which menu access permission is to be checked for
	 * @param acceso the AccessGroup's access definition
	 * @return {@link WFRAccessPermission} permissions for the specified user 
	 */
	@Override
	public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess acceso) throws Exception {
		return acceso.getReportPermission(user, String.valueOf(this.formCode));
	}
	
	public String jsLink() {
		return this.link;
	}
}
