package wfr.com;

import java.sql.ResultSet;

import unnamed.a;

import wfr.database.DBConnection;

/**
 * A concrete subclass of {@link wfr.com.WFRMenu}, component of System multi level menus.
 */
public class WFRMenuItem extends WFRMenu{
	
	protected WFRForm form = null;
  protected DBConnection db;
	protected WFRImage image;

	/**
	 * Sets the form corresponding to the selected menu item
	 * @param f The {@link wfr.com.WFRForm} to be set
	 */
	public void setForm(WFRForm f){
		this.form = f;
	}

	/**
	 * Gets the form corresponding to the selected menu item
	 * @return the form which was set
	 */
	public WFRForm getForm(){
		return this.form;
	}

	/**
	 * Constructs an instance of this class from its definition within a Form
	 * @param sys	Parent system
	 * @param des Description
	 * @param code Code
	 * @param f Form corresponding to the selected menu item
	 * @throws Exception If there's any problem fetching the definition from the database
	 */
	public WFRMenuItem(WFRSystem sys, String des, String code, WFRForm f) throws Exception {

		super(sys);
		this.code = code;
		this.description = des.replaceAll(a.a(""),"");
		this.form = f;

	}

	/**
	 * Constructs an instance of this class from its definition within a Form
	 * @param conn Database connection
	 * @param code Code
	 * @param description Descripcion
	 * @param image Image logo
	 * @param formCode Form code number
	 * @param sys Parent system
	 * @throws Exception If there's any problem fetching the definition from the database
	 */
	public WFRMenuItem(DBConnection conn, String code, String description, String image, String formCode, WFRSystem sys) throws Exception {
		
		super(sys);

		this.db = conn;
		this.code = code;
		this.description = description == null ? "" : description.trim().replaceAll(a.a(""),""); 
		this.image = new WFRImage(sys, conn, image != null ? Integer.parseInt(image) : 0);
		
    if (formCode != null && Integer.parseInt(formCode) != 0) {
      this.form = sys.getForm(formCode, conn);
    }
	}

	/**
	 * Constructs an instance from a result set coming from a database connection
	 * @param conn Database connection
	 * @param rs Result set
	 * @param sys Parent system
	 * @throws Exception If there's any problem fetching the definition from the database
	 */
	public WFRMenuItem(DBConnection conn, ResultSet rs, WFRSystem sys) throws Exception {
		this(sys);
		
		this.db = conn;

		this.code = rs.getString(a.a(""));
		
		String description = rs.getString(a.a("")); 
		this.description = description == null ? "" : description.trim().replaceAll(a.a(""),"");
		
		this.image = new WFRImage(sys, conn, rs.getInt(a.a("")));	
		
      if(rs.getString(a.a("")) != null && rs.getInt(a.a("")) != 0){
	    	String formCode = rs.getString(a.a(""));
			
	    	this.form = sys.getForm(formCode, conn);
	    }	  	
 	}

	public WFRMenuItem(WFRSystem sys) {
		super(sys);
	}

	/**
	 * Retrieves menu permission corresponding to an {@link wfr.com.WFRAccessUser}
	 * @param user AccessUser which menu access permission is to be checked for
	 * @param acceso the AccessGroup's access definition
	 * @return {@link wfr.com.WFRAccessPermission} for this WFRMenuItem, which determines whether and how the menu item is rendered
	 * @throws Exception If there is a problem retrieving the {@link wfr.com.WFRAccessPermission} from the {@link wfr.com.WFRAccess}
	 */
	@Override
	public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess acceso) throws Exception {
		return acceso.getMenuPermission(user, this.code);
	}
	
	public WFRImage getImage() {
		return this.image;
	} 
	
}
