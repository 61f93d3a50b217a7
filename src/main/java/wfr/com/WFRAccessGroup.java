/*
 * Holds one access group's code, description, member users and four maps of WFRAccessPermission:
 * component, form, report and menu. setPermission sends a permission to the matching map by its
 * type character. getPermission reads back with menu taking precedence over report, and report
 * over form or component. Component entries share one map, keyed by form and component joined with
 * '@'. The put methods are synchronized on the group; the reads and the user list are not. Groups
 * sort by description.
 */
package wfr.com;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.a;

/**
 * <p>Descrição: Classe que representa um grupo do sistema web
 * runner</p>
 */
public class WFRAccessGroup
implements Comparable<WFRAccessGroup>, Serializable
{
 private static final long serialVersionUID = -3269840155872691529L;
 private String code;
 private String description;
 private HashMap<String,WFRAccessPermission> comPerms = new HashMap<String,WFRAccessPermission>();
 private HashMap<String,WFRAccessPermission> formPerms = new HashMap<String,WFRAccessPermission>();
 private HashMap<String,WFRAccessPermission> repPerms = new HashMap<String,WFRAccessPermission>();
 private HashMap<String,WFRAccessPermission> menuPerms = new HashMap<String,WFRAccessPermission>();
 private List<WFRAccessUser> users = new ArrayList<WFRAccessUser>();

 /**
  * Shared instance that WFRAccessUser's static block gives to both of its built-in users; it
  * starts with empty maps, so every lookup on it returns null until permissions are added.
  */
 public static final WFRAccessGroup DEFAULT_GROUP = new WFRAccessGroup("",a.a(""));

 public WFRAccessGroup(String code,String description)
 {
  this.code = code;
  this.description = description;
 }

 public synchronized void setReportPermission(String report,WFRAccessPermission perm)
 {
  this.repPerms.put(report,perm);
 }

 /**
  * Returns null when all four names are null; a non-null component is ignored unless form is also
  * given.
  */
 public WFRAccessPermission getPermission(String form,String component,String report,String menu)
 {
  if(menu!=null)
   return this.getMenuPermission(menu);

  if(report!=null)
   return this.getReportPermission(report);

  if(form!=null)
  {
   if(component!=null)
    return this.getComponentPermission(form,component);
   else
    return this.getFormPermission(form);
  }

  return null;
 }

 public WFRAccessPermission getFormPermission(String form)
 {
  return this.formPerms.get(form);
 }

 public WFRAccessPermission getReportPermission(String report)
 {
  return this.repPerms.get(report);
 }

 public String getCode()
 {
  return this.code;
 }

 public String getDescription()
 {
  return this.description;
 }

 public synchronized void setMenuPermission(String menu,WFRAccessPermission perm)
 {
  this.menuPerms.put(menu,perm);
 }

 public void addUser(WFRAccessUser user)
 {
  this.users.add(user);
 }

 /**
  * Orders by description rather than code, so two groups with equal descriptions compare as 0; a
  * null description on this group throws NullPointerException.
  */
 public int compareTo(WFRAccessGroup o)
 {
  return this.description.compareTo(o.getDescription());
 }

 public synchronized void setPermission(WFRAccessPermission p)
 {
  // Types other than C, F, R and M, such as the 'D' from WFRAccessPermission.getDefaultInstance,
  // fall through and are not stored.
  switch(p.getType())
  {
   case 'C':
    this.setComponentPermission(p.getForm(),p.getComponent(),p);
    return;
   case 'F':
    this.setFormPermission(p.getForm(),p);
    return;
   case 'R':
    this.setReportPermission(p.getReport(),p);
    return;
   case 'M':
    this.setMenuPermission(p.getMenu(),p);
    return;
   default:
  }
 }

 public WFRAccessPermission getComponentPermission(String form,String component)
 {
  // Builds the same key as setComponentPermission, e.g. form "A" and component "b" give "A@b".
  return this.comPerms.get(form+'@'+component);
 }

 public List<WFRAccessUser> getUsers()
 {
  // Returns the live list, so a caller's changes alter the group's membership.
  return this.users;
 }

 public boolean hasUser(WFRAccessUser user)
 {
  // indexOf uses equals, which WFRAccessUser does not override, so this matches the same instance
  // only.
  return this.users.indexOf(user)!=-1;
 }

 public synchronized void setFormPermission(String form,WFRAccessPermission perm)
 {
  this.formPerms.put(form,perm);
 }

 public WFRAccessPermission getMenuPermission(String menu)
 {
  return this.menuPerms.get(menu);
 }

 public synchronized void setComponentPermission(String form, String component,WFRAccessPermission perm)
 {
  String key = form+'@'+component;
  this.comPerms.put(key,perm);
 }
}
