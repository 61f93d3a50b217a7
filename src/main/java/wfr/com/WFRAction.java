/*
 * Represents one business-rule action: its type, numeric code, the moment it runs and its
 * parameters. loadActionsFromXML reads a rules file into a map from each moment to that rule's
 * actions, in file order, building each one through the three-argument constructor. create copies
 * the type's code. For CHANGE_VALUE actions it also builds the dependent-field list from one
 * multi-line parameter.
 */
package wfr.com;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

/**
 * <p>Descrição: Classe usada para o armazenamentos das ações
 * criadas para as regras de negocio</p>
 */
public class WFRAction
implements Serializable
{
 private static final long serialVersionUID = -7563937872655087659L;
 protected WebrunProperties parameters;
 protected int code;
 protected String moment;
 protected ActionType type = ActionType.UNKNOW;
 protected ArrayList<String> fields;

 static public Map<String,List<WFRAction>> loadActionsFromXML(File file) throws Exception
 {
  Map<String,List<WFRAction>> ret = new HashMap<String,List<WFRAction>>();
  // A missing file gives an empty map rather than an error.
  if(file.exists())
  {
   Document doc = null;
   SAXBuilder bld = new SAXBuilder();
   // external entities are not resolved
   bld.setFeature("http://xml.org/sax/features/external-general-entities",false);
   bld.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
   doc = bld.build(file);
   List<Element> rules = doc.getRootElement().getChildren(a.a(""));
   for(Element r: rules)
   {
    // The rule's TYPE attribute becomes the map key. A later rule with the same TYPE replaces the
    // earlier list, and a rule without the attribute is stored under a null key.
    String moment = r.getAttributeValue("TYPE");
    List<Element> actions = r.getChildren("ACTION");
    ArrayList<WFRAction> actns = new ArrayList<WFRAction>();
    for(Element action: actions)
    {
     ActionType at = ActionType.getByDescription(action.getAttributeValue("TYPE"));
     WebrunProperties parms = new WebrunProperties();
     parms.load(action.getChild(a.a("")));
     WFRAction act = new WFRAction(at,moment,parms);
     actns.add(act);
    }

    actns.trimToSize();

    ret.put(moment,actns);
   }
  }

  return ret;
 }

 public ActionType getType()
 {
  return type;
 }

 public int getCode()
 {
  return code;
 }

 public String getMoment()
 {
  return moment;
 }

 /**
  * isClientRule and isServerRule both require this check to hold first.
  */
 public boolean isRule()
 {
  return code == 12;
 }

 public boolean isClientRule()
 {
  String where = this.getParam(a.a(""));
  return isRule() && (where!=null) && (where.equals(""));
 }

 public boolean isServerRule()
 {
  String where = this.getParam(a.a(""));
  return isRule() && (where!=null) && (where.equals(a.a("")));
 }

 public WebrunProperties getParameters()
 {
  return parameters;
 }

 public String getParam(String param)
 {
  return parameters.getString(param);
 }

 /**
  * Leaves parameters and fields null until create runs, so getParam throws NullPointerException
  * before then.
  */
 public WFRAction() throws Exception
 {
 }

 protected void create(ActionType type,String moment,WebrunProperties parameters) throws Exception
 {
  this.type = type;
  this.code = type.getCode();
  this.moment = moment;
  this.parameters = parameters;
  this.fields = new ArrayList<String>();
  // For any other type, fields stays an empty list.
  if(this.type==ActionType.CHANGE_VALUE)
  {
   String value = this.getParam(a.a(""));
   // Splits only on newline, and StringTokenizer skips empty lines. A null parameter value throws
   // NullPointerException here.
   for(StringTokenizer tk=new StringTokenizer(value,"\n");tk.hasMoreTokens();)
   {
    String f = tk.nextToken();
    f = f.substring(0,f.indexOf(""));
    fields.add(f);
   }
   this.fields.trimToSize();
  }
 }

 public WFRAction(ActionType type,String moment,WebrunProperties parameters) throws Exception
 {
  this.create(type,moment,parameters);
 }

 public List<String> getDependentFields()
 {
  return this.fields;
 }
}
