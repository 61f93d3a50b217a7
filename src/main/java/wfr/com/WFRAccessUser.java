/*
 * Holds a user's code, login, name, group list, manager rights and a login-expiration rule made of
 * a type character, a day count and a base date. The expiration checks add the day count to the
 * base date and compare the result with the current time. Type 'E' means the access period has
 * expired, type 'T' means the password must be changed, and root managers skip both checks.
 * setGroup and addGroup keep manyGroups in step with the group list. Two shared built-in users
 * carry WFRAccessGroup.DEFAULT_GROUP.
 */
package wfr.com;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRMustChangePassword;
import wfr.exceptions.WFRUserNotLogged;

/**
 * <p>Descrição: Classe que representa um usuário do sistema webrunner</p>
 */
public class WFRAccessUser
implements Serializable
{
 private static final long serialVersionUID = -3881180274206593751L;
 private int code;
 private boolean manager = false;
 private char type;
 private int days;
 private boolean manyGroups = false;
 private boolean internal = true;
 private String name,login;
 private ArrayList<WFRAccessGroup> group = new ArrayList<WFRAccessGroup>();
 private HashMap<String,String> sysManager = new HashMap<String,String>();
 private Date date;

 /**
  * Both built-in users have code -1, type 'N' and zero days, so neither expiration check applies
  * to them.
  */
 public static final WFRAccessUser ANONYMOUS_USER =
             new WFRAccessUser(-1,a.a(""),a.a(""),'N',0,null);

 public static final WFRAccessUser DEFAULT_USER =
             new WFRAccessUser(-1,a.a(""),a.a(""),'N',0,null);

 /**
  * Runs after both fields are set. These are shared objects, so any group later added to them is
  * seen by every caller that uses them.
  */
 static
 {
  WFRAccessUser.DEFAULT_USER.addGroup(WFRAccessGroup.DEFAULT_GROUP);
  WFRAccessUser.ANONYMOUS_USER.addGroup(WFRAccessGroup.DEFAULT_GROUP);
 }

 public WFRAccessUser(int code,String login,String name,char type,int days,java.sql.Date expiration)
 {
  this.create(code,login,name,type,days,expiration);
 }

 public void create(int code,String login,String name,char type,int days,java.sql.Date expiration)
 {
  this.login = login;
  this.name = name;
  this.code = code;
  this.type = type;
  this.days = days;

  // A null expiration makes the base date the creation time, so with 30 days the checks pass for
  // 30 days from creation.
  if(expiration==null)
   this.date = new Date();
  else
   this.date = new Date(expiration.getTime());
 }

 public void setExpirationDate(java.sql.Date expiration)
 {
  if(expiration==null)
   this.date = new Date();
  else
   this.date = new Date(expiration.getTime());
 }

 /**
  * Empty body: nothing is reloaded from the connection.
  */
 public void refresh(DBConnection con) throws Exception
 {
 }

 public int getCode()
 {
  return this.code;
 }

 public String getName()
 {
  return this.name;
 }

 public String getLogin()
 {
  return this.login;
 }

 public void setGroup(WFRAccessGroup group)
 {
  this.manyGroups = false;
  // Replaces the list instead of clearing it, so a list a caller already got from getGroups keeps
  // its old contents.
  this.group = new ArrayList<WFRAccessGroup>(1);
  this.group.add(group);
 }

 public WFRAccessGroup getGroup()
 {
  // Returns null only when the list is empty, such as after construction with no group added.
  return (group != null && group.size() > 0 ?this.group.get(0):null);
 }
 
 public List<WFRAccessGroup> getGroups()
 {
  return this.group;
 }

 public void addGroup(WFRAccessGroup group)
 {
  this.group.add(group);
  this.manyGroups = this.group.size()>1;
 }

 public boolean moreThanOneGroup()
 {
  return this.manyGroups;
 }

 public void setRootManager(boolean manager)
 {
  this.manager = manager;
 }

 public boolean isInternal()
 {
  return this.internal;
 }

 public void setInternal(boolean internal)
 {
  this.internal = internal;
 }

 public boolean isRootManager()
 {
  return this.manager;
 }

 public boolean isManagerOf(String system)
 {
  // Only the presence of the system key counts; the stored value is ignored.
  return this.manager || this.sysManager.containsKey(system);
 }

 public void setManagerOf(String system)
 {
  this.sysManager.put(system,"");
 }

 public char getLoginType()
 {
  return this.type;
 }

 public void setExpirationType(char type)
 {
  this.type = type;
 }

 public void setExpirationDays(int days)
 {
  // -1 becomes 30; every other value, including 0, is kept as given.
  this.days = days == -1 ? 30:days;
 }

 public void checkAccessPeriodExpiredAtLogon() throws WFRUserNotLogged
 {
  if(!this.manager)
  {
   if (this.type == 'E')
   {
    Calendar cal = Calendar.getInstance();
    cal.setTime(this.date);
    cal.add(Calendar.DAY_OF_MONTH, this.days);
    // Example: a base date 10 days ago with 30 days lands in the future and passes; 40 days ago
    // lands in the past and throws. With 0 days the user expires as soon as the base date has
    // passed.
    if (cal.compareTo(Calendar.getInstance()) < 0)
    {
     throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED);
    }
   }
  }
 }

 public void checkMustChangePasswordAtLogon() throws WFRMustChangePassword
 {
  if(!this.manager)
  {
   if (this.type == 'T')
   {
    Calendar cal = Calendar.getInstance();
    cal.setTime(this.date);
    cal.add(Calendar.DAY_OF_MONTH, this.days);
    if (cal.compareTo(Calendar.getInstance()) < 0)
    {
     throw new WFRMustChangePassword(ExceptionMessage.ERROR_CHANGE_PASSWORD);
    }
   }
  }
 }

 /**
  * Combines both checks. atlogon picks the exception: at logon the specific one, afterwards
  * WFRAccessDenied for either case.
  */
 public void checkAccess(boolean atlogon) throws WFRUserNotLogged,WFRAccessDenied, WFRMustChangePassword
 {
  if (!this.manager)
  {
   if (this.type == 'E')
   {
    Calendar cal = Calendar.getInstance();
    cal.setTime(this.date);
    cal.add(Calendar.DAY_OF_MONTH, this.days);
    if (cal.compareTo(Calendar.getInstance()) < 0)
    {
     if (atlogon)
      throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED);
     else
      throw new WFRAccessDenied(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED);
    }
   }
   else
   if (this.type == 'T')
   {
    Calendar cal = Calendar.getInstance();
    cal.setTime(this.date);
    cal.add(Calendar.DAY_OF_MONTH, this.days);
    if (cal.compareTo(Calendar.getInstance()) < 0)
    {
     if (atlogon)
      throw new WFRMustChangePassword(ExceptionMessage.ERROR_CHANGE_PASSWORD);
     else
      throw new WFRAccessDenied(ExceptionMessage.ERROR_CHANGE_PASSWORD);
    }
   }
  }
 }
}
