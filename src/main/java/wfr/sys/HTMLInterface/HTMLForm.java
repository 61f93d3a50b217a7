/*
 * Builds the server-side model of one application form for a browser page and drives its record
 * lifecycle. A constructor or create() loads the form definition and checks the user's permission.
 * It then takes the form's result set from a data rule, from the result sets cached in WFRData, or
 * from a new query. createElements() lazily turns each permitted component of each tab into an
 * HTMLElement, kept in a list, in per-tab lists and in name and component maps. The navigation and
 * editing methods (first, next, absolute, edit, include, postUpdates, cancelUpdates, delete, end)
 * first change the shared result set and then pass the same call to every element. The design
 * methods write the page's HTML and JavaScript to the shared PrintWriter; script imports are
 * either listed in full or merged into one file guarded by a class-wide flag.
 */
package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.ImageType;
import wfr.com.WFRAccessPermission;
import wfr.com.WFRAccessUser;
import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRFieldDefaultValue;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.com.WFRReport;
import wfr.com.WFRSystem;
import wfr.com.WFRTab;
import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;
import wfr.rules.Variant;
import wfr.rules.WFRAvailableRuleType;
import wfr.rules.WFRRuleType;
import wfr.sys.Criteria;
import wfr.sys.InnerPrintWriter;
import wfr.sys.ResultSetModes;
import wfr.sys.ResultSetProperties;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.sys.WFRNavigation;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;
import wfr.util.JS;
import wfr.util.Logger;
import wfr.util.MergeFiles;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class HTMLForm implements ResultSetModes
{
	/**
	 * Maps each component to the element built for it. It is filled together with elemsByName in
	 * createElements, and getElementByCom forces that creation before reading it.
	 */
	protected Map<WFRComponent,HTMLElement> elemsByCom;
   public static final String WEB_PRESENTATION      = "";
   /**
    * Every element built for this form, in the grid-aware order set in createElements. It is null
    * until createElements runs, and that null is how createElements decides between building and
    * only rebinding. delete() sets it back to null to force a rebuild.
    */
   protected List<HTMLElement> elements;
   protected HTMLFormSearch search;
   protected boolean includeMode;
   /**
    * Component types this form may render. Null means any type is allowed (see
    * isAllowedComponent).
    */
   private List allowedComponents;
   /**
    * Set only when postUpdates or delete opened the transaction themselves. error() and the commit
    * steps read it so they roll back or commit only a transaction this form started.
    */
   private boolean transactionStarted;
   protected HttpServletRequest request;
   protected WFRSystem sys;
   protected String url = "";
   /**
    * Field names a component may bind to. Null turns the check in isAllowedField off.
    */
   private List allowedFields;
   private boolean DEBUG;
   /**
    * Null until createElements builds it alongside elemsByCom.
    */
   protected Map<String, HTMLElement> elemsByName; //map for faster search of elements
   protected WFRData data;
   /**
    * Elements the user can type into: the ones that pass permit() and are not read-only, sorted by
    * their natural order.
    */
   protected List<HTMLElement> edtelements;
   /**
    * Current result set of the form. It is handed to every element, and WFRData keeps
    * per-result-set properties for it (mode and refresh mode) that the editing methods read and
    * set.
    */
   protected ResultSet rs;
   protected int tabLeft;
   protected HTMLAction action;

   protected int top;
   private static final Pattern fieldNoDBAwarePattern = Pattern.compile(a.a(""));
   private static final Pattern fieldPattern = Pattern.compile(a.a(""));
   protected List<HTMLForm> children = new ArrayList<HTMLForm>();
   protected HTMLInterface htmli;
   /**
    * Per-tab element lists, keyed by a fixed prefix plus the WFRTab's hashCode. designJsTabs must
    * build the key the same way from the same tab object to find the elements again.
    */
   protected Map<String, List<HTMLElement>> tabs;
   /**
    * Static, so it is shared by all forms: it holds the translated name of the last tab seen
    * containing a detail panel in any createElements call.
    */
   protected static String lastTab;
   protected WFRForm form;
   protected boolean wasIncludeMode;
   /**
    * Timestamp taken at construction. create() subtracts it from the time at its end, so loadTime
    * covers field initialization through loading the result set.
    */
   private long tini = System.currentTimeMillis();
   protected boolean refreshData;
   protected HttpServletResponse response;
   protected String id;
   /**
    * Top offset of the tab area, starting at 42. designJsTabs sets it to 0 for one navigation
    * style and adds 20 when the form uses tabs.
    */
   protected int tabTop = 42;
   protected char type;

   public static final String DESKTOP_PRESENTATION  = "";

   /**
    * Class-wide flag set once the merged script file has been written. The merge methods skip
    * rewriting while it is true, unless DEBUG is on.
    */
   protected static boolean merged;
   /**
    * True after postUpdates inserted a row. cancelUpdates then tries to add that row to a
    * non-cached result set.
    */
   protected boolean inserted ;
   protected int left;
   protected boolean filterMode;
   protected boolean include;
   /**
    * Script lines gathered by addOnLoad while components are designed. designOnload writes them
    * out, so they must be collected before it runs.
    */
   protected List<String> onLoad = new ArrayList<String>();
      protected PrintWriter out;

   /**
    * Defaults to NORMAL. design() and designJsNavigation check it for PERMISSION and DEVELOPMENT.
    */
   protected AccessType access = AccessType.NORMAL;

   private static Logger logger = Logger.getLogger(HTMLForm.class);

   /**
    * Milliseconds between construction and the end of create; addFormLoadInformations reports it
    * in development mode.
    */
   private long loadTime;
   /**
    * Core scripts merged into one file by designImportLight when rendering in report mode.
    */
   private static final String[] DEFAULT_REPORT_JS_IMPORT = {
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a("")
   };
   /**
    * Criteria the result set was loaded with. create() replaces a null argument with
    * BLANK_CRITERIA, so code here calls size() and toString() on it without a null check.
    */
   protected Criteria filter = Criteria.BLANK_CRITERIA;
   /**
    * Background image path set in design(). An empty value means no image, and designJsTabs tests
    * its length, so design() must run first for tabs to pick it up.
    */
   private String image = "";
   /**
    * Core scripts merged into one file by designImportLight when rendering a normal form.
    */
   private static final String[] DEFAULT_FORM_JS_IMPORT = {
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a(""),
      a.a("")
   };
   protected Resources resources;
   protected boolean wasEditMode;
   protected boolean developmentMode;
   protected String comID;
   protected boolean update;
   /**
    * In designExecuteRule this pattern and the two above are tried in this order on each rule
    * parameter line, and group 1 of the first match is used.
    */
   private static final Pattern literalPattern = Pattern.compile(a.a(""));
   protected int mode;
   /**
    * A form starts in browse mode; create clears it when the row is being inserted or the form
    * allows neither alter nor include.
    */
   protected boolean browseMode = true;
   protected boolean showMenu;
   protected boolean editMode;

   /**
    * Writes the client on-load script. In order it writes: an optional branch picked by a numeric
    * request parameter, system and form JS rules, two server rules, the errors of the form, its
    * subforms and its elements, the collected onLoad lines, and the JS rules of rule type 1.
    * design() calls it after designJsTabs has filled onLoad.
    */
   public void designOnload() throws Exception
   {
      out.println(a.a(""));
      // A missing or empty parameter becomes 0, which falls into the default case and writes
      // nothing extra. Non-numeric text makes parseInt throw NumberFormatException.
      String id = request.getParameter(a.a(""));
      if (id == null || id.length() == 0)
      {
         id = "0";
      }
      int onLoad = Integer.parseInt(id);
      switch (onLoad)
      {
         case 1 :
            out.println(a.a(""));
            out.println(a.a("") + filterMode + a.a(""));
            break;
         case 2 :
            out.println(a.a(""));
            out.println(a.a("") + filterMode + a.a(""));
            break;
         case 99 :
            out.println(a.a(""));
            break;
         default :
            break;
      }
      
      // Only for a form marked as the system's main form: a request flag asks for the system-level
      // JS rules to be written ahead of the form's own rules.
      if (getWFRForm().isSystemMainForm())
      {
    	  boolean executeRuleJs = Boolean.valueOf(request.getParameter(a.a("")));
    	  if (executeRuleJs)
    	  {
    		  // Passes the system object where a form is otherwise given, with no result set, so
    		  // the lookup reads the system's actions and not the form's.
    		  HTMLAction systemAction = new HTMLAction(data, sys, sys, null, null);
    		  List<String> systemActions = systemAction.getAction(a.a(""), WFRAvailableRuleType.JS);
    		  if (!systemActions.isEmpty())
    		  {
    			out.println(a.a(""));
    	        for (String line : systemActions)
    	        {
    	  	      out.println("  " + line + a.a(""));
    	        }
    	  	  }
    	  }
      }

      
      // The form's own JS rules for this step; nothing is written when it has none.
      List<String> jsActions = action.getAction(a.a(""), WFRAvailableRuleType.JS);
      if (!jsActions.isEmpty())
      {
    	out.println(a.a(""));
        for (String line : jsActions)
        {
  	      out.println("  " + line + a.a(""));
        }
  	  }

	  // The server rule below runs only when the request flag is set and this form's code equals
	  // the system's configured main form code. parseInt throws if that property is not numeric.
	  if (getWFRForm().isSystemMainForm())
      {
    	  boolean executeRuleJsDev = Boolean.valueOf(request.getParameter(a.a("")));
    	  if (executeRuleJsDev)
    	  {
    		  int devFormCode = Integer.parseInt(sys.getProperty(ComponentProperty.CODIGO_FORM));
    		  if (getWFRForm().getCode() == devFormCode)
    		  {
    	        htmli.executeRule(sys, a.a(""), new WFRFormData(), new InnerPrintWriter(out), request, response); 
    		  }
    	  }
      }
            
      // The two server rules run in this order. executeRule catches its own exceptions and writes
      // them into the page, so a failure in the first one does not stop the second.
      executeRule(a.a(""));           
      executeRule(a.a(""));           

      if (htmli.isDevelopmentMode())
      {
         out.println(a.a("") + Functions.stringToJs(resources.getString(ExceptionMessage.LABEL_LOAD_TIME)) + a.a(""));
         out.println(a.a(""));
      }
      
      out.println(a.a(""));

      // Reads elements directly, so the elements must already exist; design() creates them at its
      // start.
      List<Object> errors = new ArrayList<Object>();
      errors.addAll(form.getErrors());
      for (int i = 0; i < form.getSubForms().size(); i++)
      {
         errors.addAll(form.getSubForms().get(i).getErrors());
      }   
      for (int i = 0; i < elements.size(); i++)
      {
         errors.addAll(elements.get(i).getErrors());
      }
      out.println(a.a(""));
      for (Object erroObject : errors)
      {
    	  // HTMLError objects are formatted with the request's resources. Any other object is
    	  // formatted from its toString().
    	  if (erroObject instanceof HTMLError)
    	  {
    		  out.println("  " + Functions.getInteractionErrorMessage((HTMLError) erroObject, resources));
    	  }
    	  else
    	  {
    		  out.println("  " + Functions.getInteractionErrorMessage(erroObject.toString()));
    	  } 
      }
      out.println(a.a(""));
      out.println(a.a(""));
      // The extra line is written only when at least one error was collected.
      if (errors.size() > 0)
      {
	      out.println(a.a(""));
      }
      for (String line : this.onLoad)
      {
    	  out.println("  " + line + a.a(""));
      }
      
      out.println(a.a(""));
      out.println(a.a(""));

      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));

      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      // Selects rule type 1 only for this lookup and restores the default right after. The same
      // action object is used by the other design steps, which expect the default type.
      action.setExecuteRuleType(1);
      jsActions = action.getAction(a.a(""));
      if (!jsActions.isEmpty())
      {
          out.println(a.a(""));
          for (String line : jsActions)
          {
    	       out.println("  " + line + a.a(""));
          }        	
      }
	  action.setExecuteRuleTypeAsDefault(); 
      
	  if (getWFRForm().isSystemMainForm())
      {
    	  // The same type-1 lookup for system-level rules, on a separate HTMLAction so the form's
    	  // action is not touched.
    	  boolean executeAfterDependeces = Boolean.valueOf(request.getParameter(a.a("")));
    	  if (executeAfterDependeces)
    	  {
	    	  HTMLAction systemAction = new HTMLAction(data, sys, sys, null, null);
	    	  systemAction.setExecuteRuleType(1);
    		  List<String> systemActions = systemAction.getAction(a.a(""));
		      if (!systemActions.isEmpty())
		      {
		          out.println(a.a(""));
		          for (String line : systemActions)
		          {
		    	       out.println("  " + line + a.a(""));
		          }        	
		      }
	    	  systemAction.setExecuteRuleTypeAsDefault();
    	  }
      }	 
      
      out.println(a.a(""));
   }

   /**
    * Report variant of designImports: includes main, form and dependency scripts with report mode
    * on.
    */
   public void designReportImports()
   {
      designImports(true, true, true, true);
   }

   /**
    * Builds the elements only once. For each sorted tab, each component that passes the role, type
    * and field checks and belongs to this very form is turned into an element by the factory.
    * Later calls only rebind the current result set to the existing elements. This is why callers
    * may call it freely before touching elements.
    */
   public void createElements() throws Exception
   {
      if (elements == null)
      {
         edtelements = new ArrayList<HTMLElement>();
         tabs        = new HashMap<String, List<HTMLElement>>();
         elements    = new ArrayList<HTMLElement>();
         List sortedTabs = form.getSortedtabs();
         elemsByCom = new HashMap<WFRComponent,HTMLElement>();
         elemsByName = new HashMap<String, HTMLElement>();
         for (int t = 0; t < sortedTabs.size(); t++)
         {
            WFRTab tab = (WFRTab) sortedTabs.get(t);
            List components  = tab.getComponents();
            List tabElements = new ArrayList();
            // One list per tab, created even when no component of the tab survives the filters.
            // designJsTabs relies on the key being present.
            tabs.put(a.a("") + tab.hashCode(), tabElements);
            Iterator iter = components.iterator();
            while (iter.hasNext())
            {
               WFRComponent com = (WFRComponent) iter.next();
               // The user-role and type check; a rejected component gets no element at all.
               if (!isAllowedComponent(com))
               {
                  continue;
               }
               if (!isAllowedField(com))
               {
                  continue;
               }
               // Components whose owning form is another one (for example a subform's) are skipped
               // here. Identity comparison, not equals, decides this.
               boolean ownForm = com.getForm() == form;

               HTMLElement element;
               // The factory may return null for a component with no HTML counterpart; such
               // components are skipped.
               if (ownForm && (element = HTMLElementFactory.getInstance(htmli, data, com, sys, rs, this.out)) != null)
               {
            	   // Records the tab holding a detail panel in the static lastTab, translated with
            	   // the application's resources.
            	   if (element instanceof HTMLDetailPanel)
                   {
                      lastTab = Functions.translate(tab.getName(), this.form, this.sys.getApplicationResources());
                   }
                   elemsByName.put(com.getName(), element);
                  elemsByCom.put(com, element);
                  // Every element gets this form's offsets, this form as parent, and the current
                  // request and response. The setters below later push changes of these to all
                  // elements.
                  element.setOffSetTop(top);
                  element.setOffSetLeft(left);
                  element.setParentForm(this);
                  element.setHttpServletRequest(request);
                  element.setHttpServletResponse(response);
                  elements.add(element);
                  tabElements.add(element);
                  // Only input-type elements that are not read-only are collected as editable.
                  if (permit(element) && !element.isReadOnly())
                  {
                     edtelements.add(element);
                  }
               }
            }
            // Each tab's elements are put in their natural order for rendering.
            java.util.Collections.sort(tabElements);
         }
         Collections.sort(edtelements);
         // Puts a detail grid after the grid named as its master, and uses natural order for every
         // other pair. Example: master grid code 10, detail grid whose master component has code
         // 10 → compare(detail, master) returns 1, so the detail comes later. delete() walks this
         // list backwards, so details are processed first there.
         Collections.sort(elements, new Comparator<HTMLElement>()
         {
            public int compare(HTMLElement obj1, HTMLElement obj2)
            {
               if (obj1 instanceof HTMLGrid && obj2 instanceof HTMLGrid)
               {
                  HTMLGrid grid1 = HTMLGrid.class.cast(obj1);
                  HTMLGrid grid2 = HTMLGrid.class.cast(obj2);
                  if (grid1.getMasterGridComponent() != null && grid1.getMasterGridComponent().getCode() == grid2.getComponent().getCode())
                  {
                     return 1;
                  }
                  else if (grid2.getMasterGridComponent() != null && grid2.getMasterGridComponent().getCode() == grid1.getComponent().getCode()) 
                  {
                     return -1;
                  }
               }
               return obj1.compareTo(obj2);
            }
         }
         );
      }
      else
      {
         // Later calls only point the existing elements at the current result set, which may have
         // been replaced by a refresh.
         for (HTMLElement element : elements)
         {
            element.setResultSet(rs);
         }
      }
   }
   /**
    * Errors of the form and its elements; unlike designOnload, subform errors are not included.
    * Works before the elements are created, returning only form errors.
    */
   public List<Object> getErrors()
   {
      List<Object> errors = new ArrayList<Object>();
      errors.addAll(form.getErrors());
      if (elements != null)
      {
    	  for (int i = 0; i < elements.size(); i++)
    	  {
    		  errors.addAll(elements.get(i).getErrors());
    	  }
      }
      return errors;
   }

   /**
    * True as soon as any element is a grid, searching the elements of detail panels' creation
    * forms recursively. A null list gives false.
    */
   public boolean importGridCss(List<HTMLElement> elements)
   {
      if (elements != null)
      {
         for (HTMLElement element : elements)
         {
            if (element instanceof HTMLGrid)
            {
               return true;
            }
            else if (element instanceof HTMLDetailPanel)
            {
               HTMLDetailPanel detailPanel = HTMLDetailPanel.class.cast(element);
               if (importGridCss(detailPanel.getCreationForm().getElements()))
               {
                  return true;
               }
            }
         }
      }
      return false;
   }

   public int getTabTop()
   {
      return this.tabTop;
   }

   public void setTabTop(int tabTop)
   {
      this.tabTop = tabTop;
   }

   public AccessType getAccess()
   {
      return access;
   }

   /**
    * Refresh mode 0 makes a later cancelUpdates roll back images and discard row changes instead
    * of reloading from the database. Every element is then told modification has started.
    */
   public void startModify() throws Exception
   {
      data.getResultSetProperties(rs).setRefreshMode(0);
      this.createElements();
      for (int i = 0; i < elements.size(); i++)
      {
         HTMLElement element = elements.get(i);
         element.startModify();
      }
   }

   /**
    * Full-import path. It writes script tags for the main and form scripts, the grid CSS, the
    * form's rule scripts, the maker-flow components, the translation file and the base language.
    * It then adds the merged core file through mergeImports().
    */
   public void designImportFull(boolean includeMain, boolean includeForm, boolean includeDependences, boolean reportMode)
   {
      if (includeMain)
      {
         out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
      }
      boolean importAllJSScripts = sys.importAllJSScripts();
      // The element scan for grids only runs when the system does not already import all scripts.
      boolean importGridCss = importAllJSScripts || importGridCss(elements);
      if (importGridCss)
      {
         out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
      }
      if (includeForm)
      {
         out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
         // Rule script tags are written only when the form has a rule JS manager that produced a
         // file.
         if (form.getRuleJSManager() != null && form.getRuleJSManager().hasJsFile())
         {
            out.println(a.a("") +
                  sys.getFlowMethodsManager().getRulesFunctionsName() + a.a(""));
            out.println(a.a("") +
                  form.getRuleJSManager().getJsName(htmli) + a.a(""));
         }
         if (sys.getJSManager().hasMakerFlowComponents())
         {
            out.println(a.a("") + sys.getJSManager().getJsMakerFlowComponentsName() + a.a(""));
         }
      }
      String langFilePath = resources.getI18NFilePath();
      // An empty path means no translation file exists for the form, so no tag is written.
      if (langFilePath.length() > 0) //importa o arquivo de traducao para o form
      {
         out.println(a.a("") + langFilePath + a.a(""));
      }
      // The base language is always written, whether or not a translation file exists.
      out.println(a.a("") + sys.getApplicationResources().getBaseLanguage() + a.a(""));
      if (includeDependences)
      {
         mergeImports();
      }
   }

   /**
    * Light-import path. It collects only the paths this form needs, merges a fixed core set into
    * one file whose path is appended to the same list, and writes every collected path as a script
    * tag. It then writes one tag per script needed by the component classes in use. Paths added
    * before the merge are written before the merged file.
    */
   public void designImportLight(boolean includeMain, boolean includeForm, boolean includeDependences, boolean reportMode)
   {
      List<String> imports = new ArrayList<String>();

      if (includeMain)
      {
         imports.add(JS.getPath(a.a("")));
      }
      // Grid CSS is never added in report mode, even when the form contains grids.
      boolean importGridCss = reportMode==false && importGridCss(elements);
      if (importGridCss)
      {
         imports.add(JS.getPath(a.a("")));
      }
      String langFilePath = resources.getI18NFilePath();
      if (langFilePath.length() > 0) //importa o arquivo de traducao para o form
      {
         imports.add(langFilePath);
      }
      // Outside report mode the form script, maker-flow components, rule functions and the form's
      // rule script are added without the existence checks that the full path makes.
      if (!reportMode)
      {
         imports.add(JS.getPath(a.a("")));
         imports.add(sys.getJSManager().getJsMakerFlowComponentsName());

         imports.add(this.sys.getFlowMethodsManager().getRulesFunctionsName());
         imports.add(form.getRuleJSManager().getJsName(this.htmli));
         
      }
      if (includeDependences)
      {
         List<String> dependences = null;
         try
         {
            // The elements must exist before dependencies are gathered; a failure is logged and
            // the method goes on with whatever is available.
            createElements();
         }
         catch(Exception e)
         {
            logger.error(htmli.getUser(), sys.getCode(), e);
         } // para criar a lista de dependencias, tem q percorrer a lista de componentes	        

         //o mergeimports sempre vai juntar todos os scripts necessarios
         if (!reportMode)
         {
            // mergeImports appends the merged file's path to imports, or each source file's path
            // in DEBUG, so the loop below writes it.
            mergeImports(DEFAULT_FORM_JS_IMPORT, imports, false);
         }
         else
         {
            mergeImports(DEFAULT_REPORT_JS_IMPORT, imports, false);
         }
		
         for (String line : imports)
         {
            out.println(a.a("") + line + a.a(""));
         }

		    // Report mode adds one fixed dependency before the component classes, for server-rule
		    // processing.
		    dependences = new ArrayList();
		
		    //dependecias para o processamento executeRule
		    if (reportMode)
		    {
               dependences.add(a.a(""));
		    }
		
         try
         {
            // Walks all form components, adding each class name once. If the walk fails, the error
            // is logged and the names collected so far are still written.
            setComponentDependences(getWFRForm().getComponents().values(), dependences);
         }
         catch (Exception ex1)
         {
            logger.error(this.htmli.getUser(), this.sys.getCode(), ex1);
         }
         // Maps the collected class names to the script names the loader knows; one tag is written
         // per result.
         List<String> listDependences = WFRLoader.getComponentDependences(dependences);

         for (String js :  listDependences)
         {
            //importa das dependencias
            out.println(a.a("") + JS.getPath(a.a("") + js + a.a("")) + a.a(""));
         }
      }
   }  
   /**
    * Picks the full or light import path from the system setting; both paths take the same four
    * flags.
    */
   public void designImports(boolean includeMain, boolean includeForm, boolean includeDependences, boolean reportMode)
   {
      if (sys.importAllJSScripts())
      {
         //importa todos os scripts
         designImportFull(includeMain, includeForm, includeDependences, reportMode);
      }
      else
      {
         //importa os scripts necessarios de acordo com os components
         designImportLight(includeMain, includeForm, includeDependences, reportMode);
      }

   }

   /**
    * Collects the JS class names the components depend on, including those of referenced forms.
    * @param components
    * @param dependences
    * @throws Exception
    */   
   private void setComponentDependences(Collection<WFRComponent> components, List<String> dependences) throws Exception
   {
      if (components != null)
      {
         WFRComponent component;
         WFRForm subForm;
         for (Iterator iter1 = components.iterator(); iter1.hasNext();)
         {
            component = (WFRComponent) iter1.next();

            // Only grids of type 'G' that are editable, enabled and not read-only, and every
            // component of type 'D', pull in the referenced form's components. Example: a
            // read-only grid that references another form adds only its own class name.
            if ((component.getType() == 'G'
                  && component.getPropertyAsBool(ComponentProperty.EDITAVEL) && component.isEnabled() && !component.isReadOnly())
                  || component.getType() == 'D')
            {
               if (component.hasFormReference())
               {
                  //cria form que por consequencia adiciona suas referencias compontentes como dependencias 
                  subForm = this.sys.getForm(component.getProperty(ComponentProperty.CODIGO_FORM), this.data.connection());
                  // Recurses with the same list, so class names are deduplicated across every
                  // level of referenced forms. A reference whose form is not found is skipped.
                  if (subForm != null)
                  {
                	  this.setComponentDependences(subForm.getComponents().values(), dependences);
                  }               	   
               }
            }

            // The contains check keeps the list free of duplicates and in first-seen order.
            String className = HTMLElementFactory.getComponentClassName(component);
            if (!dependences.contains(className))
            {
               dependences.add(className);
            }
         }
      }
   }
   
   public boolean isFilterMode()
   {
      return this.filterMode;
   }

   public void setFilterMode(boolean filterMode)
   {
      this.filterMode = filterMode;
   }

   /**
    * Builds the client call that opens this form. Each window option comes from a form property:
    * when the property is empty a default is kept (modal false, pop-up true, centered true,
    * preload false; scroll bar and maximize default to the opposite of web navigation); otherwise
    * the property's text decides. The form's size, position, description and optional filter are
    * appended too.
    */
   public static String getFormOpenCommand(WFRForm form, String filter, int width, boolean onlyOpenCommand)
   {
      boolean webNavigation = !form.getProperty(ComponentProperty.APRESENTACAO).equalsIgnoreCase("");
      boolean modal = false;
      if (form.getProperty(ComponentProperty.MODAL).length() > 0)
      {
         modal = form.getProperty(ComponentProperty.MODAL).equalsIgnoreCase("");
      }
      boolean sbarr = !webNavigation;
      if (form.getProperty(ComponentProperty.BARRA_DE_ROLAGEM).length() > 0)
      {
         sbarr = form.getProperty(ComponentProperty.BARRA_DE_ROLAGEM).equalsIgnoreCase("");
      }
      boolean center = true;
      if (form.getProperty(ComponentProperty.CENTRALIZADO).length() > 0)
      {
         center = form.getProperty(ComponentProperty.CENTRALIZADO).equalsIgnoreCase("");
      }
      boolean maximizeable = !webNavigation;
      if (form.getProperty(ComponentProperty.BOTAO_MAXIMIZAR).length() > 0)
      {
         maximizeable = form.getProperty(ComponentProperty.BOTAO_MAXIMIZAR).equalsIgnoreCase("");
      }
      boolean isPopUp = true;
      if (form.getProperty(ComponentProperty.POP_UP).length() > 0)
      {
         isPopUp = form.getProperty(ComponentProperty.POP_UP).equalsIgnoreCase("");
      }
      boolean preLoad = false;
      if (form.getProperty(ComponentProperty.PRE_LOAD).length() > 0)
      {
         preLoad = form.getProperty(ComponentProperty.PRE_LOAD).equalsIgnoreCase("");
      }
      boolean responsive = "".equalsIgnoreCase(form.getProperty(ComponentProperty.RESPONSIVO));

      int windowAreaHeight = form.getWindowHeight();
      WFRSystem sys = form.getSystem();
	  StringBuffer sb = new StringBuffer();
	  // With onlyOpenCommand true, the wrapper text written before and after the call is left out,
	  // so only the call itself is returned.
	  if (!onlyOpenCommand)
	  {
		  sb.append(a.a(""));
	  }
      sb.append(a.a("") + sys.getCode() + a.a(""));
      sb.append(a.a("") + form.getCodeStr() + a.a(""));
      sb.append(a.a("") + form.getWidth() + a.a(""));
      sb.append(a.a("") + windowAreaHeight + a.a(""));
      sb.append(a.a("") + center + a.a(""));
      sb.append(a.a("") + form.getX() + a.a(""));
      sb.append(a.a("") + form.getY() + a.a(""));
      sb.append(a.a("") + isPopUp + a.a(""));
      sb.append(a.a("") + (!webNavigation) + a.a(""));
      sb.append(a.a(""));
      sb.append(a.a("") + (!webNavigation) + a.a(""));
      sb.append(a.a("") + sbarr + a.a(""));
      sb.append(a.a("") + maximizeable + a.a(""));
      sb.append(a.a("") + (!webNavigation) + a.a(""));
      // The two-argument overload passes -1 here.
      sb.append(a.a("") + width + a.a(""));
      sb.append(a.a("") + modal + a.a(""));
      sb.append(a.a("") + preLoad + a.a("")); //PreLoad
      sb.append(a.a("")).append(responsive).append(a.a("")); //Responsivo
      sb.append(a.a("") + form.getDescription() + a.a("")); //descrição do form
      // The filter is appended only when non-empty, escaped by stringToJs so quotes cannot break
      // the generated script.
      if (filter != null && filter.length() > 0)
      {
         sb.append(a.a("") + Functions.stringToJs(filter) + a.a(""));
      }
      // String concatenation, not addition: system code 3 and form code 15 give "315".
      sb.append(a.a("") + sys.getCode() + form.getCode() + a.a(""));
      if (!onlyOpenCommand)
      {
    	  sb.append(a.a(""));
      }
      return sb.toString();
   }


   public static String getFormOpenCommand(WFRForm form, String filter)
   {
      return getFormOpenCommand(form, filter, -1);
   }

   public static String getFormOpenCommand(WFRForm form, String filter, int width)
   {
      return getFormOpenCommand(form, filter, width, false);
   }

   public String getFormOpenCommand()
   {
      // Uses this form's current filter as text, with the default width and the wrapper included.
      return getFormOpenCommand(form, filter.toString());
   }

   public HTMLForm(
         HTMLInterface htmli, WFRSystem sys, String id, WFRData data,
         PrintWriter out, String filter, boolean showMenu, boolean getDataResultSet, boolean includeMode,
         HttpServletRequest request)
         throws Exception
   {
      // Wraps the filter text in a Criteria and delegates to the id-based create.
      create(htmli, sys, id, data, out, new Criteria(filter), showMenu, getDataResultSet, includeMode, request);
   }

   public HTMLForm(
         HTMLInterface htmli, WFRSystem sys, String id, String comID, WFRData data,
         PrintWriter out, Criteria filter, boolean cached,
         HttpServletRequest request)
         throws Exception
   {
      // Builds a form whose result set belongs to one component (comID) and is cached under that
      // id.
      create(htmli, sys, id, comID, data, out, filter, cached, request);
   }

   public HTMLForm(
         HTMLInterface htmli, WFRSystem sys, String id, WFRData data,
         PrintWriter out, Criteria filter, boolean showMenu, boolean getDataResultSet, boolean includeMode,
         HttpServletRequest request)
         throws Exception
   {
      create(htmli, sys, id, data, out, filter, showMenu, getDataResultSet, includeMode, request);
   }

   public HTMLInterface getHTMLInterface()
   {
      return htmli;
   }

   public void setFormFilter(Criteria filter)
   {
      this.filter = filter;
   }

   public boolean isInIncludeMode()
   {
      return includeMode;
   }

   public boolean isInEditMode()
   {
      return editMode;
   }

   public boolean isInBrowseMode()
   {
      return browseMode;
   }

   public long getLoadTime()
   {
      return loadTime;
   }

   /**
    * Initializes from a form id. It loads the form definition and enforces permission (throws
    * WFRException when denied). It marks components named in a request parameter as invisible and,
    * if asked, obtains the result set. The set comes from a data rule when the form defines one;
    * otherwise it comes from WFRData. Outside include mode the cached set is reused when its
    * stored filter equals the requested one, and a new query runs in every other case.
    */
   public void create(
         HTMLInterface htmli, WFRSystem sys, String id, WFRData data, PrintWriter out,
         Criteria filter, boolean showMenu, boolean getDataResultSet, boolean includeMode,
         HttpServletRequest request)
         throws Exception
   {
      this.DEBUG = WFRConfig.config().getBoolean(a.a(""), a.a(""));
      this.htmli = htmli;
      this.id = id;
      this.sys = sys;
      this.data = data;
      this.out = out;
      this.showMenu = showMenu;
      developmentMode = getHTMLInterface().getAccess() == AccessType.DEVELOPMENT;
      this.resources = Resources.getInstance(request);
      this.request = request;
      this.top = 0;
      this.left = 0;
      // Filter mode is always on for forms built through this method.
      this.filterMode = true;
      if (filter == null)
      {
         filter = Criteria.BLANK_CRITERIA;
      }
      this.filter = filter;
      this.form = sys.getForm(id, data.connection());
      verifySecurity();
      this.defineInvisibleFields(request);
      this.rs = null;

      if (getDataResultSet)
      {
         // A form with a data rule gets its set from onGetDataResultSet; include mode forces the
         // rule to run again rather than reuse the stored set.
         if (this.form.getActions(a.a("")) != null)
         {
            this.rs = onGetDataResultSet(includeMode);
         }
         else if (!includeMode)
         {
            if (data.getFormFilter(form.getCodeStr()).equals(filter))
            {
               this.rs = data.getFormResultSet(form.getCodeStr(), request);
            }
            else
            {      	   
               this.rs = data.getFormResultSet(this.form, filter, request);
            }
         }
         else
         {
            this.rs = data.getFormResultSet(this.form, filter, request);
         }

         // A cursor past the last row is moved back one row so a current row exists. Any failure
         // is ignored and the cursor is left as it is.
         try
         {
            if (this.rs.isAfterLast())
            {
               this.rs.previous();
            }  
         }
         catch (Exception error)
         {
            // the cursor position is only adjusted when possible
         }
         this.search = new HTMLFormSearch(this, this.rs, sys, id, data, out, request);
         this.action = new HTMLAction(data, sys, form, this.rs, null);
      }
      // The includeMode argument only chose how to load. The real mode is read back from the
      // result set's state in WFRData.
      this.includeMode = data.isInInsert(this.rs);
      this.editMode    = data.isInEdit(this.rs);
      
      // These keep the mode at load time; innerHTML uses them to restore the client's edit or
      // insert state after later changes.
      this.wasIncludeMode = this.includeMode;
      this.wasEditMode    = this.editMode;
      
      // A form that allows neither alter nor include never starts in browse mode.
      if (this.includeMode || !this.editable())
      {
    	  this.browseMode = false;
      }
      
      loadTime = System.currentTimeMillis() - tini;
   }

   /**
    * Component-bound variant. The result set is cached in WFRData under comID, and its filter is
    * stored under the form id, a separator and comID. With cached true the stored set is used as
    * it is. With cached false a new search runs unless a stored set exists whose filter matches.
    * Only include mode is derived afterwards; editMode stays at its default.
    */
   public void create(
         HTMLInterface htmli, WFRSystem sys, String id, String comID, WFRData data, PrintWriter out,
         Criteria filter, boolean cached, HttpServletRequest request)
         throws Exception
   {
      this.DEBUG = WFRConfig.config().getBoolean(a.a(""), a.a(""));
      this.comID = comID;
      this.htmli = htmli;
      this.id = id;
      this.sys = sys;
      this.data = data;
      this.out = out;
      developmentMode = getHTMLInterface().getAccess() == AccessType.DEVELOPMENT;
      this.resources = Resources.getInstance(request);
      this.request = request;
      this.top = 0;
      this.left = 0;
      this.filterMode = true;
      if (filter == null)
      {
         filter = Criteria.BLANK_CRITERIA;
      }
      this.filter = filter;
      this.form = sys.getForm(id, data.connection());
      verifySecurity();
      if (this.form.getActions(a.a("")) != null)
      {
         // Without the cache the data rule is forced to run again.
         this.rs = onGetDataResultSet(!cached);
      }
      else
      {
         this.rs = data.getObjectResultSet(comID);
         if (!cached)
         {
            // The stored set is reused only when it exists and was loaded with an equal filter.
            // Otherwise a new search runs and both the filter and the set are stored for the next
            // call.
            if (this.rs != null && data.getFormFilter(id + a.a("") + comID).equals(filter))
            {
               this.rs = data.getObjectResultSet(comID);
            }
            else
            {
               this.rs = data.search(null, data.parseSystemParams(this.form.getSQL()), filter, filter.getJoinType(), false,
                     this.form.getConnection(data.connection()), request);
               data.setFormFilter(id + a.a("") + comID, filter);
               data.setObjectResultSet(comID, this.rs);
            }
         }
      }
      try
      {
         if (this.rs.isAfterLast())
         {
            this.rs.previous();
         }
      }
      catch (Exception error)
      {
         // the cursor position is only adjusted when possible
      }
      this.search = new HTMLFormSearch(this, this.rs, sys, id, data, out, request);
      this.action = new HTMLAction(data, sys, form, this.rs, null);
      this.includeMode = data.isInInsert(this.rs);
      if (this.includeMode || !this.editable())
      {
         this.browseMode = false;
      }
      loadTime = System.currentTimeMillis() - tini;
   }

   public HTMLForm(
         HTMLInterface htmli, WFRSystem sys, String id, WFRData data,
         PrintWriter out, boolean showMenu, boolean getDataResultSet,
         HttpServletRequest request)
         throws Exception
   {
      // Initializes from a form id with the stored filter. The result set comes from the data rule
      // or from the set cached for the form id. Filter mode and the search helper depend on stored
      // state and properties, not on arguments.
      this.DEBUG = WFRConfig.config().getBoolean(a.a(""), a.a(""));
      this.htmli = htmli;
      this.id = id;
      this.sys = sys;
      this.data = data;
      this.out = out;
      this.showMenu = showMenu;
      developmentMode = getHTMLInterface().getAccess() == AccessType.DEVELOPMENT;
      this.resources = Resources.getInstance(request);
      this.request = request;
      this.top = 0;
      this.left = 0;
      this.form = sys.getForm(id, data.connection());
      verifySecurity();
      this.defineInvisibleFields(request);

      this.rs = null;
      if (getDataResultSet)
      {
         if (this.form.getActions(a.a("")) != null)
         {
            this.rs = onGetDataResultSet(false);
         }
         else
         {
            this.rs = data.getFormResultSet(id, request);
         }
      }
      this.includeMode = data.isInInsert(this.rs);
      this.editMode    = data.isInEdit(this.rs);
      
      this.wasIncludeMode = this.includeMode;
      this.wasEditMode    = this.editMode;
      
      // The field takes the filter stored for this form; filter mode is turned on when either it
      // or the stored link has entries.
      filter = data.getFormFilter(String.valueOf(this.form.getCode()));
      Criteria link = data.getFormLink(String.valueOf(this.form.getCode()));
      if (filter.size() > 0 || link.size() > 0)
      {
         this.filterMode = true;
      }
      // The search helper is built only under these system and form property conditions; when they
      // fail, search stays null.
      if ((data.getSystem().getProperty(ComponentProperty.FORMULARIO_LOCALIZAR).toString().equals(""))||
    	  (data.getSystem().getProperty(ComponentProperty.FORMULARIO_LOCALIZAR).toString().equals("")))
      {
    	  if (((this.form.getProperty(ComponentProperty.FORMULARIO_LOCALIZAR).toString().equals(""))||
	    	  (this.form.getProperty(ComponentProperty.FORMULARIO_LOCALIZAR).toString().equals(""))))
	       {
	          this.search = new HTMLFormSearch(this, this.rs, sys, id, data, out, request);
	       }
      }
      
      this.action = new HTMLAction(data, sys, form, rs, null);
      if (this.includeMode || !this.editable())
      {
    	  this.browseMode = false;
      }

      loadTime = System.currentTimeMillis() - tini;
   }

   /**
    * Only when the system's advanced setting asks for click events on entering the form. Combo,
    * lookup and checkbox elements that permissions do not remove register an onLoad line when
    * processing their event yields scripts. Detail panels recurse into their creation form's
    * elements.
    */
   protected void addOnLoad(HTMLElement element) throws Exception
   {
      if (sys.getAdvancedProperties().callOnClickOnFormEnter)
      {
         if (element instanceof HTMLComboBox || element instanceof HTMLLookup || element instanceof HTMLCheckbox)
         {
            if (!element.securityPermissionRemoveInvisibleFields())
            {
               List<String> jsImports = new ArrayList<String>();
               // processEvents fills jsImports. An empty result means the element has no handler
               // for the event, so no line is added.
               element.processEvents(a.a(""), jsImports);
               if (jsImports != null && !jsImports.isEmpty())
               {
                  String comName = element.getComponent().getCodeStr();
                  this.onLoad.add(a.a("") + comName + a.a("") + comName + a.a(""));
               }
            }
         }
         else if (element instanceof HTMLDetailPanel)
         {
            HTMLDetailPanel detailPanel = HTMLDetailPanel.class.cast(element);
            if (detailPanel.getCreationForm() != null)
            {
               List<HTMLElement> children = detailPanel.getCreationForm().getElements();
               for (int i = 0; i < children.size(); i++)
               {
                  HTMLElement child = children.get(i);
                  addOnLoad(child);
               }
            }
         }
      }
   }

   private boolean editable()
   {
      // True when the form allows alter or include; create uses it to decide whether browse mode
      // starts.
      return this.form.getIMGAlter() || this.form.getIMGInclude();
   }

   public List<HTMLElement> getEditableElements()
   {
      return edtelements;
   }

   public HTMLFormSearch getSearch()
   {
      return this.search;
   }

   /**
    * Static, so the value is the last tab seen in any form's createElements, not necessarily this
    * form's.
    */
   public static String getNameLastTab()
   {
      return lastTab;
   }

   /**
    * Gives the new request to the search helper, under the same property conditions the
    * constructor used to build it, and to every created element.
    */
   public void setHttpServletRequest(HttpServletRequest servletRequest)
   {
      this.request = servletRequest;
      if (((this.data.getSystem().getProperty(ComponentProperty.FORMULARIO_LOCALIZAR).toString().equals(""))||
    	      (this.data.getSystem().getProperty(ComponentProperty.FORMULARIO_LOCALIZAR).toString().equals(""))))
    	  {
    	      if (((this.form.getProperty(ComponentProperty.FORMULARIO_LOCALIZAR).toString().equals(""))||
			      (this.form.getProperty(ComponentProperty.FORMULARIO_LOCALIZAR).toString().equals(""))))
			  {
			      this.search.setRequest(servletRequest);
			  }
    	  }
      if (this.elements != null)
      {
         for (int i = 0; i < this.elements.size(); i++)
         {
            this.elements.get(i).setHttpServletRequest(servletRequest);
         }
      }
   }

   /**
    * Reads a request parameter holding component ids joined by a separator, and marks each id
    * found on the form as invisible. Unknown ids are ignored; a missing parameter does nothing.
    */
   private void defineInvisibleFields(HttpServletRequest request)
   {
      String componentsId = null;
      if (request.getParameter(a.a("")) != null)
      {
         componentsId = request.getParameter(a.a(""));
      }
      if (componentsId != null)
      {
         String[] componentsIds = componentsId.split(a.a(""));
         if (componentsIds != null)
         {
            for (int i = 0; i < componentsIds.length; i++)
            {
               WFRComponent component = form.getComponent(componentsIds[i]);
               if (component != null)
               {
                  form.addInvisibleComponent(component);
               }
            }
         }
      }
   }

   public void setHttpServletResponse(HttpServletResponse response)
   {
      this.response = response;
      if (elements != null)
      {
         for (int i = 0; i < elements.size(); i++)
         {
            elements.get(i).setHttpServletResponse(response);
         }
      }
   }

   /**
    * Rejects root-manager-only and manager-only components for other users, then applies the type
    * allow-list, where null means any type. Example: a list holding only the Character 'G' keeps
    * grids of type 'G' and drops every other type.
    */
   private boolean isAllowedComponent(WFRComponent com)
   {
      if (com.onlyRootManager() && !htmli.isRootManager())
      {
         return false;
      }
      if (com.onlyManager() && !htmli.isManager())
      {
         return false;
      }
      return allowedComponents == null || allowedComponents.contains(com.getType());
   }

   /**
    * With a field allow-list set, a component passes only if it is DB-aware and each field it
    * binds is in the list. A DB-aware component with no fields passes. Example: fields {A, B} with
    * allow-list [A] → false.
    */
   private boolean isAllowedField(WFRComponent com)
   {
      if (allowedFields == null)
      {
         return true;
      }
      String fields[] = com.getFields();

      boolean result = com.isDBAware();
      for (String field : fields)
      {
         result = result && allowedFields.contains(field);
      }
      return result;
   }

   public void setAllowedField(List fields)
   {
      allowedFields = fields;
   }

   public void setAllowedComponets(List comps)
   {
      allowedComponents = comps;
   }

   private WFRAccessPermission getFormPermission() throws Exception
   {
      // Looks up the current access user's permission for this form's code in the system's access
      // data.
      return sys.getAccess().getFormPermission(htmli.getAcessUser(), form.getCodeStr());
   }

   public int getOffSetLeft()
   {
      return left;
   }

   /**
    * Stores the offset and pushes it to every element built so far; elements created later read
    * this.left in createElements.
    */
   public void setOffSetLeft(int left)
   {
      this.left = left;
      if (elements != null)
      {
         for (int i = 0; i < elements.size(); i++)
         {
            elements.get(i).setOffSetLeft(left);
         }
      }
   }

   public int getOffSetTop()
   {
      return top;
   }

   /**
    * Same as setOffSetLeft, for the top offset.
    */
   public void setOffSetTop(int top)
   {
      this.top = top;
      if (elements != null)
      {
         for (int i = 0; i < elements.size(); i++)
         {
            elements.get(i).setOffSetTop(top);
         }
      }
   }

   public HTMLElement getElementByName(String name)
   {
      return elemsByName.get(name);
   }

   /**
    * Forces element creation first, so it works before any design step; returns null for a
    * component with no element.
    */
   public HTMLElement getElementByCom(WFRComponent com) throws Exception
   {
      createElements();
      return elemsByCom.get(com);
   }

   /**
    * Editable element kinds: edits, combos, lookups, checkboxes, memos, radio groups and detail
    * panels, and only when not read-only.
    */
   private boolean permit(HTMLElement element) throws Exception
   {
      return !element.isReadOnly() &&
            (
            element instanceof HTMLEdit ||
            element instanceof HTMLComboBox ||
            element instanceof HTMLLookup ||
            element instanceof HTMLCheckbox ||
            element instanceof HTMLMemo ||
            element instanceof HTMLRadioGroup ||
            element instanceof HTMLDetailPanel);
   }

   /**
    * Copies each filter value into the current row, usually the insert row prepared by include().
    * A key matching a component's real field (ignoring case) updates that component's field name.
    * Otherwise the key itself is used, cut to the part after its last separator. Does nothing when
    * the result set has no data. Errors are logged per key so one bad key does not stop the rest.
    */
   public void applyFilters() throws Exception
   {
      if (!this.data.hasData(this.rs))
      {
         return;
      }

      for (Iterator iter = this.filter.getKeys(); iter.hasNext();)
      {
         String fieldOrId = (String) iter.next();
         String field = fieldOrId;
         boolean fieldAsignedFilter = false;

         //verifica se o filtro corresponde ao field de algum componente
         try
         {
            Collection col = form.getAllComponents();

            for (Iterator iterCom = col.iterator(); iterCom.hasNext();)
            {
               WFRComponent component = (WFRComponent) iterCom.next();
               WFRMetaData metaDatas[] = component.getMetaDatas();
               for (WFRMetaData metaData : metaDatas)
               {
                  if (metaData.getRealField().equalsIgnoreCase(fieldOrId))
                  {
                     // The first matching metadata wins; both loops stop once a value has been
                     // set.
                     this.rs.updateObject(metaData.getField(), this.filter.getItem(fieldOrId).value);
                     fieldAsignedFilter = true;
                     break;
                  }
               }

               if (fieldAsignedFilter)
               {
                  break;
               }
            }
         }
         catch (Exception ex)
         {
            logger.error(this.htmli.getUser(), this.sys.getCode(), ex);
         }

         if (!fieldAsignedFilter)
         {
            try
            {
               // Example: if the key contains the separator, a key of the form T<separator>COL
               // updates column COL.
               if (fieldOrId.indexOf(a.a("")) != -1)
               {
                  field = fieldOrId.substring(fieldOrId.lastIndexOf(a.a("")) + 1, fieldOrId.length());
               }
               this.rs.updateObject(field, this.filter.getItem(fieldOrId).value);
            }
            catch (Exception ex)
            {
               logger.error(this.htmli.getUser(), this.sys.getCode(), ex);
            }
         }
      }
   }
   /**
    * Cancels all updates and adds the current row to the cached resultSet
    */
   public void cancelUpdates() throws Exception
   {
      // Same as cancelUpdates(false): no row refresh after discarding changes.
      this.cancelUpdates(false);
   }

   public void cancelUpdates(boolean refresh) throws Exception
   {
      // Reloads the whole result set, if a reload turns out to be needed.
      this.cancelUpdates(refresh, true);
   }

   /**
    * Ends an edit or insert according to the refresh mode stored for the result set. Mode 2
    * reloads a non-cached set and only returns to the current row of a cached one. Mode 1
    * refreshes the current row from the database and reloads if that fails. Mode 0 rolls back
    * images and discards the row's changes, refreshing the row if asked. Mode 3 only returns to
    * the current row. Afterwards the set is in mode 0 and each element is cancelled.
    */
   public void cancelUpdates(boolean refresh, boolean refreshAll) throws Exception
   {
      ResultSetProperties rsp = data.getResultSetProperties(rs);
      // After postUpdates inserted a row into a non-cached set, the row is added to the cache.
      // Success leads to the row refresh of mode 1; failure to the full reload of mode 2.
      if (!((CachedResultSet) this.rs).isCached() && this.inserted)
      {
         if (((CachedResultSet) this.rs).insertRow(this.form.getPrimaryKeys(), this.data, this.form.getSQL()))
         {
            rsp.setRefreshMode(1);
         }
         else
         {
            rsp.setRefreshMode(2);
         }
      }
      boolean reload = false;
      if (rsp.getRefreshMode() == 2)
      {
         if (!((CachedResultSet) this.rs).isCached())
         {
            reload = true;
         }
         else
         {
            this.rs.moveToCurrentRow();
         }
      }
      else if (rsp.getRefreshMode() == 1)
      {
         this.rs.moveToCurrentRow();
         if (!((CachedResultSet) this.rs).refreshRow(this.form.getPrimaryKeys(), this.data, this.form.getSQL(), this.request))
         {
            reload = true;
         }
      }
      else if (rsp.getRefreshMode() == 0)
      {
         this.data.rollBackImages(this.form, this.rs);
         this.rs.moveToCurrentRow();
         this.rs.cancelRowUpdates();
         if (refresh)
         {
            ((CachedResultSet) this.rs).refreshRow(this.form.getPrimaryKeys(), this.data, this.form.getSQL(), this.request);
         }
      }
      else if (rsp.getRefreshMode() == 3)
      {
         this.rs.moveToCurrentRow();
      }
      rsp.setMode(0);
      this.editMode = false;
      this.includeMode = false;
      this.createElements();
      for (int i = 0; i < elements.size(); i++)
      {
         elements.get(i).cancel();
      }
      // The reload happens after the elements are cancelled. refreshAll reloads every row;
      // refreshPK rebuilds component-bound forms or refreshes the current row.
      if (reload)
      {
         if (refreshAll)
         {
            refreshAll();
         }
         else
         {
            refreshPK();
         }
      }
      this.browseMode = true;
   }

   public void setTabLeft(int tabLeft)
   {
      this.tabLeft = tabLeft;
   }

   public int getTabLeft()
   {
      return tabLeft;
   }

   /**
    * Also stores the set in WFRData under the form code, so later forms built for the same code
    * find it, and rebinds every created element.
    */
   public void setResultSet(ResultSet rs) throws Exception
   {
      this.rs = rs;
      this.data.setFormResultSet(String.valueOf(this.form.getCode()), rs);
      if (this.elements != null)
      {
         for (int i = 0; i < this.elements.size(); i++)
         {
            this.elements.get(i).setResultSet(rs);
         }
      }
   }

   public CachedResultSet getResultSet()
   {
      // Cast to CachedResultSet, which the editing methods here also assume for the current set.
      return (CachedResultSet) rs;
   }

   public HTMLAction getAction()
   {
      return action;
   }

   public DBConnection getConnection() throws Exception
   {
      return this.form.getConnection(this.data.connection());
   }

   public void writeFileToStream(String field, File file) throws Exception
   {
      this.data.writeFileToStream(field, file, this.form, this.rs);
   }

   public void writeDigitalToStream(String field, String fileName, byte[] content, String contentType, boolean compress) throws Exception
   {
      this.data.writeDigitalToStream(field, fileName, content, contentType, compress, this.form, this.rs);
   }

   /**
    * Undoes a failed post. In include mode autoincrement values are cleared. A transaction this
    * form started is rolled back, ignoring failures, and after an update ('A') the row's changes
    * are discarded. Then each element owned by this form handles the error.
    */
   public void error() throws Exception
   {
      if (this.isInIncludeMode())
      {
         ((CachedResultSet) this.rs).setNullAutoincValues();
      }
      if (this.transactionStarted)
      {
         try
         {
            this.getConnection().rollbackTransaction();
         }
         catch (Exception ex)
         {
            //No transaction started yet.
         }
         if (this.type == 'A')
         {
            this.rs.cancelRowUpdates();
         }
      }
      if (elements != null)
      {
         for (int i = 0; i < elements.size(); i++)
         {
            if (own(elements.get(i)))
            {
               elements.get(i).error();
            }
         }
      }
   }

   /**
    * Post the updates in the current row to the resultSet
    */
   public int postUpdates() throws Exception
   {
      return this.postUpdates(true, false, -1, null, true, true);
   }

   /**
    * Post the updates in the current row to the resultSet
    * @param include - If running in include mode, if false, stop to insert the current row
    * @param logAll - If running in audit mode, should log the updates
    * @param logId
    * @param logForm
    * @return 2 after an insert, 1 after an update
    */
   public int postUpdates(boolean include, boolean logAll, int logId, WFRForm logForm, boolean startTransaction, boolean refreshData)
         throws Exception
   {
   	   verifySecurity(); //temos q verificar dnv  qdo grava o registro
	   
      int refreshMode = 0;
      this.include = false;
      this.inserted = false;
      this.refreshData = refreshData;
      if (logForm == null)
      {
         logForm = this.form;
      }
      this.type = ' ';
      this.transactionStarted = false;

      if (startTransaction)
      {
         this.getConnection().startTransaction();
         this.transactionStarted = true;
      }

      // Refresh mode 1 is set before posting, so a later cancelUpdates refreshes the row unless
      // this post changes the mode.
      data.getResultSetProperties(rs).setRefreshMode(1);

      WFRFormData fd = null;
      try
      {
         // The row's insert state picks between insert ('I') and update ('A'). The letter is
         // reused below for logging and rules, and by error().
         if (this.data.isInInsert(this.rs))
         {
            this.type = 'I';
            this.include = include;
            fd = this.data.doInclude(this.form, (WFRResultSet) this.rs, this.request, this.out, this.developmentMode);
            this.inserted = true;
            refreshMode = 2;
         }
         else
         {
            this.type = 'A';
            refreshMode = 1;
            fd = this.data.doUpdate(this.form, (WFRResultSet) this.rs, request, this.out, this.developmentMode);
            this.update = true;
         }
         this.includeMode = false;
         this.createElements(); //se n/ houver elementos, recria!!
         // The log text holds, for updates, only changed elements with old and new values; for
         // inserts, every field-bound element's value. Each value is shortened by limitLog.
         StringBuffer log = new StringBuffer();
         for (int i = 0; i < this.elements.size(); i++)
         {
            HTMLElement element = this.elements.get(i);
            if (this.type == 'A')
            {
               if (element.changed())
               {
                  if (log.length() > 0)
                  {
                     log.append("\n");
                  }
                  log.append(element.getCaption() + a.a("") + this.limitLog(element.getOldShowValue()) + a.a("") + this.limitLog(element.getShowValue()));
               }
            }
            else if (this.type == 'I')
            {
               if (element.getField().length() > 0)
               {
                  if (log.length() > 0)
                  {
                     log.append("\n");
                  }
                  log.append(element.getCaption() + a.a("") + this.limitLog(element.getShowValue()));
               }
            }
         }
         boolean doLog = false;
         int logIdResult = logId;
         // A log row is written only when the form is logable or logAll is set, and for updates
         // only when the row changed. doLog stays true either way, so elements log their own
         // posts, and logId passes through unchanged when no row is written.
         if (form.getLogable() || logAll)
         {
            if (this.type == 'I' || ((WFRResultSet) this.rs).changed())
            {
               logIdResult = this.sys.getAccess().doLog(this.data.connection(), logForm, this.data, new Date(), this.type, this.htmli.getUser(), log, logIdResult);
            }
            doLog = true;
         }
         // Only elements of this very form post; each gets the log id so its entries link to the
         // same record.
         for (int i = 0; i < this.elements.size(); i++)
         {
            if (own(this.elements.get(i)))
            {
               this.elements.get(i).post(include, doLog, logIdResult, logForm);
            }
         }
         // A rule runs after the elements posted, so it sees their data.
         if (this.type == 'I')
         {
            fd.executeRule("");
         }
         else if (this.type == 'A')
         {
            fd.executeRule("");
         }
         // A cached set also needs its in-memory row updated to match what was written.
         if (((CachedResultSet) this.rs).isCached())
         {
            this.rs.updateRow();
         }
      }
      catch (Exception ex)
      {
         // error() rolls back before the exception is logged and rethrown, so a failed post leaves
         // no open transaction started here.
         this.error();
         logger.error(this.htmli.getUser(), this.sys.getCode(), ex);
         throw ex;
      }

      // Commits only a transaction this call started; a caller that passed startTransaction false
      // commits itself.
      if (this.transactionStarted)
      {
         this.getConnection().commitTransaction();
      }
      return refreshMode;
   }

   private boolean own(Object comObj)
   {
      // Identity comparison: an element belongs to this form only if its component's form is this
      // exact WFRForm object.
      return ((HTMLElement) comObj).getComponent().getForm() == this.form;
   }

   public void close() throws Exception
   {
   }

   /**
    * Deletes the row from the result set after the database delete. This happens only in mode 0
    * and not on the insert row, so a set without data is left alone. The owned elements are then
    * told the delete has ended.
    */
   public void endDelete() throws Exception
   {
      ResultSetProperties rsp = data.getResultSetProperties(rs);
      if (this.data.hasData(this.rs))
      {
         if (rsp.getMode() == 0 && !this.data.isInInsert(this.rs))
         {
            this.rs.deleteRow();
         }
      }
      this.createElements();
      for (int i = 0; i < elements.size(); i++)
      {
         if (own(elements.get(i)))
         {
            elements.get(i).endDelete();
         }
      }
   }

   /**
    * Finishes a post. When postUpdates asked for refreshed data, cancelUpdates(true) applies the
    * refresh mode set during the post. If the post was an insert with include set, a new insert
    * row is opened. Owned elements then end, and after an update the cached row is updated.
    */
   public void end() throws Exception
   {
      this.createElements();
      if (refreshData)
      {
         this.cancelUpdates(true);
         if (this.include)
         {
            this.include();
         }
      }
      for (int i = 0; i < elements.size(); i++)
      {
         if (own(elements.get(i)))
         {
            elements.get(i).end();
         }
      }
      if (this.update)
      {
         this.rs.updateRow();
      }
   }

   /**
    * Writes the complete page. It writes the head (loading indicator, title, charset, imports,
    * CSS), client settings (decimal and grouping separators, date pattern, rich-text flag, system
    * and form ids), preload calls for the main form, and one declaration per element. Then it
    * writes the body layout, background image, navigation, tabs and the on-load script. Order
    * matters: image is set before designJsTabs, and designJsTabs fills onLoad, which designOnload
    * writes near the end.
    */
   public void design() throws Exception
   {
      this.createElements();
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println("");
      out.println(a.a(""));
      // An advanced system property turns the loading indicator off.
      if (!Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""))))
      {
         Functions.createLoading(out, htmli.getSkin().getDir(), false, resources);
      }
      out.println("");
      out.println(a.a("") + Functions.stringToHTMLString(form.getDescription()) + a.a(""));
      out.println(a.a("") + Settings.CHARSET + a.a(""));
      designImports();
      designCss();
      out.println(a.a(""));
      out.println("");
      out.println(a.a("") + resources.getDecimalSymbols().getDecimalSeparator() + a.a(""));
      out.println(a.a("") + resources.getDecimalSymbols().getGroupingSeparator() + a.a(""));
      out.println(a.a("") + resources.getDatePattern() + a.a(""));
      // Creates the elements of detail panels on the way, so the client knows whether a rich-text
      // editor is needed.
      boolean richText = findRichText(elements);
      out.println(a.a("") + richText + a.a(""));
      boolean popUp = true;
      if (form.getProperty(ComponentProperty.POP_UP).length() > 0)
      {
         popUp = form.getProperty(ComponentProperty.POP_UP).equalsIgnoreCase("");
      }
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a("") + sys.getCode() + a.a(""));
      out.println(a.a("") + id + a.a(""));
      out.println(a.a("") + form.getGuid() + a.a(""));
      out.println(a.a("") + popUp + a.a(""));
      // The main form is found by comparing the system's main form property with this form's code
      // as text.
      boolean mainForm = sys.getProperty(ComponentProperty.CODIGO_FORM).equals(form.getCodeStr());
      out.println(a.a("") + mainForm + a.a(""));
      if (mainForm)
      {
         out.println(a.a(""));
         // Only for the main form: every system form whose preload property parses as true and
         // whose pop-up property does not gets its open command written. parseBoolean treats any
         // text other than "true" (ignoring case) as false.
         List<WFRForm> preLoadForms = new ArrayList<WFRForm>();
         Iterator keys = sys.getForms().keySet().iterator();
         while (keys.hasNext())
         {
            String key = (String) keys.next();
            WFRForm candidate = sys.getForms().get(key);
            if (Boolean.parseBoolean(candidate.getProperty(ComponentProperty.PRE_LOAD))
                  && !Boolean.parseBoolean(candidate.getProperty(ComponentProperty.POP_UP)))
            {
               preLoadForms.add(candidate);
            }
         }
         out.println(a.a(""));
         for (WFRForm preLoadForm : preLoadForms)
         {
            out.println(a.a(""));
            out.println(getFormOpenCommand(preLoadForm, null));
            out.println(a.a(""));
         }
      }
      boolean loginForm = sys.getProperty(ComponentProperty.FORMULARIO_DE_LOGIN).equals(form.getCodeStr());
      out.println(a.a("") + loginForm + a.a(""));
      // Forms other than the main and login forms use their own description as title, and only
      // when shown as a pop-up. The main and login forms use the system description.
      if (!id.equals(sys.getProperty(ComponentProperty.CODIGO_FORM))
            && !id.equals(sys.getProperty(ComponentProperty.FORMULARIO_DE_LOGIN)))
      {
         if (popUp)
         {
            out.println(a.a(""));
            out.println(a.a("") + form.getDescription() + a.a(""));
         }
      }
      else
      {
         out.println(a.a(""));
         out.println(a.a("") + sys.getDescription() + a.a(""));
      }
      // The second parameter is read only when the first exists, and both are escaped with
      // stringToJs before being written into the script.
      String firstParam = request.getParameter(a.a(""));
      if (firstParam != null)
      {
         String secondParam = request.getParameter(a.a(""));
         out.println(a.a("") + Functions.stringToJs(firstParam) + a.a(""));
         out.println(a.a("") + Functions.stringToJs(secondParam) + a.a(""));
      }
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      // One declaration per element, plus one per child element of each detail panel that has a
      // creation form, so the client can reach nested components by code.
      for (HTMLElement element : getElements())
      {
         String name = a.a("") + element.getComponent().getCode();
         out.print(a.a(""));
         out.print(name);
         out.print(a.a(""));
         out.print(name);
         out.println(a.a(""));
         if (element.getClass().isAssignableFrom(HTMLDetailPanel.class)
               && ((HTMLDetailPanel) element).getCreationForm() != null)
         {
            for (HTMLElement child : ((HTMLDetailPanel) element).getCreationForm().getElements())
            {
               name = a.a("") + child.getComponent().getCode();
               out.print(a.a(""));
               out.print(name);
               out.print(a.a(""));
               out.print(name);
               out.println(a.a(""));
            }
         }
      }
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      // Written as a boolean: whether the system requires authentication and whether the user is
      // not the default user.
      out.println(a.a("") + !sys.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a("")) + a.a(""));
      out.println(a.a("") + (htmli.getAcessUser() != WFRAccessUser.DEFAULT_USER) + a.a(""));
      out.println("");
      prepareComponents();
      String bgColor = "";
      if (form.getColor() != null && form.getColor().length() > 0)
      {
         bgColor = a.a("") + form.getColor() + a.a("");
      }
      // The image path is built from the system code, the form code and the image property.
      if (form.getProperty(ComponentProperty.IMAGEM).length() > 0
            && !form.getProperty(ComponentProperty.IMAGEM).equals(""))
      {
         image = a.a("") + sys.getCode() + a.a("") + form.getCodeStr() + a.a("") + form.getProperty(ComponentProperty.IMAGEM);
      }
      out.print(a.a("") + bgColor);
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a("") + sys.getCode() + a.a(""));
      out.println(a.a("") + form.getCode() + a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a("") + getRow() + a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      if (popUp)
      {
         out.print(a.a("") + bgColor + a.a("") + bgColor + a.a("") + form.getWidth() + a.a(""));
         out.println(a.a(""));
         out.println("");
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         if (Boolean.parseBoolean(form.getProperty(ComponentProperty.CENTRALIZADO)))
         {
            out.println(a.a("") + form.getWidth() + a.a(""));
            out.println(a.a(""));
         }
         if (Boolean.parseBoolean(form.getProperty(ComponentProperty.CENTRALIZADO_VERTICAL)))
         {
            out.println(a.a("") + form.getHeight() + a.a(""));
            out.println(a.a(""));
         }
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println("");
      }
      else
      {
         out.print(a.a("") + bgColor + a.a("") + bgColor + a.a(""));
         out.println(a.a(""));
      }
      if (!form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
      {
         out.println(a.a(""));
      }
      if (image.length() > 0)
      {
         ImageType imageType = null;
         if (form.getProperty(ComponentProperty.EXIBICAO_IMAGEM_FUNDO).length() > 0)
         {
            imageType = ImageType.getByDescription(form.getProperty(ComponentProperty.EXIBICAO_IMAGEM_FUNDO));
         }
         // Non-stretch display uses a CSS background with a repeat setting chosen from the type's
         // CSS key. Stretch or an unknown type falls back to an image element; its height is the
         // form height minus 62 for every navigation style but one.
         if (imageType != null && imageType != ImageType.STRETCH)
         {
            String repeat = a.a("");
            if (imageType.getCssKey().equals(a.a("")))
            {
               repeat = a.a("");
            }
            String style = "";
            style = style + a.a("") + image + a.a("");
            style = style + a.a("") + repeat + a.a("");
            style = style + a.a("") + imageType.getCssKey() + a.a("");
            out.println(a.a("") + style + a.a(""));
         }
         else
         {
            if (!form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
            {
               out.println(a.a("") + (form.getHeight() - 62) + a.a(""));
            }
            else
            {
               out.println(a.a(""));
            }
            out.println(a.a("") + image + a.a(""));
            out.println(a.a(""));
         }
      }
      out.println("");
      addFormLoadInformations();
      // Permission mode writes an extra client call with the form's size, tab top and description
      // so permissions can be edited on the page.
      if (access == AccessType.PERMISSION)
      {
         out.print(a.a(""));
         out.print(sys.getCode() + a.a("") + form.getCodeStr() + a.a("") + form.getWidth() + a.a("") + tabTop + a.a(""));
         out.println(Functions.stringToJs(form.getDescription()) + a.a("") + form.getWindowHeight() + a.a(""));
         if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
         {
            out.println(a.a(""));
         }
         out.println(a.a(""));
      }
      out.println(a.a(""));
      designJsMakerController();
      out.println(a.a("") + Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""))) + a.a(""));
      out.println(a.a("") + sys.getSecurityVersion() + a.a(""));
      out.println(a.a(""));
      // The navigation bar, tabs and navigation state are written only when the menu is shown.
      if (showMenu)
      {
         designJsNavigation();
         designJsTabs();
         printNavigation();
      }
      if (access == AccessType.PERMISSION)
      {
         out.println(a.a(""));
      }
      designOnload();
      designFlashInteraction();
      out.println(a.a(""));
      out.println("");
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println("");
      out.println(a.a(""));
      out.println("");
      out.println(a.a(""));
      out.println(a.a(""));
   }

   /**
    * Always writes the form code and GUID; development access adds the description and loadTime.
    */
   public void addFormLoadInformations()
   {
      out.println(a.a("") + form.getCode() + a.a("") + form.getGuid() + a.a(""));
      if (htmli.getAccess() == AccessType.DEVELOPMENT)
      {
         out.println(a.a("") + Functions.stringToJs(form.getDescription()) + a.a("")
               + form.getCode() + a.a("") + form.getGuid() + a.a("") + loadTime + a.a(""));
      }
   }

   /**
    * Returns true as soon as a memo's rich-text property is 1 or 2, creating and searching detail
    * panels' elements recursively. A blank property is skipped; non-numeric text makes parseInt
    * throw.
    */
   public boolean findRichText(List<HTMLElement> elements) throws Exception
   {
      for (HTMLElement element : elements)
      {
         if (element instanceof HTMLDetailPanel)
         {
            HTMLDetailPanel detailPanel = HTMLDetailPanel.class.cast(element);
            detailPanel.getCreationForm().createElements();
            if (findRichText(detailPanel.getCreationForm().getElements()))
            {
               return true;
            }
         }
         else if (element instanceof HTMLMemo)
         {
            HTMLMemo memo = HTMLMemo.class.cast(element);
            String richText = memo.getComponent().getProperty(ComponentProperty.TEXTO_RICO).trim();
            if (richText.length() > 0)
            {
               int richTextType = Integer.parseInt(richText);
               if (richTextType == 1 || richTextType == 2)
               {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Outside permission mode, the result depends only on the form-level permission being visible,
    * enabled and not read-only. In permission mode it is always true.
    */
   public boolean getShowPerm(String name) throws Exception
   {
      if (htmli.getAccess() != AccessType.PERMISSION)
      {
         WFRAccessPermission perm = getPerm(name);
         return perm.getVisible() && !perm.getReadOnly() && perm.getEnabled();
      }
      return true;
   }

   /**
    * Writes the navigation bar setup as a sequence of 1 or -1 flags, one per button, in a fixed
    * order the client reads by position. Include, alter and delete need both the user's permission
    * and the form setting, but permission mode shows them anyway. It then writes the report link
    * and the save and cancel flags.
    */
   protected void designJsNavigation() throws Exception
   {
      out.println(a.a("") + sys.getCode() + a.a("") + form.getCode() + a.a(""));
      out.println(a.a("") + (access == AccessType.DEVELOPMENT) + a.a(""));
      out.println(a.a("") + sys.isEditable() + a.a(""));
      out.println(a.a("") + (form.getProperty(ComponentProperty.MODAL).equalsIgnoreCase("")) + a.a(""));
      out.println(a.a("") + ("".equalsIgnoreCase(form.getProperty(ComponentProperty.RESPONSIVO))) + a.a(""));

      if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
      {
         out.println(a.a(""));
         out.println(a.a(""));
      }
      out.println(a.a(""));
      out.print(a.a(""));
      out.print(getFormPermission().getInclude() && form.getIMGInclude() || htmli.getAccess() == AccessType.PERMISSION ? 1 : -1);
      out.print(a.a(""));
      out.print(!getFormPermission().getReadOnly() && form.getIMGAlter() || htmli.getAccess() == AccessType.PERMISSION ? 1 : -1);
      out.print(a.a(""));
      out.print((form.getIMGFirst()) ? 1 : -1);
      out.print(a.a(""));
      out.print((form.getIMGPrevious()) ? 1 : -1);
      out.print(a.a(""));
      out.print((form.getIMGNext()) ? 1 : -1);
      out.print(a.a(""));
      // The last-record button also depends on the enter-as-search property or an advanced system
      // property.
      out.print((form.getIMGLast() && (!form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("")
            || Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""))))) ? 1 : -1);
      out.print(a.a(""));
      out.print(getFormPermission().getDelete() && form.getIMGDelete() || htmli.getAccess() == AccessType.PERMISSION ? 1 : -1);
      out.print(a.a(""));
      out.print((form.getIMGUpdate()) ? 1 : -1);
      out.print(a.a(""));
      // The log button needs a manager, a log table in the access data and the form setting.
      out.print(htmli.isManager() && sys.getAccess().hasLogTable() && form.getIMGLog() ? 1 : -1);
      out.print(a.a(""));
      out.print((form.getIMGDefaultValues()) ? 1 : -1);
      out.print(a.a(""));
      // Print shows only when a report is linked to the form (report code above 0).
      out.print((form.getIMGPrint() && form.getReportCode() > 0) ? 1 : -1);
      out.print(a.a(""));
      out.print((form.getIMGHelp()) ? 1 : -1);
      out.print(a.a(""));
      out.print((form.getIMGExit()) ? 1 : -1);
      out.println(a.a(""));
      // The report's id and name are written only when the linked report is found.
      if (form.getReportCode() > 0)
      {
         WFRReport report = sys.getReport(String.valueOf(form.getReportCode()), this.data.connection());
         if (report != null)
         {
            out.println(a.a("") + report.getID() + a.a(""));
            out.println(a.a("") + report.getName() + a.a(""));
         }
      }
      out.print(a.a(""));
      out.print((form.getIMGSave()) ? 1 : -1);
      out.print(a.a(""));
      out.print((form.getIMGCancel()) ? 1 : -1);
      out.println(a.a(""));
      // The save and cancel flags are written a second time, followed by the save-more flag, for a
      // second toolbar.
      out.print(a.a(""));
      out.print((form.getIMGSave()) ? 1 : -1);
      out.print(a.a(""));
      out.print((form.getIMGCancel()) ? 1 : -1);
      out.print(a.a(""));
      out.print((form.getIMGSaveMore()) ? 1 : -1);
      out.println(a.a(""));
   }

   /**
    * Writes one client call that creates the controller object for this system and form code.
    */
   protected void designJsMakerController() throws Exception
   {
      out.println(a.a("") + sys.getCode() + a.a("") + form.getCode() + a.a(""));
   }

   /**
    * Merges the core scripts once per class loader (or every time in DEBUG) and then writes the
    * merged file's tag. In DEBUG doMergeImports writes each source file's tag instead and no
    * merged tag is written.
    */
   public void mergeImports()
   {
      if (!merged || DEBUG)
      {
         doMergeImports();
      }
      if (!DEBUG)
      {
         out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
      }
   }

   /**
    * Refreshes the current row from the database. If that fails, the user is warned (only when the
    * set still had data) and the whole set is reloaded and rebound.
    */
   public void refreshRow() throws Exception
   {
      if (!((CachedResultSet) this.rs).refreshRow(this.form.getPrimaryKeys(), this.data, this.form.getSQL(), this.request))
      {
         //refresh all
         if (this.data.hasData(this.rs))
         {            
            out.println(a.a("") + Functions.stringToJs(resources.getString(ExceptionMessage.INFO_DELETED_RECORD_UPDATED_FORM)) + a.a(""));
         }
         this.setResultSet(this.data.refreshData(String.valueOf(this.form.getCode()), (WFRResultSet) this.rs));
      }
   }

   /**
    * Component-bound forms are rebuilt through create without the cache, which runs a new search
    * when the filter does not match; other forms refresh their current row.
    */
   public void refreshPK() throws Exception
   {
      if (this.comID != null)
      {
         this.create(this.htmli, this.sys, id, this.comID, this.data, this.out, this.filter, false, this.request);
         this.setResultSet(this.rs);
      }
      else
      {
         refreshRow();
      }
   }

   /**
    * Reloads the whole result set for the form code and rebinds it everywhere, including the copy
    * stored in WFRData.
    */
   public void refreshAll() throws Exception
   {
      this.setResultSet(this.data.refreshData(String.valueOf(this.form.getCode()), (WFRResultSet) this.rs));
   }

   /**
    * Normal-form imports with main, form and dependency scripts and report mode off.
    */
   public void designImports()
   {
      designImports(true, true, true, false);
   }

   public WFRForm getWFRForm()
   {
      return this.form;
   }

   public ResultSetProperties getResultSetProperties()
   {
      return this.data.getResultSetProperties(this.rs);
   }

   /**
    * Writes a fixed block of client script.
    */
   private void designFlashInteraction()
   {
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
   }

   /**
    * Writes the client form object: the six before/after rule wrappers, the JS rules for one
    * action, the current keys and row, the skin directory, and the data, filter, edit and insert
    * flags. An executeRule wrapper is added when a second action has JS rules.
    */
   public void prepareComponents() throws Exception
   {
      this.createElements();
      out.println("");
      out.println(a.a(""));

      this.beforeUpdateClientMethod(); //before update of form
      this.beforeInsertClientMethod(); //before insert of form
      this.beforeDeleteClientMethod(); //before delete of form
      this.afterUpdateClientMethod(); //after update of form
      this.afterInsertClientMethod(); //after insert of form
      this.afterDeleteClientMethod(); //after delete of form

      out.println(a.a(""));
      List jsActions = null;

      jsActions = this.action.getAction(a.a(""), WFRAvailableRuleType.JS);
      Iterator i = jsActions.iterator();
      for (; i.hasNext(); )
      {
         String line = (String) i.next();
         out.println("  " + line + a.a(""));
      }

      out.println(a.a(""));
      out.println(a.a("") + Functions.stringToJs(this.primaryKeys()) + a.a(""));
      out.println(a.a("") + this.getRow() + a.a(""));
      out.println(a.a("") + this.htmli.getSkin().getDir() + a.a(""));
      out.println(a.a("") + this.data.hasData(this.rs) + a.a(""));
      out.println(a.a("") + this.filterMode + a.a(""));
      out.println(a.a("") + this.data.isInEdit(this.rs) + a.a(""));
      out.println(a.a("") + this.data.isInInsert(this.rs) + a.a(""));

      jsActions = this.action.getAction(a.a(""), WFRAvailableRuleType.JS);
      if (jsActions.size() > 0)
      {
         this.designExecuteRule(a.a(""), a.a(""), a.a(""));
      }

      out.println(a.a(""));
      out.println("");
   }

   /**
    * Each of the six methods from here writes one function wrapper around designExecuteRule for
    * one form action.
    */
   public void beforeUpdateClientMethod() throws Exception
   {
      out.println(a.a(""));
      this.designExecuteRule("");
      out.println(a.a(""));
   }

   public void beforeInsertClientMethod() throws Exception
   {
      out.println(a.a(""));
      this.designExecuteRule("");
      out.println(a.a(""));
   }

   public void afterUpdateClientMethod() throws Exception
   {
      out.println(a.a(""));
      this.designExecuteRule("");
      out.println(a.a(""));
   }

   public void afterInsertClientMethod() throws Exception
   {
      out.println(a.a(""));
      this.designExecuteRule("");
      out.println(a.a(""));
   }

   public void beforeDeleteClientMethod() throws Exception
   {
      out.println(a.a(""));
      this.designExecuteRule("");
      out.println(a.a(""));
   }

   public void afterDeleteClientMethod() throws Exception
   {
      out.println(a.a(""));
      this.designExecuteRule("");
      out.println(a.a(""));
   }

   /**
    * Default layout: no indentation and a newline after each rule call.
    */
   public void designExecuteRule(String action) throws Exception
   {
      this.designExecuteRule(action, "", "\n");
   }

   /**
    * Only form actions with code 12 are handled. An explicit parameter, when present, decides
    * whether the rule is a JS rule; otherwise the form's rule manager decides. Each parameter line
    * is turned into a client argument: a literal becomes an escaped JS string, a non-DB-aware
    * component name becomes that component's code, and a field becomes the code of the first
    * component bound to it. Fallback text is used for names not found; a line matching no pattern
    * adds nothing. The call is written with the system code, form code and reduced rule name.
    */
   @SuppressWarnings("all")
   public void designExecuteRule(String action, String tabs, String nToken) throws Exception
   {
      List rules = null;
      if ((rules = this.form.getActions(action)) != null)
      {
         for (Iterator iter = rules.iterator(); iter.hasNext();)
         {
            WFRAction wfrAction = (WFRAction) iter.next();
            if (wfrAction.getCode() == 12)
            {
               String ruleName = wfrAction.getParam(a.a(""));
               boolean jsRule = true;
               String jsRuleParam = wfrAction.getParam(a.a(""));
               if (jsRuleParam != null && jsRuleParam.length() > 0)
               {
                  jsRule = (jsRuleParam.equals(""));
               }
               else
               {
                  jsRule = this.form.getRuleJSManager().isJSRule(ruleName);
               }

               if (jsRule)
               {
                  List lines = Functions.stringToList(wfrAction.getParam(a.a("")), "\n", a.a(""));
                  StringBuilder linesBuilder = new StringBuilder();
                  linesBuilder.append("");
                  for (Iterator iterlines = lines.iterator(); iterlines.hasNext(); )
                  {
                     String line = (String) iterlines.next();
                     Matcher matcher = literalPattern.matcher(line);
                     if (matcher.find())
                     {
                        linesBuilder.append(a.a("")).append(Functions.stringToJs(matcher.group(1))).append(a.a(""));
                     }
                     else
                     {
                        matcher = fieldNoDBAwarePattern.matcher(line);
                        if (matcher.find())
                        {
                           String noDBAwareComName = matcher.group(1);
                           WFRComponent component = this.form.getComponentByName(noDBAwareComName);
                           if (component != null)
                           {
                              linesBuilder.append(component.getCode());
                           }
                           else
                           {
                              linesBuilder.append(a.a(""));
                           }
                        }
                        else
                        {
                           matcher = fieldPattern.matcher(line);
                           if (matcher.find())
                           {
                              String field = matcher.group(1);
                              if (field.length() > 0)
                              {
                                 List comList = this.form.getComponentsByField2(field);

                                 if (comList != null && !comList.isEmpty() && comList.get(0) != null)
                                 {
                                    linesBuilder.append(((WFRComponent) comList.get(0)).getCode());
                                 }
                                 else
                                 {
                                    linesBuilder.append(a.a(""));
                                 }
                              }
                              else
                              {
                                 linesBuilder.append(a.a(""));
                              }
                           }
                        }
                     }
                     if (iterlines.hasNext())
                     {
                        linesBuilder.append(a.a(""));
                     }
                  }
                  linesBuilder.append("");

                  out.println(tabs + a.a("") + sys.getCode() + a.a("") + form.getCode() + a.a("") + RulesFunctions.reduceVariable(ruleName, false) + a.a("") + linesBuilder + a.a("") + nToken);
               }
            }
         }
      }
   }

   /**
    * Joins the current row's key values with a separator. The result is empty when there is no
    * data or on the insert row. A null or unreadable value adds an empty piece, so positions stay
    * aligned. Example: keys (A, B) with A = 5 and B null → "5", separator, "".
    */
   private String primaryKeys() throws Exception
   {
      List primaryKeys = this.form.getPrimaryKeys();
      String out = "";
      if (this.data.hasData(this.rs) && !this.data.isInInsert(this.rs))
      {
         for (int i = 0; i < primaryKeys.size(); i++)
         {
            if (out.length() > 0)
            {
               out += a.a("");
            }
            String value = "";
            try
            {
               if (this.rs.getString(((WFRMetaData) primaryKeys.get(i)).getField()) != null)
               {
                  value = this.rs.getString(((WFRMetaData) primaryKeys.get(i)).getField());
               }
            }
            catch (Exception errorodd)
            {
               // unreadable key values are left empty
            }
            out += value;
         }
      }
      return out;
   }

   /**
    * Returns -1 when there is no result set, otherwise the JDBC row number (0 when the cursor is
    * not on a row).
    */
   public int getRow() throws Exception
   {
      int row = -1;
      if (this.rs != null)
      {
         row = this.rs.getRow();
      }
      return row;
   }

   /**
    * A row of 0 or less leaves the cursor alone. Otherwise an insert row is cancelled before
    * moving, and a position out of range is clamped: with 10 rows, absolute(15) lands past the end
    * and is moved to row 10. The elements are always given the requested row and not the clamped
    * one.
    */
   public void absolute(int row) throws Exception
   {
      if (row > 0)
      {
         if (this.getRow() != row)
         {
            if (this.data.isInInsert(this.rs))
            {
               cancelUpdates();
            }
            this.rs.beforeFirst();
            this.rs.absolute(row);
            if (this.rs.isAfterLast())
            {
               this.rs.last();
            }
            if (this.rs.isBeforeFirst())
            {
               this.rs.first();
            }
         }
      }

      this.createElements();
      for (HTMLElement element : elements)
      {
         element.absolute(row);
      }
   }

   /**
    * Each navigation method moves the form's cursor and then repeats the move on every element,
    * creating the elements first if needed.
    */
   public void first() throws Exception
   {
      this.rs.first();

      this.createElements();
      for (HTMLElement element : elements)
      {
         element.first();
      }
   }

   /**
    * The return value comes from the form's own result set; the elements' results are ignored.
    */
   public boolean next() throws Exception
   {
      boolean hasNext = this.rs.next();

      this.createElements();
      for (HTMLElement element : elements)
      {
         element.next();
      }
      return hasNext;
   }

   public void last() throws Exception
   {
      this.rs.last();
      this.createElements();
      for (HTMLElement element : elements)
      {
         element.last();
      }
   }

   public void previous() throws Exception
   {
      this.rs.previous();

      this.createElements();
      for (HTMLElement element : elements)
      {
         element.previous();
      }
   }

   /**
    * Checks permission again, then sets mode 1 (edit) on the result set properties if they exist,
    * and switches every element to edit.
    */
   public void edit() throws Exception
   {
      verifySecurity();
      this.editMode = true;
      this.browseMode = false;

      ResultSetProperties rsp = data.getResultSetProperties(rs);
      if (rsp != null)
      {
         rsp.setMode(1);
      }

      this.createElements();
      if (this.elements != null)
      {
         for (int i = 0; i < this.elements.size(); i++)
         {
            this.elements.get(i).edit();
         }
      }
   }

   /**
    * Writes each element's script and registers on-load lines for elements that permissions do not
    * remove.
    */
   public void designJsComponents() throws Exception
   {
      this.createElements();
      for (int i = 0; i < elements.size(); i++)
      {
         HTMLElement element = elements.get(i);
         element.designJsComponent();
         if (!element.securityPermissionRemoveInvisibleFields())
         {
            this.addOnLoad(element);
         }
      }

   }

   /**
    * Also writes one prefixed line per element that permissions do not remove, using the component
    * code.
    */
   public void designJsComponents(String prefix) throws Exception
   {
      this.createElements();
      for (int i = 0; i < elements.size(); i++)
      {
         HTMLElement element = elements.get(i);
         element.designJsComponent();
         if (!element.securityPermissionRemoveInvisibleFields())
         {
            out.println(prefix + a.a("") + element.getComponent().getCode() + a.a(""));
            this.addOnLoad(element);
         }
      }
   }

   /**
    * Same as the prefix variant, but passes the design flag on to each element.
    */
   public void designJsComponents(String prefix, boolean design) throws Exception
   {
      this.createElements();
      for (int i = 0; i < elements.size(); i++)
      {
         HTMLElement element = elements.get(i);
         element.designJsComponent(design);
         if (!element.securityPermissionRemoveInvisibleFields())
         {
            out.println(prefix + a.a("") + element.getComponent().getCode() + a.a(""));
            this.addOnLoad(element);
         }
      }

   }

   /**
    * Only makes sure the elements exist; writes nothing.
    */
   public void designTabComponents() throws Exception
   {
      createElements();
   }

   public void innerHTML(String action) throws Exception
   {
      // Starts from on-load position 0.
      innerHTML(action, 0);
   }

   /**
     * <b>Insere a HTML de todos os componentes, de acordo com a ação indicada</b><br>
     * Essa função é utilizada pelo JavaScript do formulário para carregar as funções que criam as HTMLs dos componentes<br>
     * no navegador do usuário.
     */
   public void innerHTML(String action, int onLoadPos) throws Exception
   {
      // Each element is first given the current request, response and result set, because these
      // may have changed since it was built. The elements render their HTML, and errors are
      // gathered only after all have rendered. Then the method writes action-specific script, the
      // edit and insert flags, runs a server rule, and writes the navigation state, row, keys,
      // errors and the total time.
      long tini = System.currentTimeMillis();
      this.createElements();
      List listElements = this.getElements();

      List<Object> errors = new ArrayList<Object>();

      out.println(a.a("") + this.data.hasData(this.rs) + a.a(""));

      Iterator iter = listElements.iterator();
      while (iter.hasNext())
      {
         HTMLElement element = (HTMLElement) iter.next();
         long inil = System.currentTimeMillis();

         element.setHttpServletRequest(request);
         element.setHttpServletResponse(response);

         element.setResultSet(rs);

         WFRPrintWriter pw = new WFRPrintWriter(this.out);

         element.innerHTML(pw, action);

         // In development mode each element's render time is written next to its component code.
         if (developmentMode)
         {
            out.println(a.a("") + element.getComponent().getCode() + a.a("") + (System.currentTimeMillis() - inil));
         }
      }
      iter = listElements.iterator();
      while (iter.hasNext())
      {
         HTMLElement element = (HTMLElement) iter.next();
         errors.addAll(element.getErrors());
      }

      out.println(a.a(""));

      // wasEditMode and wasIncludeMode hold the mode from load time, so the client is returned to
      // that state after these actions.
      if (action.equalsIgnoreCase(a.a("")) ||  action.equalsIgnoreCase(a.a("")))
      {
         if (this.wasEditMode)
        	out.println(a.a(""));
         if (this.wasIncludeMode)
             out.println(a.a(""));
      }
      if (action.equalsIgnoreCase(a.a("")))
      {
			out.println(a.a(""));
      }
      if (action.equalsIgnoreCase(a.a("")))
      {
            out.println(a.a(""));
            out.println(a.a(""));
            out.println(a.a(""));
            out.println(a.a(""));
            out.println(a.a(""));
            out.println(a.a(""));
            out.println(a.a(""));
      }
      else if (action.equalsIgnoreCase(a.a("")))
      {
            out.println(a.a(""));
      }
      else if (action.equalsIgnoreCase(a.a("")))
      {
         out.println(a.a(""));
      }
      else if (action.equalsIgnoreCase(a.a("")))
      {
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
         out.println(a.a(""));
      }
   	  else if (action.equalsIgnoreCase(a.a("")) && this.includeMode)
   	  {
   	  	 out.println(a.a(""));
   	  }

      out.println(a.a("") + this.data.isInEdit(this.rs) + a.a(""));
      out.println(a.a("") + this.data.isInInsert(this.rs) + a.a(""));
      out.println(a.a(""));
      this.executeRule(a.a(""));
      this.printNavigation();

      out.println(a.a("") + this.getRow() + a.a(""));
      out.println(a.a("") + Functions.stringToJs(this.primaryKeys()) + a.a(""));

      for (Object error : errors)
      {
    	  if (error instanceof HTMLError)
    	  {
    		  out.println("  " + Functions.getInteractionErrorMessage((HTMLError) error, resources));
    	  }
    	  else
    	  {
    		  out.println("  " + Functions.getInteractionErrorMessage(error.toString()));
    	  }
      }
      
      out.println(a.a(""));
      out.println(a.a("") + (System.currentTimeMillis() - tini));
   }

   public List<HTMLElement> getElements()
   {
      return elements;
   }

   /**
    * Verifies the current user's access to the form.
    * @throws WFRException
    */
   private void verifySecurity() throws Exception
   {
     // Manager-only and root-manager-only forms reject other users. The user's form permission
     // must then be both visible and enabled. Every failure throws the same WFRException.
     if ((this.form.onlyManager() && !this.htmli.isManager()) || (this.form.onlyRootManager() && !this.htmli.isRootManager()))
     {
        throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
     }
      WFRAccessPermission fp = this.getFormPermission();
      if (!fp.getVisible() || !fp.getEnabled())
      {
         throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
      }
   }

   /**
    * Writes the responsive stylesheet when that property matches, the skin CSS, and the grid CSS
    * when all scripts are imported or a grid exists.
    */
   public void designCss()
   {
      if ("".equalsIgnoreCase(form.getProperty(ComponentProperty.RESPONSIVO)))
      {
         out.println(a.a(""));
      }
      out.println(a.a("") + htmli.getSkin().getCss() + a.a(""));
      boolean importAllJSScripts = sys.importAllJSScripts();
      boolean importGridCss = importAllJSScripts || importGridCss(elements);
      if (importGridCss)
      {
         out.println(a.a("") + htmli.getSkin().getDir() + a.a(""));
      }
   }

   /**
    * Builds form data from the current row and runs the named server rule, writing its output into
    * the page. Any exception is formatted into the page instead of thrown, so the caller's
    * rendering goes on.
    */
   public void executeRule(String action) throws Exception
   {
      try
      {
         WFRFormData fd = new WFRFormData((WFRResultSet) rs, this.request, this.form, this.data, this.out);
         fd.fill(this.getResultSet(), false, true);
		   htmli.executeRule(this.form, action, fd, new InnerPrintWriter(out), request, response);
      }
      catch (Exception e)
      {
         Functions.formatFinalException(e, new InnerPrintWriter(out), response, resources, this.form, this.sys.getApplicationResources());
      }
   }

   /**
    * Works out the tab area and writes one definition per tab. Width and height are the larger of
    * the components' minimum area and the space left in the window. Example: form width 800 and
    * tabLeft 5 give 800 - 5 - 5 = 790, used if it exceeds the minimum width; window height 500 and
    * tabTop 62 give 500 - 62 - 3 = 435.
    */
   protected void designJsTabs() throws Exception
   {
      this.createElements();

      boolean tabs = form.getProperty(ComponentProperty.ABAS).equalsIgnoreCase(a.a(""));
      
      // One navigation style puts the tabs at the top (0); otherwise tabbed forms move them 20
      // below the navigation bar.
      if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
      {
    	   tabTop = 0;
      }
      else if (tabs)
      {
         //com navigator tab iniciam atrás da barra de navegação
    	   tabTop += 20;
      }
      
      //tabs
      out.println(a.a("") + (form.getWidth() - 174) + a.a(""));   	   
      
      if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
      {
    	     out.println(a.a(""));
          out.println(a.a(""));
      }
      
      out.println(a.a(""));      
      out.print(a.a("") + form.getSystem().getCode() + a.a("") + form.getCode() + a.a(""));
      int width = form.getComponentsMinAreaWidth();
      int tempWidth = this.form.getWidth() - tabLeft - 5;
      if (tempWidth > width)
      {
         width = tempWidth;
      }
      int height = form.getComponentsMinAreaHeight();
      int tempHeight = form.getWindowHeight() - tabTop - 3;
      if (tempHeight > height)
      {
         height = tempHeight;
      }
      out.println(tabLeft + a.a("") + tabTop + a.a("") + 
    		      width + a.a("") + height + a.a("") + tabs + a.a(""));
      if (tabs)
      {
         out.print(a.a(""));
      }
      if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
      {
         out.println(a.a(""));
      }

      if (form.getProperty(ComponentProperty.EDITAR_AO_DUPLO_CLICAR).equalsIgnoreCase(a.a("")))
      {
         out.println(a.a(""));
      }
      if (image.length() > 0)
      {
         out.println(a.a(""));
      }
      else if (form.getColor() != null)
      {
         out.println(a.a("") + form.getColor() + a.a(""));
      }
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a(""));

      boolean canNavigate = canNavigate();

      // The search tab is written only when the form has no tabs, search tabs are not turned off,
      // the form has SQL and no data rule replaces the default search. Every other tab writes its
      // translated caption and designs its elements.
      List sortedTabs = form.getSortedtabs();
      for (Iterator iter = sortedTabs.iterator(); iter.hasNext();)
      {
    	  WFRTab tab = (WFRTab) iter.next();
          String caption = "";
    	  // When the lookup yields actions, the first one is passed as the tab's handler.
    	  List lsActions = this.action.getAction(a.a(""));
          if (tab.isSearchTab())
          {
        	 //pesquisar
             if (canNavigate && !tabs
               && !form.getProperty(ComponentProperty.ABA_LOCALIZAR).equalsIgnoreCase(a.a(""))
               && form.getSQL().trim().length() > 0)
             {
                if (this.form.getActions(a.a("")) == null) // caso possua uma regra para tratar a query nao deve aparecer a tela padrao
                {
                   out.print(a.a("") + sys.getCode() + a.a("") + form.getCode() + a.a("") + form.getWidth() + a.a(""));
                   out.println(form.getHeight() + a.a(""));
		                 caption = a.a("");
		                 if(lsActions != null && lsActions.size() > 0)
		                 {		            	  
                            out.println(a.a("") + Functions.stringToJs(resources.getString(ExceptionMessage.LABEL_FIND)) + a.a("") + (String) lsActions.get(0) +  a.a("") + caption + a.a(""));
		                 }
						 else
						 {
		                    out.println(a.a("") + Functions.stringToJs(resources.getString(ExceptionMessage.LABEL_FIND)) + a.a("") + caption + a.a(""));
						 }
                   out.println(a.a(""));
                   // With the enter-as-search property and no filter, the form opens on the search
                   // tab.
                   if (form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("") &&
                      filter.size() == 0)
                   {
                      out.println(a.a(""));
                   }
                }
             }
          }
          else
          {	          
          	  caption = Functions.translate(tab.getName(), this.form, this.sys.getApplicationResources());
			  if(lsActions != null && lsActions.size() > 0)
			  {
                 out.println(a.a("") + Functions.stringToJs(caption) + a.a("") + (String) lsActions.get(0) + a.a(""));
			  }
	          else
	          {
	                    out.println(a.a("") + Functions.stringToJs(caption) + a.a(""));
	          }
					
	          // Same key as createElements builds, so the lookup needs the same WFRTab object.
	          List tabElements = this.tabs.get(a.a("") + tab.hashCode());
	          for (Iterator iterator = tabElements.iterator(); iterator.hasNext();)
	          {
	             HTMLElement element = (HTMLElement) iterator.next();
	             element.designJsComponent();
	             addOnLoad(element);
	          }
          }          
       }
	    out.println(a.a(""));		
       out.println(a.a(""));
       out.println(a.a(""));
       out.println(a.a(""));
       out.println(a.a(""));
       out.println(a.a(""));
   }

   public void include() throws Exception
   {
      // Fills default values while preparing the insert row.
      include(true);
   }

   /**
    * Moves the result set to the insert row and, when autocomplete is set, fills in default values.
    * @throws Exception 
    */
   public void include(boolean autocomplete) throws Exception
   {
      // Without a result set there is no row to insert into, so this throws instead of failing
      // later.
      if (rs == null)
      {
         throw new WFRException(ExceptionMessage.ERROR_FORM_RESULTSET_NOT_FOUND);
      }
      verifySecurity();
      boolean include = false;
      ResultSetProperties props = this.data.getResultSetProperties(this.rs);
      // From browse mode (0) the set switches to insert mode (2) and moves to the insert row; when
      // already inserting it moves there again. From any other mode no defaults are filled, but
      // includeMode is still set and the elements are still told.
      if (props.getMode() == 0)
      {
         include = true;
         props.setMode(2);
         this.rs.moveToInsertRow();
      }
      else if (this.data.isInInsert(this.rs))
      {
         include = true;
         this.rs.moveToInsertRow();
      }
      this.includeMode = true;

      if (include && autocomplete)
      {
         Iterator iter = null;
         List done = new ArrayList();
         WFRComponent component = null;
         String fields[] = null;

         List comps = this.form.getAllComponents();
         //First updates the components with 'include as last value' mask.
         for (iter = comps.iterator(); iter.hasNext();)
         {
            component = (WFRComponent) iter.next();
            if (component.isDBAware())
            {
               fields = component.getFields();
               for (int i = 0; i < fields.length; i++)
               {
                  WFRFieldDefaultValue wfrField;
                  // The done list holds table name plus field, so a field set in this first pass
                  // is not overwritten by the plain defaults in the second pass.
                  if ((done.indexOf(component.getTables()[i] + fields[i]) == -1) && ((wfrField = this.htmli.getFieldDefaultValue(this.form, fields[i])) != null))
                  {
                     done.add(component.getTables()[i] + fields[i]);
                     component.getDataFields()[i].getDataType().updateObjectResultSet(fields[i], wfrField.getFieldValue(), this.rs);
                  }
               }
            }
         }
         // Second pass: plain default values. Values of encrypted components are encrypted first;
         // a blank value becomes NULL, and byte arrays are also written to the stream store.
         for (iter = comps.iterator(); iter.hasNext();)
         {
            component = (WFRComponent) iter.next();
            if (component.isDBAware())
            {
               fields = component.getFields();
               for (int i = 0; i < fields.length; i++)
               {
                  if (done.indexOf(component.getTables()[i] + fields[i]) == -1 && component.getDataFields()[i].hasDefaultValue())
                  {
                     Object obj = component.getDataFields()[i].getDefaultValue(this.htmli, this.form.getProperty(ComponentProperty.FONTEDEDADOS), this.request);
                     if (component.isCrypt() && (obj != null))
                     {
                        obj = Functions.encrypt(obj.toString());
                     }
                     done.add(component.getTables()[i] + fields[i]);
                     if (obj == null || obj.toString().trim().length() == 0)
                     {
                        this.rs.updateNull(fields[i]);
                     }
                     else
                     {
                        this.rs.updateObject(fields[i], obj);
                        if (obj instanceof byte[])
                        {
                           this.data.writeBytesToStream(fields[i], (byte[]) obj, this.form, this.rs);
                        }
                     }
                  }
               }
            }
         }
      }
      // Filters are applied after the defaults, so a filter value overrides the default for the
      // same field.
      applyFilters();
      this.createElements();
      for (int i = 0; i < this.elements.size(); i++)
      {
         this.elements.get(i).include(autocomplete);
      }
      this.browseMode = false;
   }

   public void delete() throws Exception
   {
      // Deletes without forced logging, with a fresh log-id holder of -1 and this form as the log
      // form.
      this.delete(false, new Int(-1), null);
   }

   public void delete(boolean logAll, Int logId, WFRForm logForm) throws Exception
   {
      delete(logAll, logId, logForm, true);
   }

   /**
    * Deletes the current row. The elements delete their own data first, in reverse of their sorted
    * order, so detail grids go before their masters. In mode 0 or 1 with data, a log text is built
    * and the row is deleted through WFRData. A log record of type 'E' is written when logging
    * applies. Finally the rule returned by the delete runs.
    */
   public void delete(boolean logAll, Int logId, WFRForm logForm, boolean startTransaction) throws Exception
   {
		verifySecurity();
	   
      WFRFormData fd = null;
      this.transactionStarted = false;
      if (startTransaction)
      {
         this.getConnection().startTransaction();
         this.transactionStarted = true;
      }
		try
		{
	        if (logForm == null)
	        {
	           logForm = this.form;
	        }
	        // A logable form always logs, whatever the caller passed.
	        if (this.form.getLogable())
	        {
	           logAll = true;
	        }
	
	        this.createElements();
	        for (int i = this.elements.size() - 1; i >= 0; i--)
	        {
	           HTMLElement element = this.elements.get(i);
	           element.delete(logAll, logId, logForm);
	        }
	        StringBuffer log = null;
	        
	        ResultSetProperties props = this.data.getResultSetProperties(this.rs);
	            
	        //evita erros de nulo, qdo form está sem dados e não tem como deletar
	        if (this.data.hasData(this.rs))
	        {
	           if ((props.getMode() == 0) || (props.getMode() == 1))
	           {
	        	   log = new StringBuffer();
		           for (int i = 0; i < this.elements.size(); i++)
		           {
		              HTMLElement element = this.elements.get(i);
		              if (element.getField().length() > 0)
		              {
		                 if (log.length() > 0)
		                 {
		                    log.append("\n");
		                 }
		                 log.append(element.getCaption() + a.a("") + this.limitLog(element.getShowValue()) + a.a(""));
		              }
		           }
		           fd = this.data.doDelete(this.form, (WFRResultSet) this.rs, this.request, this.out, false, this.developmentMode);
	           }
	        }
	
	        if (log != null && (this.form.getLogable() || logAll))
	        {
	           // The Int holder receives the new log id, so the caller and later deletes can link
	           // to the same record.
	           logId.setValue(this.sys.getAccess().doLog(this.data.connection(), logForm, this.data, new Date(), 'E', this.htmli.getUser(), log, logId.getValue()));
	        }
	        if (fd != null)
	        {
	           fd.executeRule("");
	        }
		}
		catch (Exception e)
		{
			// A failure while rolling back is logged separately, and the original exception is
			// what the caller receives.
			try
			{
				if (transactionStarted)
				{
					this.getConnection().rollbackTransaction();
				}
			}
			catch (Exception e2)
			{
				logger.error(e2);
			}
			logger.error(this.htmli.getUser(), this.sys.getCode(), e);
			throw e;
		}
       if (this.transactionStarted)
       {
          this.getConnection().commitTransaction();
       }
       // The elements are dropped and rebuilt so none keeps data of the deleted row.
       this.elements = null;
       this.createElements();
   }

   /**
    * Shortens a value to 200 characters plus a marker, then removes newlines and one more fixed
    * pattern; null becomes an empty string. Example: a 250-character value keeps its first 200
    * characters and gets the marker.
    */
   private String limitLog(String value)
   {
      if (value != null)
      {
         value = value.length() > 200? (value.substring(0, 200) + a.a("")).replaceAll("\n","").replaceAll(a.a(""),""): value.replaceAll("\n","").replaceAll(a.a(""),"");
      }
      else
      {
         value = "";
      }
      return value;
   }

   public void addChild(HTMLForm child)
   {
      this.children.add(child);
   }

   /**
    * Writes the first, previous, next and last availability from WFRNavigation, then the data and
    * filter-mode flags the client uses to enable buttons.
    */
   public void printNavigation() throws Exception
   {
      WFRNavigation navigation = new WFRNavigation(this.rs, this.data);
      out.println(a.a("") + navigation.hasFirst() + a.a(""));
      out.println(a.a("") + navigation.hasPrev() + a.a(""));
      out.println(a.a("") + navigation.hasNext() + a.a(""));
      out.println(a.a("") + navigation.hasLast() + a.a(""));
      // variavel que identifica a falta de registro
      out.println(a.a("") + this.data.hasData(this.rs) + a.a(""));
      out.println(a.a("") + this.data.hasData(this.rs) + a.a(""));
      out.println(a.a("") + this.filterMode + a.a(""));
   }

   /**
    * The debug argument picks which merged file's path is added; the DEBUG setting instead makes
    * doMergeImports list each source file.
    */
   public void mergeImports(String filesName[], List<String> imports, boolean debug)
   {
      if (!merged || DEBUG)
      {
         doMergeImports(filesName, imports, debug);
      }
      if (!DEBUG)
      {
         if (debug)
            imports.add(JS.getPath(a.a("")));
         else
            imports.add(JS.getPath(a.a("")));
      }
   }
   /**
    * Builds the list of files and, unless DEBUG is set, merges them into one file under the
    * configuration directory and sets merged. In DEBUG each file is listed, either written as a
    * tag when imports is null or added to imports, and nothing is merged. On failure the stack
    * trace is printed and merged stays false, so the next call tries again.
    */
   public void doMergeImports(String filesName[], List<String> imports, boolean debug)
   {
      // the merged file is one for all the forms: one form at a time writes it
      synchronized (HTMLForm.class)
      {
         // Checked again under the lock: a thread that waited here sees merged set by the first
         // thread and skips the rewrite.
         if (!merged || DEBUG)
         {
            List files = new ArrayList();
            for (int i = 0; i < filesName.length; i++)
            {
               files.add(filesName[i]);
               if (DEBUG)
               {
                  if (imports == null)
                  	   out.println(a.a("") + JS.getPath(a.a("") + filesName[i]) + a.a("")); 
                  else
               	   imports.add(JS.getPath(a.a("") + filesName[i]));
               }
            }
            try
            {
               if (!DEBUG)
               {
                  String name = a.a("");
                  if (!debug)
                  {
                     name = a.a("");
                  }
                  MergeFiles.merge(WFRConfig.dir() + a.a(""), files, name);
                  // After writing, JS reloads its hash for the new file.
                  JS.reloadHash(a.a("") + name);
                  merged = true;
               }
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Merges the fixed core script list, passing debug true so the first of the two file names in
    * doMergeImports is used, and a null import list so DEBUG mode writes tags directly.
    */
   public synchronized void doMergeImports()
   {
      String[] files = new String[]{a.a(""),
      a.a(""), a.a(""), a.a(""), a.a(""),
      a.a(""), a.a(""), a.a(""), a.a(""),
      a.a(""), a.a(""), a.a(""), a.a(""),
      a.a(""), a.a(""), a.a(""), a.a(""),
      a.a(""), a.a(""), a.a(""), a.a(""),
      a.a(""), a.a(""), a.a(""), a.a(""),
      a.a(""), a.a(""), a.a(""), a.a(""),
      a.a(""), a.a(""), a.a(""), a.a(""),
      a.a(""), a.a(""), a.a(""), a.a(""),
      a.a(""), a.a(""), a.a(""), a.a(""),
      a.a(""), a.a("")
      };
      doMergeImports(files, null, true);
   }

   /**
    * Gets the result set from the form's data rule. The set stored for this form is reused unless
    * reload is true or none is stored. Otherwise the rule runs with its output discarded into a
    * StringWriter; a returned result set is copied into a CachedResultSet, moved to its first row
    * and stored for the form. Returns null when the rule gives no result set.
    */
   private ResultSet onGetDataResultSet(boolean reload) throws Exception
   {
      ResultSet result = null;
      ResultSetProperties props = this.data.getFormResultSetProperties(this.form.getCodeStr());
      if (!reload && props != null)
      {
         result = props.getResultSet();
      }
      else
      {
         WFRFormData fd = new WFRFormData(null, this.request, this.form, this.data, new PrintWriter(new StringWriter()));
         fd.setDevelopmentMode(this.developmentMode);
         Variant value = fd.executeRule(a.a(""));
         if (value != null && !value.isNull() && value.getType() == WFRRuleType.RESULTSET)
         {
            CachedResultSet cached = new CachedResultSet("", this.data.connection());
            cached.open(value.getResultSet());
            result = cached;
            result.next();
            this.data.setFormResultSet(this.form.getCodeStr(), result);
         }
      }
      return result;
   }

   public void setHTMLInterface(HTMLInterface htmli)
   {
      this.htmli = htmli;
   }

   private boolean canNavigate()
   {
      return true;
   }

   public String getURL()
   {
      return url;
   }

   private WFRAccessPermission getPerm(String perm) throws Exception
   {
      return this.getFormPermission();
   }

   public void setAccess(AccessType access) throws Exception
   {
      // Only stores the value; design() and designJsNavigation read it at render time.
      this.access = access;
   }

   public void setBrowseMode(boolean browseMode)
   {
      this.browseMode = browseMode;
   }

}
