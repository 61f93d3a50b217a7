/*
 * Holds one set of access flags (visible, enabled, read-only, include, delete) for a target named
 * by a type character and a form, component, report or menu name. The factory methods pick the
 * type, and getInstance uses the same precedence as WFRAccessGroup.getPermission. A new permission
 * starts fully granted. Flags then change through string or boolean setters, from request
 * parameters in update, or by merge with another permission. updatePermission writes the flags to
 * the database, inserting on the first call and updating by the stored code afterwards.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.database.DBConnection;

/**
 * <p>Descrição: Classe que representa as permições de acesso a um
 * um form, Componente, relatório ou item de menu</p>
 */
public class WFRAccessPermission
implements Serializable
{
 private static final long serialVersionUID = 6463451235255712321L;
 /**
  * The constructor sets all of these to true except readonly, which starts false, so a fresh
  * permission has no restrictions.
  */
 private boolean visible,enabled,readonly,include,delete;
 private static String TRUE_STRING = "";
 private static String FALSE_STRING = "";
 private char type = ' ';
 private WFRSystem sys;
 private WFRAccess access;
 /**
  * -1 marks a permission not yet written; updatePermission uses it to choose between insert and
  * update.
  */
 private int code = -1;
 private String form,com,rep,menu;

 public static WFRAccessPermission getFormInstance(WFRAccess access,String form)
 {
  return new WFRAccessPermission('F',access,form,null,null,null);
 }

 public static WFRAccessPermission getComponentInstance(WFRAccess access,String form,String component)
 {
  return new WFRAccessPermission('C',access,form,component,null,null);
 }

 public static WFRAccessPermission getReportInstance(WFRAccess access,String report)
 {
  return new WFRAccessPermission('R',access,null,null,report,null);
 }

 public static WFRAccessPermission getMenuInstance(WFRAccess access,String menu)
 {
  return new WFRAccessPermission('M',access,null,null,null,menu);
 }

 /**
  * access must be non-null, because its getSystem result is kept for the later database and merge
  * calls.
  */
 private WFRAccessPermission(char type,WFRAccess access,
                             String form,String component,
                             String report,String menu)
 {
  this.enabled = this.visible = this.include = this.delete = true;
  this.readonly = false;
  this.type = type;
  this.access = access;
  this.form = form;
  this.com = component;
  this.sys = access.getSystem();
  this.rep = report;
  this.menu = menu;
 }

 public static WFRAccessPermission getInstance(WFRAccess access,String form,
                                               String component,String report,
                                               String menu)
 {
  if(menu != null)
   return getMenuInstance(access,menu);

  if(report != null)
   return getReportInstance(access,report);

  if(form != null)
  {
   if(component != null)
    return getComponentInstance(access,form,component);
   else
    return getFormInstance(access,form);
  }

  // Reached only when menu, report and form are all null.
  return null;
 }

 public static WFRAccessPermission getDefaultInstance(WFRAccess access)
 {
  return new WFRAccessPermission('D',access,null,null,null,null);
 }

 private String SQLValue(boolean v) throws Exception
 {
  return v?(TRUE_STRING):(FALSE_STRING);
 }

 /**
  * Non-numeric text makes parseInt throw NumberFormatException, so the group code and the form,
  * component, report and menu names must be numeric text or null.
  */
 private void setIntParameterValue(PreparedStatement st,int pos,String value) throws Exception
 {
  if(value==null)
  {
   st.setNull(pos,Types.INTEGER);
  }
  else
  {
   st.setInt(pos,Integer.parseInt(value));
  }
 }

 /**
  * A zero-length string grants the flag; any other string must equal TRUE_STRING. A null string
  * throws NullPointerException.
  */
 public void setInclude(String str)
 {
  this.include = str.length()==0 || str.compareTo(TRUE_STRING)==0;
 }

 public void setInclude(boolean flag)
 {
  this.include = flag;
 }

 public void setDelete(String str)
 {
  this.delete =  str.length()==0 || str.compareTo(TRUE_STRING)==0;
 }

 public void setDelete(boolean flag)
 {
  this.delete = flag;
 }

 public void setEnabled(String str)
 {
  this.enabled =  str.length()==0 || str.compareTo(TRUE_STRING)==0;
 }

 public void setEnabled(boolean flag)
 {
  this.enabled = flag;
 }

 public void setVisible(String str)
 {
  this.visible =  str.length()==0 || str.compareTo(TRUE_STRING)==0;
 }

 public void setVisible(boolean flag)
 {
  this.visible = flag;
 }

 /**
  * Unlike the other string setters, a zero-length string clears this flag. So in all five setters,
  * zero-length input means no restriction.
  */
 public void setReadOnly(String str)
 {
  if(str.length()==0)
   this.readonly =false;
  else
   this.readonly = str.compareTo(TRUE_STRING)==0;
 }

 public void setReadOnly(boolean flag)
 {
  this.readonly = flag;
 }

 public void setCode(int code)
 {
  this.code = code;
 }

 /**
  * A missing or zero-length parameter yields false, so update revokes a flag whose parameter is
  * absent rather than leaving it unchanged.
  */
 private boolean boolValue(HttpServletRequest request, String param) throws Exception
 {
  boolean p = true;
  if (request.getParameter(param) != null && request.getParameter(param).length() != 0)
  {
   p = request.getParameter(param).compareTo("") == 0;
  }
  else p = false;
  return p;
 }

 /**
  * All five flags are overwritten on each call; none keeps its earlier value.
  */
 public void update(HttpServletRequest request) throws Exception
 {
  this.enabled = boolValue(request,a.a(""));
  this.visible = boolValue(request,a.a(""));
  this.readonly = boolValue(request,a.a(""));
  this.include = boolValue(request,a.a(""));
  this.delete = boolValue(request,a.a(""));
 }

 public boolean getInclude()
 {
  return this.include;
 }

 public boolean getDelete()
 {
  return this.delete;
 }

 public boolean getEnabled()
 {
  return this.enabled;
 }

 public boolean getVisible()
 {
  return this.visible;
 }

 public boolean getReadOnly()
 {
  return this.readonly;
 }

 public char getType()
 {
  return this.type;
 }

 public WFRAccess getAccess()
 {
  return this.access;
 }

 public String getComponent()
 {
  return this.com;
 }

 public String getReport()
 {
  return this.rep;
 }

 /**
  * Each getHTML method returns a fixed marker when its flag is true and a zero-length string
  * otherwise.
  */
 public String getHTMLInclude()
 {
  return this.include?a.a(""):"";
 }

 public String getHTMLDelete()
 {
  return this.delete?a.a(""):"";
 }

 public String getHTMLEnabled()
 {
  return this.enabled?a.a(""):"";
 }

 public String getHTMLVisible()
 {
  return this.visible?a.a(""):"";
 }

 public String getHTMLReadOnly()
 {
  return this.readonly?a.a(""):"";
 }

 public void updatePermission(DBConnection connection,WFRAccessGroup group) throws Exception
 {
  // The connection may be replaced by a temporary one; the finally block hands it back through
  // closeTempConnection.
  connection = this.sys.getAccessConnection(connection);
  PreparedStatement st = null;
  String sql;

  try
  {
   if(this.code==-1)
   {
    // The new row's code is taken from the connection's maximum-value lookup before the insert.
    int code = connection.getSelectMax(a.a(""),a.a(""));
    sql = a.a("");

    st = connection.getConnection().prepareStatement(sql);
    st.setInt(1,code);
    this.setIntParameterValue(st,2,group.getCode());
    st.setString(3,this.sys.getRealCode());
    this.setIntParameterValue(st,4,this.rep);
    this.setIntParameterValue(st,5,this.form);
    this.setIntParameterValue(st,6,this.com);
    this.setIntParameterValue(st,7,this.menu);
    st.setString(8,this.SQLValue(this.include));
    st.setString(9,this.SQLValue(this.delete));
    // This column receives the negation of readonly; the update branch binds the same way.
    st.setString(10,this.SQLValue(this.readonly==false));
    st.setString(11,this.SQLValue(this.visible));
    st.setString(12,this.SQLValue(this.enabled));

    st.executeUpdate();
    connection.commit();
    // The code is stored only after the commit, so an exception before it leaves -1 and the next
    // call inserts again.
    this.code = code;
   }
   else
   {
    sql = a.a("");
    st = connection.getConnection().prepareStatement(sql);
    st.setString(1,this.SQLValue(this.include));
    st.setString(2,this.SQLValue(this.delete));
    st.setString(3,this.SQLValue(this.readonly==false));
    st.setString(4,this.SQLValue(this.visible));
    st.setString(5,this.SQLValue(this.enabled));
    st.setInt(6,this.code);
    st.executeUpdate();
    connection.commit();
   }
  }
  finally
  {
   DBConnection.close(st);
   this.sys.closeTempConnection(connection);
  }
 }

 public String getForm()
 {
  return this.form;
 }

 public String getMenu()
 {
  return this.menu;
 }
 
 
 /**
  * True when any flag differs from the fully granted state set by the constructor.
  */
 public boolean hasRetrictions()
 {
  return !this.getEnabled() ||
         !this.getVisible() ||
         this.getReadOnly() ||
         !this.getInclude() ||
         !this.getDelete();
 }
 
 /**
  * p1 falls back to p, and when both are null nothing changes. Example: this is visible and p1 is
  * not. Without group defaults this becomes invisible; with them it stays visible.
  */
 public void merge(WFRAccessPermission p1,WFRAccessPermission p)
 {
  if(p1==null)
   p1 = p;

  // grants are widened when group defaults apply, narrowed otherwise
  if(this.sys.useGroupsDefaultPermission())
  {
   if(p1!=null)
   {
    if(p1.getVisible())
     this.setVisible(true);

    if(p1.getEnabled())
     this.setEnabled(true);

    if(!p1.getReadOnly())
     this.setReadOnly(false);

    if(p1.getInclude())
     this.setInclude(true);

    if(p1.getDelete())
     this.setDelete(true);
   }
  }
  else
  {
   if(p1!=null)
   {
    if(!p1.getVisible())
     this.setVisible(false);

    if(!p1.getEnabled())
     this.setEnabled(false);

    if(p1.getReadOnly())
     this.setReadOnly(true);

    if(!p1.getInclude())
     this.setInclude(false);

    if(!p1.getDelete())
     this.setDelete(false);
   }
  }
 }
}
