/*
 * Builds the in-memory model of one form from its stored properties and gives the rest of the
 * program lookups over it. The constructor calls create, which reads the properties returned by
 * the subclass's createFormProperties and places the components from createComponentsList into
 * case-insensitive tabs and lookup maps. When the form has SQL, analizeFields reads the query's
 * result-set metadata to build field metadata, key lists, and the main, editable and read-only
 * component sets; without SQL, analizeComponents runs instead. Grids and detail sub-forms are
 * loaded lazily through the system by processRecursiveForms. Most failures during analysis are
 * added to errors rather than thrown.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.rules.WFRRuleJSManager;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;

/**
 * Subclasses supply the property source (createFormProperties), the raw component list
 * (createComponentsList) and the way logging is stored (updateLog); the three-argument constructor
 * calls the first two through create.
 */
public abstract class WFRForm implements ComponentInterface, Serializable {
	private static final long serialVersionUID = 3790900546304204151L;
	private static Logger logger = Logger.getLogger(WFRForm.class);
	
	/**
	 * Rule type to action list, with case-insensitive keys; createComponents copies the form
	 * component's actions into it.
	 */
	protected Map<String, List<WFRAction>> actions = new TreeMap<String, List<WFRAction>>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Every component that passed through addComponent, in the order added, including the ones
	 * analizeFields generates for result-set columns that no component covers.
	 */
	protected List<WFRComponent> allComponents = new ArrayList<WFRComponent>();
	/**
	 * Read from the properties in create and changed by setLogable, which also passes the value to
	 * updateLog.
	 */
	protected boolean logable; 
	protected boolean onlyRootManager;

	public List<WFRMetaData> getSearchFields() {
		return searchFields;
	}

	public List<WFRComponent> getScreenEditableComponents() {
		return screenEditables;
	}

	public WFRForm getForm() {
		return this;
	}
	
	public WFRSystem getSystem() {
		return sys;
	}
	
	protected void setFindTabAllowGridOrderRemove(boolean findTabAllowGridOrderRemove) {
		this.findTabAllowGridOrderRemove = findTabAllowGridOrderRemove;
	}
	
	public boolean getFindTabAllowGridOrder() {
		return findTabAllowGridOrder;
	}
	
	/**
	 * Picks the connection for the data source named by the FONTEDEDADOS property from the given
	 * connection. The name passed is whatever getProperty returns, which is an empty string when
	 * no form component is set.
	 */
	public DBConnection getConnection(DBConnection globalConnection) throws Exception {
		DBConnection connection = null;
		
		connection = globalConnection.getDBConnection(getProperty(ComponentProperty.FONTEDEDADOS));
		
		return connection;
	}

	public boolean hasCryptComponent() {
		return hasCrypt;
	}
	
	/**
	 * Walks this form and then its sub-forms depth-first, collecting screen-editable components
	 * into list. usedFieldsForms holds one key per field-and-form pair and is shared across the
	 * whole recursion.
	 */
	private void fillComponents(List<WFRComponent> list, List<String> usedFieldsForms, WFRForm currentForm) {
	    List screenEditableComponents = currentForm.getScreenEditableComponents();

	    if (screenEditableComponents != null && !screenEditableComponents.isEmpty()) {
	      Iterator iterator = screenEditableComponents.iterator();
	      while (iterator.hasNext()) {
	    	  WFRComponent component = (WFRComponent)iterator.next();
	    	  
	    	  for (String field : component.getFields()){
				  // The key is the field, then the value from a.a, then the code of the
				  // component's own form, the same shape addComponentByField uses.
				  String fieldForm = field+a.a("")+component.getForm().getCode();
				  
				  // A component is added once for each field-form pair not yet seen, so a
				  // component with two unseen fields is added twice. A pair already taken by an
				  // earlier component, including one in a parent form, keeps later components out.
				  if(!usedFieldsForms.contains(fieldForm)){
					  usedFieldsForms.add(fieldForm);
					  list.add(component);
				  }  
			  }
	      }
	    }
	    // subForms is filled only by processRecursiveForms, so a form's sub-forms are visited here
	    // only after getRecursiveGrids or getRecursiveSubForms has run on that form.
	    if (currentForm.hasSubForms()) {
	      Iterator iterator = currentForm.getSubForms().iterator();
	      while (iterator.hasNext())
	      {
	    	WFRForm subForm = (WFRForm)iterator.next();
	        fillComponents(list, usedFieldsForms, subForm);
	      }
	    }
	}
	
	public Map<String, List<WFRComponent>> getComponentsGroupByField() {
		return componentsByField;
	}

	private boolean hasSubForms() {
		return (getSubForms() != null) && (!getSubForms().isEmpty());
	}

	/**
	 * Merges the lists registered under each of the component's fields, keyed with the code of the
	 * component's own form. A component bound to several of those fields appears once per field in
	 * the result.
	 */
	public List<WFRComponent> getComponentsByField(WFRComponent component) {
		String[] fields = component.getFields();
		
		List<WFRComponent> list = new ArrayList<WFRComponent>();
		
	    for (String field : fields) {	    	
	    	List<WFRComponent> fieldComponents = componentsByField.get(field + a.a("") + component.getForm().getCode());
		      
	    	if (fieldComponents != null) {
	    		list.addAll(fieldComponents);
	    	}
	    }
	    return list;
	}

	public boolean getIMGUpdate() {
		return img_update;
	}
	
	/**
	 * Column name to metadata for every non-binary column of the form's query. analizeFields fills
	 * it, and lookups ignore case.
	 */
	protected Map<String, WFRMetaData> allFieldsMap = new TreeMap<String, WFRMetaData>(String.CASE_INSENSITIVE_ORDER);
	
	protected Map<String, WFRComponent> components = new TreeMap<String, WFRComponent>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Keys are field plus the a.a value plus form code. componentsByField also holds the
	 * components' SQL parameters, while in this class componentsByField2 gets only the fields.
	 */
	protected Map<String, List<WFRComponent>> componentsByField = new TreeMap<String, List<WFRComponent>>(String.CASE_INSENSITIVE_ORDER);
	protected Map<String, List<WFRComponent>> componentsByField2 = new TreeMap<String, List<WFRComponent>>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * addComponentByName keeps the first component registered under a name, so a later one with
	 * the same name and form code is not reachable here.
	 */
	protected Map<String, WFRComponent> componentsByName  = new TreeMap<String, WFRComponent>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Field name to default value, parsed in create and copied onto the components' data fields in
	 * analizeFields.
	 */
	protected Map<String, String> defaults  = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	
	/**
	 * Sub-form to the 'D' component that shows it, filled by processRecursiveForms.
	 */
	protected Map<WFRForm, WFRComponent> details = new HashMap<WFRForm, WFRComponent>();
	protected List<WFRTab> sortedTabs = new ArrayList<WFRTab>();
	
	protected WebrunProperties formProperties = new WebrunProperties();
	protected ArrayList<WFRComponent> editables = new ArrayList<WFRComponent>();
	protected List<Object> errors = new ArrayList<Object>();
	/**
	 * Field lists read from the properties in create. ArrayListCI is used for these name lists,
	 * and analizeFields rewrites gFields, sFields and pKeys in place to the column names the
	 * result set reports.
	 */
	protected List<String> fieldsToUpdate = new ArrayListCI<String>();
	protected List<String> gFields = new ArrayListCI<String>();
	protected List<WFRMetaData> gridFields = new ArrayList<WFRMetaData>();
	protected List<WFRForm> grids = new ArrayList<WFRForm>();
	/**
	 * These three start true and create changes them only when their property key is present.
	 */
	protected boolean img_save_more = true;
	protected boolean img_log = true;
	protected boolean img_default_values = true;
	private boolean findTabAllowHTMLReport = true;
	private boolean findTabAllowTXTReport = true;
	private boolean findTabAllowXMLReport = true;
	private boolean findTabAllowListReport = true;
	private boolean findTabAllowGridOrder = true;
	private boolean findTabAllowGridOrderRemove = true;
	private boolean findTabAllowImportData = true;
	private boolean allowReportsDefault = true;
	protected List<String> keyFields = new ArrayListCI<String>();
	protected List<WFRComponent> mainCom = new ArrayList<WFRComponent>();
	protected List<WFRComponent> mainImages = new ArrayList<WFRComponent>();
	protected List<WFRComponent> invisibles = new ArrayList<WFRComponent>();
	protected Map<String, String> masks = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	protected List<WFRComponent> ownComponents = new ArrayList<WFRComponent>();
	protected List<String> parameters = new ArrayListCI<String>();
	protected List<String> pKeys = new ArrayListCI<String>();
	protected List<WFRMetaData> primaryKeys = new ArrayList<WFRMetaData>();
	protected List<WFRForm> recursiveGrids = new ArrayList<WFRForm>();
	protected List<WFRForm> recursiveSubForms = new ArrayList<WFRForm>();
	/**
	 * Stays -1 until create reads the report code from the properties.
	 */
	protected int reportCode = -1;
	/**
	 * The first component of type 'F' in the list createComponents receives. getProperty and
	 * setProperty read and write through it, so until it is set getProperty returns an empty
	 * string.
	 */
	protected WFRComponent formComponent;
	
	public WebrunProperties getFormProperties() {
		return formProperties;
	}

	protected List<WFRComponent> screenEditables = new ArrayList<WFRComponent>();
	protected List<WFRMetaData> searchFields = new ArrayList<WFRMetaData>();
	protected List<String> sFields = new ArrayListCI<String>();
	public static final String DEFAULT_TAB_NAME = "";
	/**
	 * The form's query. create empties it when its trimmed, upper-cased text matches a fixed
	 * pattern, and then analizeComponents runs instead of analizeFields.
	 */
	protected String SQL = "";
	protected List<WFRForm> subForms = new ArrayList<WFRForm>();
	protected String table = "";
	protected Map<String, WFRTab> tabs = new TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);
	protected List<String> updatable = new ArrayListCI<String>();
	
	public List<WFRComponent> getEditableComponents() {
		return editables;
	}
	
	/**
	 * Looks up the components registered for a field under an explicit form code. On a miss it
	 * returns Collections.emptyList, which cannot be added to.
	 */
	public List<WFRComponent> getComponentsByField(String fieldName, String code){		
		List<WFRComponent> list = componentsByField.get(fieldName + a.a("") + code);		  
		  
		if (list == null) {			  
			list = Collections.emptyList();
		}	  
		return list;	
	}
	
	/**
	 * Returns null when the form has no action of that rule type.
	 */
	public List<WFRAction> getActions(String ruleType) {
		return actions.get(ruleType);
	}

	/**
	 * Rebuilds sortedTabs in the TreeMap's case-insensitive name order, without the
	 * Collections.sort that create applies.
	 */
	public void processForm() {
		sortedTabs = new ArrayList<WFRTab>(tabs.values());
	}
	
	protected int posX;
	protected int posY;
	protected int width;
	public int getWidth() {
		return width;
	}
	protected int height;
	protected int componentsMinAreaWidth;
	protected int componentsMinAreaHeight;
	
	/**
	 * Computes the rightmost edge, x plus width, over all components on the first call and caches
	 * it. Example: components at x=10 width 100 and at x=200 width 50 give 250. When no component
	 * gives a value above zero, the cache stays at zero and the scan runs again on the next call.
	 */
	public int getComponentsMinAreaWidth() {
		
		if(componentsMinAreaWidth <= 0) {
		
			Iterator<String> componentIterator = this.getComponents().keySet().iterator();
			
			while (componentIterator.hasNext()) {
				
				int minAreaWidth = 0;
				String componentName = componentIterator.next();
				
				minAreaWidth = this.getComponent(componentName).getWidth() + this.getComponent(componentName).getX();
				
				if (minAreaWidth > componentsMinAreaWidth) {
					
					componentsMinAreaWidth = minAreaWidth;
				}
			}
		}
		
		return componentsMinAreaWidth;
	}
	
	public String getDescription() {
		// Depends on sys, which only the three-argument constructor sets.
		return Functions.translate(description, this, this.getSystem().getApplicationResources());
	}
	
	public boolean getFindTabAllowImportData() {
		return findTabAllowImportData;
	}
	
	public boolean getIMGPrint() {
		return img_print;
	}
	public WFRRuleJSManager getRuleJSManager() {
		return ruleJSManager;
	}

	public List<WFRComponent> getMainImages() {
		return mainImages;
	}

	/**
	 * Puts a component into a tab and registers it in every lookup. An empty tab name means the
	 * last tab used, so after a component in "Main", one with no tab also goes to "Main". If the
	 * very first component has no tab, a tab with the empty name is created. A component stored
	 * under the same code as an earlier one replaces it in components.
	 */
	public void addComponent(WFRComponent component, String componentTab) {
		WFRTab tab = null;
	    
		if (componentTab.length() == 0){
    		componentTab = this.lastTabCreated;
    	}
	    
	    this.lastTabCreated = componentTab;	    
	    if (tabs.containsKey(componentTab)) {
	      tab = tabs.get(componentTab);
	    } else {	    	
	      tab = new WFRTab(componentTab, resources);
	      tabs.put(componentTab, tab);
	    }
	    tab.addComponent(component);
	    // The component records the tab's order value, not its name.
	    component.setTab(tab.getOrder());
	    
	    for (String field : component.getFields()) {
	      addComponentByField(component, field);
	      addComponentByField2(component, field);
	    }	
	    addComponentByName(component, component.getName());
	    
	    // Parameters go into componentsByField only, so checkDependences and getComponentsByField
	    // also see components that use a field as a query parameter.
	    for (int i = 0; i < component.getParameters().size(); ++i) {
	      addComponentByField(component, component.getParameters().get(i));
	    }	    
	    components.put(String.valueOf(component.getCode()), component);
	    allComponents.add(component);
	}

	public List<WFRTab> getSortedtabs() {
		return sortedTabs;
	}

	/**
	 * Writes to the form component when one exists, and always to formProperties under the
	 * property's description, so the two stay in step.
	 */
	public void setProperty(ComponentProperty type, String value) {
		if(formComponent != null){
			formComponent.setProperty(type, value);
		}
		formProperties.put(type.getDescription(), value);
	}

	protected int code;
	protected String codeStr;
	protected String description;
	public String getCodeStr() {
		return codeStr;
	}
	protected String guid;
	protected char type;
	protected char creationType;
	protected DBConnection db;	
	protected WFRSystem sys;
	
	public boolean getIMGHelp() {
		return img_help;
	}
	
	public Map<String, List<WFRAction>> getAllActions() {
		return actions;
	}
	protected boolean img_alter;
	protected boolean img_delete;
	protected boolean img_include;
	protected boolean img_save;
	protected boolean img_cancel;
	protected boolean img_update;
	protected boolean img_util;
	protected boolean img_exit;
	protected boolean img_print;
	protected boolean img_help;
	protected boolean img_next;
	protected boolean img_last;
	protected boolean img_first;
	protected boolean img_previous;
	
	
	protected boolean redoAccess;	
	protected String color;
	protected boolean isSystemMainForm;
	protected boolean onlyManager;
	
	public boolean getLogable()
	{
		return this.logable;
	}
	public List<String> getExternalFormDependentRules() {
		return externalFormDependentRules;
	}

	public List<WFRMetaData> getPrimaryKeys() {
		return primaryKeys;
	}
	protected transient WFRRuleJSManager ruleJSManager;
	
	/**
	 * Leaves sys, db and resources null and does not run create, so methods that use the system,
	 * such as getDescription or isExternal, cannot be used on such an instance.
	 */
	public WFRForm() {
	}
	
	/**
	 * resources is set before create because create and addComponent build WFRTab objects with it.
	 * create calls the subclass's abstract methods while this constructor is still running, so
	 * field initializers of the subclass have not run yet.
	 */
	public WFRForm(WFRSystem system, DBConnection globalConnection, int formCode) throws Exception {
		db = globalConnection;
		sys = system;
		code = formCode;
	
		resources = sys.getResources();
		formProperties = createFormProperties();
		create(formProperties);	
	}
	
	/**
	 * Sets the flag and stores it through updateLog. With inheritLog, it repeats the call with
	 * inheritance on each distinct form in this form's recursive grid list, which already contains
	 * nested grids.
	 */
	public final void setLogable(boolean logable, boolean inheritLog, DBConnection connection) throws Exception 
	{
		this.logable = logable;
		updateLog(logable, connection);
	
		if(inheritLog)	
		{
			for (WFRForm form: Functions.extractDistinctList(this.getRecursiveGrids()))
			{
				form.setLogable(logable, inheritLog, connection);
			}
		}	
	}
	
	/**
	 * createComponents takes the first 'F' entry of this list as the form component and lays out
	 * the others.
	 */
	protected abstract List<WFRComponent> createComponentsList() throws Exception;
	
	/**
	 * ruleJSManager stays null when the system has no JS manager. The field is transient, so it is
	 * also null after deserialization until this runs again.
	 */
	public void createJSManager() throws Exception {
        if(sys.getJSManager() != null){
        	ruleJSManager = new WFRRuleJSManager(this.sys, this);
			ruleJSManager.process(this.db);
        }      
    }
	
	public boolean getIMGUtil() {
		return img_util;
	}
	protected void setAllowReportsDefault(boolean allowReportsDefault) {
		this.allowReportsDefault = allowReportsDefault;
	}
	
	public Map<String, WFRComponent> getComponents() {
		return components;
	}
	
	/**
	 * Runs once per form, guarded by formsProcessed. Each 'G' component loads a grid form by the
	 * code in its CODIGO_FORM property. Each 'D' component loads a sub-form, and that sub-form's
	 * own grids are added to this form's recursive grids. Asking a child for its recursive lists
	 * makes the child process itself first. Only the two recursive lists are deduplicated; grids
	 * and subForms keep one entry per component.
	 */
	private void processRecursiveForms() throws Exception {
		if (formsProcessed) {
			return;
		}
		
		for (WFRComponent com : components.values()) {
			if (com.getType() == 'G') {				
					
				WFRForm form = sys.getForm(com.getProperty(ComponentProperty.CODIGO_FORM), db);
				
				recursiveGrids.add(form);				
				recursiveGrids.addAll(form.getRecursiveGrids());
				grids.add(form);
			}
			
			if (com.getType() == 'D') {
				
				WFRForm form = sys.getForm(com.getProperty(ComponentProperty.CODIGO_FORM), db);				
				recursiveSubForms.add(form);
				recursiveSubForms.addAll(form.getRecursiveSubForms());
				recursiveGrids.addAll(form.getRecursiveGrids());
				details.put(form, com);
				subForms.add(form);
			}
		}
		
		recursiveSubForms = Functions.extractDistinctList(recursiveSubForms);
		recursiveGrids = Functions.extractDistinctList(recursiveGrids);
		formsProcessed = true;
	}
	
	public boolean getIMGDefaultValues() {
		return img_default_values;
	}
	 
	protected void setFindTabAllowGridOrder(boolean findTabAllowGridOrder) {
		this.findTabAllowGridOrder = findTabAllowGridOrder;
	}
	
	public boolean onlyManager() {
		return onlyManager;
	}
	
	/**
	 * Returns an empty string when there is no form component.
	 */
	public String getProperty(ComponentProperty property) {
		String result = "";
		
		if (formComponent != null){
			result = formComponent.getProperty(property);
		}
		return result;			
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getProperty(ComponentProperty property,
			String anotherValue) {
		String result = "";
		
		if (formComponent != null) {
			result = formComponent.getProperty(property, anotherValue);
		}		 
		return result;		
	}
	
	public boolean getFindTabAllowTXTReport() {
		return findTabAllowTXTReport;
	}
	public Map<String, List<WFRComponent>> getComponentsGroupByField2() {
		return componentsByField2;
	}
	
	public boolean getIMGDelete() {
		return img_delete;
	}
	
	public boolean getIMGLog() {
		return img_log;
	}
	
	public boolean getIMGExit() {
	    return img_exit;
	}	
	
	public boolean redoAccess() {
		return redoAccess;
	}
	
	/**
	 * Lazily caches the lowest bottom edge, y plus height, over all components, adding 20 to each
	 * when the ABAS property is true. Example: a component at y=30 with height 40 gives 70, or 90
	 * with tabs.
	 */
	public int getComponentsMinAreaHeight() {
		int currentHeight;
		boolean tabs;
		if (componentsMinAreaHeight <= 0) {
			tabs = Functions.stringToBoolean(getProperty(ComponentProperty.ABAS));
			
			for (String componentName : getComponents().keySet()){
				currentHeight = getComponent(componentName).getHeight() + getComponent(componentName).getY();
				
				if (tabs) {
					currentHeight += 20;
				}
				
				if (currentHeight > componentsMinAreaHeight) {
					componentsMinAreaHeight = currentHeight;
				}
			}
		}
		return componentsMinAreaHeight;
	}

	protected void setFindTabAllowTXTReport(boolean findTabAllowTXTReport) {
		this.findTabAllowTXTReport = findTabAllowTXTReport;
	}

	protected void setFindTabAllowListReport(
			boolean findTabAllowListReport) {
		this.findTabAllowListReport = findTabAllowListReport;
	}
	
	
	
	/**
	 * Set at the end of processRecursiveForms, so a run that throws before the end is not marked
	 * as done.
	 */
	private boolean formsProcessed;
	
	/**
	 * The list is already deduplicated by processRecursiveForms, so this returns the same list as
	 * getRecursiveGrids.
	 */
	public List<WFRForm> getRecursiveDistinctGrids() {
		return getRecursiveGrids();
	}
	
	/**
	 * Computed once from the COR property through WFRAppearance and then cached, so later changes
	 * to COR are not seen.
	 */
	public String getColor() {

		if (color == null) {
			this.color = WFRAppearance.getColor(this.getProperty(ComponentProperty.COR));

		}
		return this.color;
	}
	
	public String getGuid() {
		return guid;
	}

	/**
	 * Ignores empty field names. The key uses the code of the component's own form, which can
	 * differ from this form's code. The cast assumes every list stored in componentsByField was
	 * created here as an ArrayList.
	 */
	protected void addComponentByField(WFRComponent component, String field) {
		ArrayList<WFRComponent> list = null;
		
		if (field.length() > 0) {
			
			field = field + a.a("") + component.getForm().getCode();
			
			if (componentsByField.containsKey(field)) {
				list = (ArrayList<WFRComponent>) componentsByField.get(field);
			} else {
				
				list = new ArrayList<WFRComponent>();
				componentsByField.put(field, list);
			}
			
			if (!list.contains(component)){				
				list.add(component);				
			}
			list.trimToSize();
		}
	}
	
	/**
	 * create receives the result and reads every setting of the form from it.
	 */
	protected abstract WebrunProperties createFormProperties() throws Exception;
	
	public boolean getIMGInclude() {
		return img_include;
	}
	
	/**
	 * A form is external when the system's external-form list holds either its guid or its code
	 * string.
	 */
	public boolean isExternal(){
		
		return sys.getExternalForms().contains(this.getGuid()) || sys.getExternalForms().contains(this.getCodeStr());
	}
	
	 public boolean getIMGSaveMore() {
		 return img_save_more; 
	 }
	 
	/**
	 * Derives input masks for own components whose TIPO names a known data type. If the type's
	 * presentation mask matches REGULAR_EXPRESSION_PATTERN, group 1 becomes the REGULAR_EXPRESSION
	 * property and no MASCARA_JS is derived. Otherwise the mask is converted as a number mask when
	 * CONTEUDO is empty, as a date mask for one CONTEUDO value, and as a string mask for any other
	 * value.
	 */
	private void defineComponentMask() throws Exception {
	    String dataTypeName;
	    WFRDataType dataType;
	    for (WFRComponent component : ownComponents) {
	      
	    	dataTypeName = component.getProperty(ComponentProperty.TIPO);
	    	
	    	if ((dataTypeName.length() > 0) && (sys.getAllDataTypesByName().containsKey(dataTypeName)))
	    	{	    			
	    		dataType = sys.getAllDataTypesByName().get(dataTypeName);
	    			
	    		if (dataType != null)
	    		{
	    			Matcher m = WFRDataType.REGULAR_EXPRESSION_PATTERN.matcher(dataType.getPresentationMask());
	    				
	    			if(m.find()){
	    					
	    				component.setProperty(ComponentProperty.REGULAR_EXPRESSION, m.group(1));
	    			}
	    			else
	    			{
	    				if(component.getProperty(ComponentProperty.CONTEUDO).equals("")){
	    						
		    				component.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertNumberMask(dataType.getPresentationMask()));
		    					
	    				}else if(component.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))){
	    						
		    				component.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertDateMask(dataType.getPresentationMask()));
		    					
	    				}else{
	    						
	    					component.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(dataType.getPresentationMask()));
		    			}
	    			}
	    					
		    		// When the raw presentation mask matches one pattern and the derived
		    		// MASCARA_JS does not, the raw mask replaces the derived one.
		    		if (dataType.getPresentationMask().matches(a.a("")) && (!component.getProperty(ComponentProperty.MASCARA_JS).matches(a.a("")))){
		    				
		    			component.setProperty(ComponentProperty.MASCARA_JS, dataType.getPresentationMask());
		    		}
	    		}
	    		
		    	if(dataTypeName.equals(a.a(""))){
		    		
		    		component.setProperty(ComponentProperty.CPF, "");
		    	}
		    	
		    	if(dataTypeName.equals(a.a(""))){
		    		
		    		component.setProperty(ComponentProperty.CNPJ, "");
		    	}
	    	}
	    	
	    	// Data fields are assigned in analizeFields, which calls this method afterwards. On
	    	// the analizeComponents path nothing in this class assigns them before the call.
	    	if (component.getDataFields() != null){
	        
	    		// For particular CONTEUDO values, the format mask is overwritten on the data type
	    		// of every data field of the component.
	    		for (WFRField field : component.getDataFields())
	    		{			            
	    			if(component.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))){
		        		
		        		 field.getDataType().setFormatMask(a.a(""));
		        	}
		        	 
		        	if(component.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))){
		        		
		        		 field.getDataType().setFormatMask(a.a(""));
		        	}
	    		}
	    		
	        	if(component.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))){
	        		
	        		component.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(a.a("")));
	        	}
	        	 
	        	if(component.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))){
	        		
	        		component.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(a.a("")));
	        	}
	    	}
	    }
	}
	
	public void setOnlyManager(boolean onlyManager){
	
		this.onlyManager = onlyManager;
	}
	
	public boolean getIMGCancel() {
		return img_cancel;
	}
	
	public List<WFRMetaData> getAllFields(){
		return allFields;
	}
	
	protected List<WFRMetaData> allFields = new ArrayList<WFRMetaData>();
	
	protected void setFindTabAllowHTMLReport(boolean findTabAllowHTMLReport) {
		this.findTabAllowHTMLReport = findTabAllowHTMLReport;
	}

	/**
	 * Triggers the lazy load of grids and sub-forms. An exception is only printed, and the list is
	 * returned as far as it was built.
	 */
	public List<WFRForm> getRecursiveGrids() {
		
		try {
			processRecursiveForms();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	
		return recursiveGrids;
	}

	/**
	 * Works in passes. The first pass takes the first 'F' component as the form component and
	 * merges its actions and properties. The second places components that name a tab (ABA) and
	 * collects the ones that do not. The third sets this form as every component's parent.
	 * Tab-free components then go to the last tab the second pass used. Example: A in "Data", B
	 * with no tab, C in "Other" puts B in "Other".
	 */
	protected void createComponents(List<WFRComponent> components) throws Exception {
		List<WFRComponent> tabsFreeComponents = new ArrayList<WFRComponent>();
		
		for (Iterator<WFRComponent> iterator = components.iterator(); iterator.hasNext();){
		      
			WFRComponent component = iterator.next();
			
		   	if (component.getType() == 'F') {
		   		
		   		formComponent = component;
		   		actions.putAll(component.getAllActions());
		   		this.formProperties.putAll(component.getComponentProperties());
		   		break;
		    }
		}
	  
		// Discards any tabs built before, so calling this again starts the layout over.
		tabs = new TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);
	    for (Iterator<WFRComponent> iterator = components.iterator(); iterator.hasNext();){
	      
	    	WFRComponent component = iterator.next();
	    
	    	if (!component.getProperty(ComponentProperty.ABA).isEmpty()) {
	    		
	    		// The 'F' component is never placed in a tab or added to ownComponents, whether or
	    		// not it names a tab.
	    		if (component.getType() != 'F'){

	    			ownComponents.add(component);
	    			addComponent(component, component.getProperty(ComponentProperty.ABA));
	    		}
	    	}
	    	else {
	    		tabsFreeComponents.add(component);
	    	}
	    }
	  
	    for (Iterator<WFRComponent> iterator = components.iterator(); iterator.hasNext();){
		      
	    	WFRComponent component = iterator.next();
	    	component.defineParentForm(this);
	    }	    
	    
	    if (tabsFreeComponents.size() > 0){

	    	for (Iterator<WFRComponent> iterator = tabsFreeComponents.iterator(); iterator.hasNext();){
	    		
	    		WFRComponent component = iterator.next();
	    		
	    		if (component.getType() != 'F') {	    			
	    			
	    			ownComponents.add(component);
	    			addComponent(component, this.lastTabCreated);
	    		}  
	    	}
	    }	    
	}
	
	protected void setFindTabAllowXMLReport(boolean findTabAllowXMLReport) {
		this.findTabAllowXMLReport = findTabAllowXMLReport;
	}
	
	/**
	 * Empty names are skipped, and the first component registered under a name keeps it.
	 */
	protected void addComponentByName(WFRComponent component, String name) {
		
		if (name.length() > 0) {
			
			name = name + a.a("") + component.getForm().getCode();
			
			if (!componentsByName.containsKey(name)) {
				componentsByName.put(name, component);
			}
		}
	}

	public Map<String, String> getDefaultValues(){
		return defaults;
	}

	/**
	 * Uses this form's code, so components registered with another form's code are found only
	 * through the two-argument overload.
	 */
	public WFRComponent getComponentByName(String name) {
		return componentsByName.get(name + a.a("") + getCode());
	}

	public boolean getIMGAlter() {
		return img_alter;
	}
	public String getTable(){
		return table;
	}
	/**
	 * Returns false for forms that are not external and for external forms whose rule list create
	 * did not build.
	 */
	public boolean isExternalFormDependentRule(String service){
		
		if(isExternal()) {
			
			if(externalFormDependentRules == null){
				
				return false;
			}
			return externalFormDependentRules.contains(service);
		}
		return false;
	}
	
	public boolean getFindTabAllowHTMLReport() {
		return findTabAllowHTMLReport;
	}
	

	/**
	 * Returns null for a column that analizeFields did not record, such as a binary column or any
	 * column on a form without SQL.
	 */
	public WFRMetaData getFieldMetaData(String field){
		return allFieldsMap.get(field);
	}
	
	/**
	 * Reads the form's query metadata without loading data and fills field, grid, search and key
	 * metadata. It also generates components for uncovered columns and sets each component's data
	 * fields, masks, defaults, and read-only, required, main and editable state. Per-item failures
	 * are added to errors. A failure outside those inner try blocks skips everything after it,
	 * including defineComponentMask, and the result set is closed in every case.
	 */
	protected void analizeFields() {
		String formSql = SQL;
		editables = new ArrayList<WFRComponent>();
		List<String> createdFields = new ArrayListCI<String>();	
		
		screenEditables = new ArrayList<WFRComponent>();
		ResultSet rs = null;
		
		try {
			String dataSource = getProperty(ComponentProperty.FONTEDEDADOS);
			DBConnection formDb = db.getDBConnection(dataSource);
				
			rs = formDb.getResultSet4Metadata(formSql);
		
			ArrayList<String> fields = (ArrayList<String>) WFRData.getAllFields(rs, false);
			fields.trimToSize();
		
			// Rewrites CAMPO with the column names as the result set spells them. Fields the query
			// lacks are dropped. substring(1) removes the first character of the joined string,
			// which comes from the text added before the first name.
			for (int i = 0; i < ownComponents.size(); ++i)
			{
				if (ownComponents.get(i).isDBAware())
				{
					String[] componentFields = ownComponents.get(i).getFields();
					String realFields = "";
					
				    for (String fieldName : componentFields) {
				    	int iField = -1;
				    	try {
				    		iField = rs.findColumn(fieldName);
				    	} catch (Exception e) {
				    		// a field that the form's query does not hold
				    	}
				    
				      if (iField > 0) {
				        realFields = realFields + a.a("") + rs.getMetaData().getColumnName(iField);
				      }
				    }
				    if (realFields.length() > 0) {
				    	ownComponents.get(i).setProperty(ComponentProperty.CAMPO, realFields.substring(1));
				    }
				}
			}
			
			String tableName;
			// Builds metadata for every non-binary column. The description comes from the system's
			// field dictionary when the column is known there, and is the column name otherwise.
			// Any failure skips that column silently.
			for (int i = 0; i < fields.size(); i++) {				  
					try {
						// binary columns (images) are left out
						if (!WFRData.isBinary(rs, fields.get(i))) {
					  
							int iField = rs.findColumn(fields.get(i));
								String fieldDescription = fields.get(i);								
								WFRMetaData metadata = new WFRMetaData(fields.get(i), fieldDescription,
										rs.getMetaData().getColumnDisplaySize(iField), SQL, rs, dataSource);
							WFRField dField = null;
							
							tableName = rs.getMetaData().getTableName(iField);
							
								// With a table name from the driver, the lookup table is prefixed
								// with the data source name when there is one. Without a table
								// name, the metadata's own connection key and table are used.
								if ((tableName != null) && (tableName.length() != 0))
								{
									String table = tableName;
									if ((dataSource.length() > 0) && (!dataSource.equalsIgnoreCase("")))
									{
										table = dataSource + "" + table;
									}
									dField = sys.getField(rs.getMetaData().getSchemaName(iField), table, fields.get(i));
								}
								else
								{
							        dField = sys.getField(rs.getMetaData().getSchemaName(iField), metadata.getConnectionKeyAndTable(), metadata.getField());
								}
								
								if (dField != null)
								{
									fieldDescription = dField.getDescription();
								}
								metadata.setDescription(fieldDescription);
								metadata.setDataType(sys, rs);
								allFields.add(metadata);
								allFieldsMap.put(fields.get(i), metadata);
							}
						}
					catch (Exception e) {}
				}
			
				// An empty grid field list means the grid shows every column of the query.
				if (gFields.size() == 0) {
					gFields = WFRData.getAllFields(rs, false);
				}		
				
				for (int i = 0; i < gFields.size(); ++i)
				{
					try
					{
						if (WFRData.isBinary(rs, gFields.get(i)))
						{
							continue;
						}
						
						int iField = rs.findColumn(gFields.get(i));
						if (iField > 0) {
							gFields.set(i, rs.getMetaData().getColumnName(iField));
						}
						String fieldDescription = gFields.get(i);
						WFRMetaData metadata = new WFRMetaData(gFields.get(i), fieldDescription,
								rs.getMetaData().getColumnDisplaySize(iField), SQL, rs , dataSource);
						WFRField dField = null;
						tableName = rs.getMetaData().getTableName(iField);
						if ((tableName != null) && (tableName.length() != 0))
						{
							String table = tableName;
							if ((dataSource.length() > 0) && (!dataSource.equalsIgnoreCase("")))
							{
								table = dataSource + "" + table;
							}
							dField = sys.getField(rs.getMetaData().getSchemaName(iField), table, gFields.get(i));
						}
						else
						{
							dField = sys.getField(rs.getMetaData().getSchemaName(iField), metadata.getConnectionKeyAndTable(), metadata.getField());
						}
						
						if (dField != null)
						{
							fieldDescription = dField.getDescription();
						}
						metadata.setDescription(fieldDescription);
						metadata.setDataType(sys, rs);
						gridFields.add(metadata);
					}
					catch (Exception ex)
					{
						errors.add(a.a("") + gFields.get(i) + a.a("") + ex.getMessage());
					}
				}
				
				// Search fields follow the same steps as grid fields, but failures are also
				// logged.
				for (int i = 0; i < sFields.size(); ++i)
				{
					try
					{
						if (WFRData.isBinary(rs, sFields.get(i)))
						{
							continue;
						}
						int iField = rs.findColumn(sFields.get(i));
						if (iField > 0) {
							sFields.set(i, rs.getMetaData().getColumnName(iField));
						}
						 
						String fieldDescription = sFields.get(i);
						WFRMetaData metadata = new WFRMetaData(sFields.get(i), fieldDescription,
								rs.getMetaData().getColumnDisplaySize(iField), SQL, rs, dataSource);
						WFRField dField = null;
						tableName = rs.getMetaData().getTableName(iField);
						if ((tableName != null) && (tableName.length() != 0))
						{
							String table = tableName;
							if ((dataSource.length() > 0) && (!dataSource.equalsIgnoreCase("")))
							{
								table = dataSource + "" + table;
							}
							dField = sys.getField(rs.getMetaData().getSchemaName(iField), table, sFields.get(i));
						}
						else
						{
							dField = sys.getField(rs.getMetaData().getSchemaName(iField), metadata.getConnectionKeyAndTable(), metadata.getField());
						}
						
						if (dField != null)
						{
							fieldDescription = dField.getDescription();
						}
						metadata.setDescription(fieldDescription);
						metadata.setDataType(sys, rs);
						searchFields.add(metadata);
					}
					catch (Exception ex)
					{
						errors.add(a.a("") + sFields.get(i) + a.a("") + ex.getMessage());
						logger.error("", codeStr, ex);
					}
				}
			
			for (int i = 0; i < ownComponents.size(); ++i)			
			{
				String[] componentFields = ownComponents.get(i).getFields();
				
				for ( String fieldName : componentFields)
				{
					createdFields.add(fieldName);
				}
			}
			
			// compositePk collects the query columns that also appear among the columns of the
			// form's main table, and pkAccordingTable collects every query column.
			List<String> compositePk = new ArrayListCI<String>();
			List<String> pkAccordingTable = new ArrayListCI<String>();
			List<String> utr = WFRData.getAllFields(table, formDb, false);
			
			ArrayList<String> tableKeys = (ArrayList<String>)WFRData.getAllFields(rs, false);
			tableKeys.trimToSize();
			for (int i = 0; i < tableKeys.size(); i++)
			{
				String key = tableKeys.get(i);
				
				if (utr.indexOf(key) != -1)
				{
					compositePk.add(key);
				}
				pkAccordingTable.add(key);
			}
			
			// With no keys configured, the columns shared with the main table become the keys.
			// Doing this first also replaces the unmodifiable empty list that create may have
			// stored.
			if (pKeys.size() == 0)
			{
				pKeys = compositePk;
			}
			
			boolean invalidCompositeKey = false;
			int lj2;
			// Key names are normalized to the result set's spelling, and a key the query lacks is
			// logged and removed.
			for (int idx = 0; idx < pKeys.size(); idx++)
			{
				try
				{
					lj2 = rs.findColumn(pKeys.get(idx));
					if (lj2 > 0) {
						pKeys.set(idx, rs.getMetaData().getColumnName(lj2));
					}
				}
				catch (Exception e)
				{
					logger.error("", a.a("") + description + a.a("") + code + a.a("") + pKeys.get(idx) + a.a(""), e);
					
					pKeys.remove(pKeys.get(idx));
				}
			}
			
			if ((invalidCompositeKey) || (pKeys.size() == 0))
			{
				pKeys = compositePk;
			}
			
			// primaryKeys gets metadata for the non-binary keys chosen at this point. The check
			// that follows can change pKeys without rebuilding this list.
			for (int i = 0; i < pKeys.size(); i++)
			{
				try
				{
					if (!WFRData.isBinary(rs, pKeys.get(i)))
					{
						lj2 = rs.findColumn(pKeys.get(i));
						String ljc = pKeys.get(i);
						WFRMetaData leftm = new WFRMetaData(pKeys.get(i), ljc,
								rs.getMetaData().getColumnDisplaySize(lj2), SQL, rs, dataSource);
						WFRField ljf = null;
						tableName = rs.getMetaData().getTableName(lj2);
						if ((tableName != null) && (tableName.length() != 0))
						{
							String table = tableName;
							if ((dataSource.length() > 0) && (!dataSource.equalsIgnoreCase("")))
							{
								table = dataSource + "" + table;
							}
							ljf = sys.getField(rs.getMetaData().getSchemaName(lj2), table, pKeys.get(i));
						}
						else
						{
							ljf = sys.getField(rs.getMetaData().getSchemaName(lj2), leftm.getConnectionKeyAndTable(), leftm.getField());
						}
						
						if (ljf != null)
						{
							ljc = ljf.getDescription();
						}
						leftm.setDescription(ljc);
						leftm.setDataType(sys, rs);
						primaryKeys.add(leftm);
					}
				}
				catch (Exception e)
				{
					errors.add(a.a("") + pKeys.get(i) + a.a("") + e.getMessage());
					logger.error("", sys.getCode(), e);
				}
			}
			
			boolean fieldExist = true;
			// If any key is still missing from the query, pKeys falls back to the columns shared
			// with the main table.
			for (int idx = 0; idx < pKeys.size(); idx++)
			{
				try
				{
					fieldExist = rs.findColumn(pKeys.get(idx)) > 0;
				}
				catch (Exception e)
				{
					fieldExist = false;
				}
				if (!fieldExist) {
					break;
				}
			}
			if (!fieldExist) {
				pKeys = compositePk;
			}
			
			// Each non-binary query column that no own component is bound to gets a generated
			// component. It goes into the first tab in case-insensitive name order: with tabs
			// "Main" and "Address" it lands in "Address". With no tabs at all it uses
			// lastTabCreated.
			for (int i = 0; i < pkAccordingTable.size(); i++)
			{
				String fieldName = pkAccordingTable.get(i);
				if ((!createdFields.contains(pkAccordingTable.get(i))) & (!WFRData.isBinary(rs, fieldName)))
				{
					
					WFRComponent comp = new WFRComponent(fieldName, this);
					String tabame = this.lastTabCreated;
					if (this.tabs.keySet().toArray().length > 0) {
						tabame = (String)this.tabs.keySet().toArray()[0];
					}
					addComponent(comp, tabame);
					ownComponents.add(comp);
				}
			}
			
			
			// CAMPO is rewritten again so the generated components are covered. findColumn is not
			// guarded here, so a field the query lacks throws to the outer catch.
			for (int i = 0; i < ownComponents.size(); ++i)
			{
				if (!ownComponents.get(i).isDBAware())
				{
					continue;
				}
				
				String[] componentFields = ownComponents.get(i).getFields();
				String realFields = "";
				
				for (String fieldName : componentFields)
				{
					int iField = rs.findColumn(fieldName);
					if (iField > 0) {
						realFields = realFields + a.a("") + rs.getMetaData().getColumnName(iField);
					}
				}
				
				if (realFields.length() > 0) {
					ownComponents.get(i).setProperty(ComponentProperty.CAMPO, realFields.substring(1));
				}
			}
			
			for (int ic = 0; ic < ownComponents.size(); ++ic)
			{
				
				WFRComponent currentComponent = ownComponents.get(ic);
				
				try
				{
					if (currentComponent.isCrypt()) {
						hasCrypt = true;
					}
					
					if((currentComponent.isDBAware())){
						
						String[] componentFields = ownComponents.get(ic).getFields();
						
						// The metadata, table and data-field arrays are sized to the component's
						// fields and filled index by index, so position i in each array belongs to
						// field i.
						currentComponent.setMetaDatas(new WFRMetaData[currentComponent.getFields().length]);		  
						currentComponent.setTables(new String[currentComponent.getFields().length]);		  
						currentComponent.setDataFields(new WFRField[currentComponent.getFields().length]);
						
						for (int i = 0; i < componentFields.length; i++){
							
							currentComponent.getMetaDatas()[i] = new WFRMetaData(
									componentFields[i],
									componentFields[i],
									rs.getMetaData().getColumnDisplaySize(rs.findColumn(componentFields[i])),
									SQL, rs, dataSource);
							
							currentComponent.getMetaDatas()[i].setDataType(sys, rs);
							
							// The table is taken from the result set, then from the column's
							// metadata, then from the form's main table, whichever first gives a
							// non-empty name.
							currentComponent.getTables()[i] = WFRData.getTable(rs, componentFields[i]);
							
							if ((currentComponent.getTables()[i] == null) || (currentComponent.getTables()[i].length() == 0)) {
								
								currentComponent.getTables()[i] = currentComponent.getMetaDatas()[i].getTable();
								
								if ((currentComponent.getTables()[i] == null) || (currentComponent.getTables()[i].length() == 0)) {
									
									currentComponent.getTables()[i] = this.table;
								}
							}
							
							int iField = rs.findColumn(componentFields[i]);
							currentComponent.getDataFields()[i] = sys.getField(rs.getMetaData().getSchemaName(iField), currentComponent.getTables()[i], componentFields[i]);
							
							WFRDataType wFRDataType;
							
							// Without a dictionary entry, a data field is built from the column's
							// SQL type and the component's DESCRICAO. With one, the entry's
							// cloneObj result is stored.
							if (currentComponent.getDataFields()[i] == null) {
								
								wFRDataType = new WFRDataType(WFRData.getIntDataType(rs, componentFields[i]), sys);
								  
								currentComponent.getDataFields()[i] = new WFRField(sys, currentComponent.getProperty(ComponentProperty.DESCRICAO), currentComponent.getTables()[i],
										  componentFields[i], "", wFRDataType);
							}
							else{		  			  		
								  													
								currentComponent.getDataFields()[i] = currentComponent.getDataFields()[i].cloneObj();
							}
				  
							if (currentComponent.getDataFields()[i].getDataType() == null) {
						  

								wFRDataType = new WFRDataType(WFRData.getIntDataType(rs, componentFields[i]), sys);
								currentComponent.getDataFields()[i].setDataType(wFRDataType);
							}
							currentComponent.getDataFields()[i].getDataType().setSQLType(rs.findColumn(componentFields[i]), rs, sys);
							
							// A configured default value, when not empty, is copied onto the data
							// field.
							String tipoDadoPadrao = defaults.get(componentFields[i]);
							
							if ((tipoDadoPadrao != null) && (tipoDadoPadrao.length() > 0)) {
								
								currentComponent.getDataFields()[i].setDefaultValue(tipoDadoPadrao);
							}
							
							String mascaraPadrao;
							// A configured mask that names a known data type contributes that
							// type's presentation mask; any other text is used as the mask itself.
							if (masks.containsKey(componentFields[i])) {	
								
								mascaraPadrao = masks.get(componentFields[i]);
								if (mascaraPadrao != null) {
									
									WFRDataType dataType = sys.getAllDataTypesByName().get(mascaraPadrao);
									if (dataType != null) {										  
										  currentComponent.getDataFields()[i].getDataType().setFormatMask(dataType.getPresentationMask());
									}								
									else {										  
										  currentComponent.getDataFields()[i].getDataType().setFormatMask(mascaraPadrao);
									}
								}
							}
							// A TIPO naming a known data type is applied after the configured
							// mask, so its type and presentation mask take precedence.
							String tipoDado = currentComponent.getProperty(ComponentProperty.TIPO);
							WFRDataType dataType;
							if ((tipoDado.length() > 0) && (sys.getAllDataTypesByName().containsKey(tipoDado))){
								
								dataType = sys.getAllDataTypesByName().get(tipoDado);
								
								if (dataType != null) {
									
									currentComponent.getDataFields()[i].getDataType().setType(tipoDado);
									currentComponent.getDataFields()[i].getDataType().setFormatMask(dataType.getPresentationMask());
								}
							}
							if(currentComponent.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))){
				        		
				        		 currentComponent.getDataFields()[i].getDataType().setFormatMask(a.a(""));
				        	}
				        	 
				        	if(currentComponent.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))){
				        		
				        		currentComponent.getDataFields()[i].getDataType().setFormatMask(a.a(""));
				        	}
						}
						
						if(currentComponent.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))){
			        		
			        		currentComponent.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(a.a("")));
			        	}
				        
				        if(currentComponent.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))){
				        	currentComponent.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(a.a("")));
			        	}
						// The label shown for every field of the component is the first data
						// field's description, or the component's field when that description is
						// blank.
						String label = currentComponent.getDataFields()[0].getDescription();
						
						if (label.trim().length() == 0) {
							label = currentComponent.getField();
						}
						
						for (int i = 0; i < currentComponent.getDataFields().length; ++i)
						{
							currentComponent.getMetaDatas()[i].setDescription(label);
							currentComponent.getMetaDatas()[i].setGridField(currentComponent.getName());
						}
						
						if ((currentComponent.getType() == 'Z') && (currentComponent.getProperty(ComponentProperty.DESCRICAO).trim().length() == 0)) {
							currentComponent.setProperty(ComponentProperty.DESCRICAO, label);
						}
						
						// A component is read-only when any of its fields lies outside the
						// main-table columns, and main when any field lies inside them. Example:
						// fields ID and EXTRA, with only ID in the table, make it both main and
						// read-only.
						boolean isReadOnly = false;
						
						for (String fieldName : componentFields)
						{				
							isReadOnly = (isReadOnly) || (!compositePk.contains(fieldName));
						}
						
						boolean isMain = false;
						for (String fieldName : componentFields)
						{
							if (compositePk.contains(fieldName))
							{
								isMain = true;
								break;
							}
						}
						
						// Main 'I' components also go into mainImages. Main components other than
						// 'Z' and 'I' become screen-editable.
						if (isMain)
						{
							mainCom.add(currentComponent);
							if (currentComponent.getType() == 'I')
							{
								mainImages.add(currentComponent);
							}
							if ((currentComponent.getType() != 'Z') && 
									(currentComponent.getType() != 'I'))
							{
								screenEditables.add(currentComponent);
							}
						}
						
						currentComponent.setReadOnly(isReadOnly);
						// A component is also made read-only when any of its fields is
						// auto-increment in the result set.
						for (String fieldName : componentFields)
						{
							
							if ((currentComponent.isReadOnly()) || 
									(!rs.getMetaData().isAutoIncrement(rs.findColumn(fieldName)))) continue;
							currentComponent.setReadOnly(true);
						}					
						  
						// A component that is not read-only and has a field in the updatable list
						// is added to editables once. It is marked required either from the
						// column's NOT NULL state or always, depending on a system advanced
						// property.
						for (String fieldName : componentFields)
						{				  
							  
							if ((currentComponent.isReadOnly()) || (!updatable.contains(fieldName)))
							{
								continue;
							}
							if (sys.getAdvancedProperty(a.a(""),
									sys.isLegacy() ? "" : a.a("")).equals(""))
							{
								currentComponent.setRequired(WFRData.isNoNull(rs, fieldName));
							}
							else
							{
								currentComponent.setRequired(true);
							}
							editables.add(currentComponent);
							break;
						}
					}
					
					// Runs for every own component, DB-aware or not.
					currentComponent.createSQLMetaData(formDb);
				}
				catch (Exception e)
				{
					errors.add(Functions.formatHTMLError(e, currentComponent, this));
					logger.error("", codeStr, e);
				}
			}
			defineComponentMask();
		} catch (Exception e) {
			errors.add(Functions.formatHTMLError(e, this));
			logger.error("", codeStr, e);
		} finally  {
			DBConnection.close(rs);
		}
	}
	
	/**
	 * Uses this form's code, so components registered with another form's code are found only
	 * through the two-argument overload.
	 */
	public List<WFRComponent> getComponentsByField(String fieldName) {
		
		List<WFRComponent> list = componentsByField.get(fieldName + a.a("") + getCode());
		
		if (list == null) {
		
			list = Collections.emptyList();
		}
		
		return list;
	}
	
	protected void setFindTabAllowImportData(boolean findTabAllowImportData) {
		this.findTabAllowImportData = findTabAllowImportData;
	}
	
	public int getCode() {
		return code;
	}

	/**
	 * Set to true in analizeFields when any own component is encrypted, and never reset.
	 */
	protected boolean hasCrypt;
	
	/**
	 * Triggers the same lazy load as getRecursiveGrids, with the same handling of failures.
	 */
	public List<WFRForm> getRecursiveSubForms() {
		
		try {
			processRecursiveForms();
		}
		
	    catch (Exception e) {
	      e.printStackTrace();
	    }
		return recursiveSubForms;
	}
	
	public boolean getIMGPrevious() {
		return img_previous;
	}
	public void setOnlyRootManager(boolean onlyRootManager) {
		this.onlyRootManager = onlyRootManager;
	}
	
	public List<WFRComponent> getOwnComponents() {
		return ownComponents;
	}
	public List<WFRForm> getGrids() {
		return grids;
	}
	
	public WFRComponent getComponent(String name){
		
		return components.get(name);
	}
	public List<String> getFieldsToUpdate() {
		return fieldsToUpdate;
	}
	public boolean getAllowReportsDefault() {
		return allowReportsDefault;
	}
	
	/**
	 * Ignores null, and hides the component by clearing its visible flag.
	 */
	public void addInvisibleComponent(WFRComponent component) {
		if (component != null) {
			invisibles.add(component);
			component.visible = false;
		}
	}
	
	public boolean getFindTabAllowGridOrderRemove() {
		return findTabAllowGridOrderRemove;
	}
	public boolean getFindTabAllowListReport() {
		return findTabAllowListReport;
	}
	public Map<String, WFRTab> getTabs() {
		return tabs;
	}
	public List<WFRForm> getSubForms() {
		return subForms;
	}
	/**
	 * Marks each non-'D' component as dependent when one of its DB-aware fields is shared with
	 * another component in this form's field map. It is also dependent when any other non-'D'
	 * component can change one of its fields or parameters. Example: two components both bound to
	 * CLIENT each see a list of size two, so both become dependent. Parameters count here, because
	 * addComponent registers them in componentsByField.
	 */
	public void checkDependences() {
	    Object[] componentArray = components.values().toArray();

	    for (int i = 0; i < componentArray.length; ++i) {
	      boolean bRet = false;
	      WFRComponent com = (WFRComponent)componentArray[i];

	      if (com.getType() != 'D') {
	        String[] fields = com.getFields();

	        if (com.isDBAware()) {
	          
	        	for (String field : fields)
	          {
	            if (getComponentsByField(field).size() <= 1){
	            	continue;
	            }
	            bRet = true;
	            break;
	          }
	        }
	        if (!bRet)
	        {
	          ArrayList<String> list = new ArrayListCI<String>();
	          if (com.isDBAware()){
	        	  
	        	for (String field : fields){
	        		list.add(field);
	        	}	          	
	          }
	          list.addAll(com.getParameters());
	          list.trimToSize();
	          
	          for (int j = 0; j < list.size(); ++j) {
	        	  
	        	for (int k = 0; k < componentArray.length; ++k) {
	        		
	                if ((componentArray[k] != com) && 
	                  (((WFRComponent)componentArray[k]).getType() != 'D') && 
	                  (((WFRComponent)componentArray[k]).canChange(list.get(j)))) {

	                	bRet = true;
	                  break;
	                  
	                }
	        	}
	        	  
	            if (bRet){
	            	break;
	            }
	          }
	        }
	        com.setDependence(bRet);
	      }
	    }
	}
	
	public List<WFRComponent> getAllComponents() {
		return ownComponents;
	}
	/**
	 * Reads every setting of the form from prop, lays out the components, analyzes them against
	 * the query, and then adds the find tab and sorts the tabs. Analysis comes before
	 * checkDependences because analizeFields can add generated components that must be checked
	 * too.
	 */
	protected void create(WebrunProperties prop) throws Exception {
		code = prop.getInt(a.a(""));
		codeStr = prop.getString(a.a(""));
		
		description = prop.getString(a.a(""));
		logger.info("", sys.getCode(), a.a("") + code + a.a("") + prop.getString(a.a("")));
		
		// Boolean.parseBoolean yields true only for the text "true" in any case, so a missing
		// property turns the flag off.
		setFindTabAllowHTMLReport(Boolean.parseBoolean(prop.getString(a.a(""))));
		setFindTabAllowTXTReport(Boolean.parseBoolean(prop.getString(a.a(""))));
		setFindTabAllowXMLReport(Boolean.parseBoolean(prop.getString(a.a(""))));
		setFindTabAllowListReport(Boolean.parseBoolean(prop.getString(a.a(""))));
		setFindTabAllowGridOrder(Boolean.parseBoolean(prop.getString(a.a(""))));
		setFindTabAllowGridOrderRemove(Boolean.parseBoolean(prop.getString(a.a(""))));
		setFindTabAllowImportData(Boolean.parseBoolean(prop.getString(a.a(""))));
		setAllowReportsDefault(Boolean.parseBoolean(prop.getString(a.a(""))));
		
		// Numeric toolbar flags are on only for values greater than zero.
		img_include = prop.getInt(a.a("")) > 0;
		img_alter = prop.getInt(a.a("")) > 0;
		img_delete = prop.getInt(a.a("")) > 0;
		img_save = prop.getInt(a.a("")) > 0;
		img_cancel = prop.getInt(a.a("")) > 0;
		img_update = prop.getInt(a.a("")) > 0;
		img_util = prop.getInt(a.a("")) > 0;
		img_exit = prop.getInt(a.a("")) > 0;
		img_print = prop.getInt(a.a("")) > 0;
		img_help = prop.getInt(a.a("")) > 0;
		img_next = prop.getInt(a.a("")) > 0;
		img_last = prop.getInt(a.a("")) > 0;
		img_first = prop.getInt(a.a("")) > 0;
		img_previous = prop.getInt(a.a("")) > 0;		
		
		if(prop.containsKey(a.a(""))){
			img_save_more = prop.getInt(a.a("")) > 0;
		}
		
		if(prop.containsKey(a.a(""))){
			img_log = prop.getInt(a.a("")) > 0;
		}
		
		if(prop.containsKey(a.a(""))){
			img_default_values = prop.getInt(a.a("")) > 0;
		}
		
		logable = prop.getBoolean(a.a(""));
		reportCode = prop.getInt(a.a(""));
		
		if ((prop.getString(a.a("")) != null) && (prop.getString(a.a("")).length() > 0)) {
			type = prop.getString(a.a("")).charAt(0);
		}
		
		posX = prop.getInt(a.a(""));
		posY = prop.getInt(a.a(""));
		width = prop.getInt(a.a(""));
		height = prop.getInt(a.a(""));
		guid = prop.getString(a.a(""));
		
		if (prop.getString(a.a("")) != null) {
			creationType = prop.getString(a.a("")).charAt(0);
		}
		
		SQL = prop.getString(a.a(""));
		if (SQL == null) {
			SQL = "";
		}
		
		Matcher m = Pattern.compile(a.a(""), 32).matcher(SQL.trim().toUpperCase());
		if (m.matches()){
			SQL = "";
		}
		// The main table comes from the SQL when one can be found, then from a property, and is
		// never left null.
		table = WFRData.getMainTable(SQL);
		
		if ((table == null) || (table.length() == 0)) {
			table = prop.getString(a.a(""));
		}
		
		if (table == null) {
			table = "";
		}
		
		gFields = Functions.stringToList(prop.getString(a.a("")), a.a(""));
		sFields = Functions.stringToList(prop.getString(a.a("")), a.a(""));
		if ((prop.getString(a.a("")) == null) || (prop.getString(a.a("")).trim().length() <= 0))
		{
			// This empty list is unmodifiable. analizeFields replaces it before it tries to set or
			// remove entries.
			pKeys = Collections.emptyList();
		}
		else
		{
			pKeys = Functions.stringToList(prop.getString(a.a("")), a.a(""), "\n");
		}
		
		fieldsToUpdate = Functions.stringToList(prop.getString(a.a("")), "\n", a.a(""));
		keyFields = Functions.stringToList(prop.getString(a.a("")), "\n", a.a(""));
		
		defaults = Functions.stringToMap(prop.getString(a.a(""), true).replaceAll(a.a(""), "\n"), "\n", "");		
		masks = Functions.stringToMap(prop.getString(a.a("")), "\n", "");
		String toUpdate = prop.getString(a.a(""));
		if (toUpdate != null){
			toUpdate = toUpdate.replaceAll(a.a(""), "\n").trim();
		}
		updatable = Functions.stringToList(toUpdate, "\n");
		// The parameters are sorted and then reversed, which puts them in descending order: A, AB
		// and B become B, AB and A.
		parameters = WFRData.getParams(SQL);
		Collections.sort(parameters);
		Collections.reverse(parameters);	
		
		createComponents(createComponentsList());
		
		if (SQL.trim().length() > 0) {
			analizeFields();
		}
		else {
			analizeComponents();
		}
		
		
		
		checkDependences();
		// The find tab is added after every component is placed, so the constructor never puts a
		// component in it.
		tabs.put(a.a(""), new WFRTab(a.a("") + resources.getString(ExceptionMessage.LABEL_FIND), resources, true));
	
		sortedTabs = new ArrayList<WFRTab>(tabs.values());
		Collections.sort(sortedTabs);
	
		createJSManager();
		
		int defaultForm = -1;
		
		try{
			// Any parse failure leaves -1, so the form is the system's main form only when the
			// property is a positive number equal to this form's code.
			defaultForm = Integer.parseInt(sys.getProperty(ComponentProperty.CODIGO_FORM));
		}catch(Exception e){
		}
		
		this.isSystemMainForm = (defaultForm > 0 && defaultForm == this.code);		
		this.onlyManager = Functions.stringToBoolean(getProperty(ComponentProperty.SOMENTE_ADMINISTRADOR));
		this.onlyRootManager = Functions.stringToBoolean(getProperty(ComponentProperty.SOMENTE_SUPER_ADMINISTRADOR));
		
		if (!a.a("").equals(this.description) && this.isExternal()) {
			
			// External forms take their dependent rule list from the property. When it is empty,
			// the list is gathered without duplicates from the server rules of the form's actions
			// of one type and of all actions of the non-'F' components. The gathered list is then
			// written back to the property.
			String externalDependentRules = getProperty(ComponentProperty.EXTERNAL_FORM_DEPENDENT_RULES).trim();
			
			if (externalDependentRules.length() > 0) {
				externalFormDependentRules = Functions.stringToList(externalDependentRules, a.a(""), "\n");	
			}
			
			else{
				
				externalFormDependentRules = new ArrayList<String>();
				
				List<WFRAction> actionList = actions.get(a.a(""));
				if (actionList != null){
				
					for (WFRAction action : actionList) {
						
						if (action.isServerRule()){
							
							String rule = action.getParam(a.a(""));
							if (!externalFormDependentRules.contains(rule)){
								
								externalFormDependentRules.add(rule);
							}
						}					
					}
				}			
					
				for (String key : components.keySet()){
					
					WFRComponent component = components.get(key);	
									
					if (component.getType() != 'F') {
						
						for (List<WFRAction> componentActions : component.getAllActions().values()){
							
							for (WFRAction action : componentActions){
								
								if (action.isServerRule() ){
									
									String rule = action.getParam(a.a(""));
									
									if (!externalFormDependentRules.contains(rule)){
										
										externalFormDependentRules.add(rule);
									}
								}
							}
						}
					}
				}
				
				setProperty(ComponentProperty.EXTERNAL_FORM_DEPENDENT_RULES, Functions.listToString(externalFormDependentRules, a.a("")));
			}			
		}
	}
	
	/**
	 * Sets logging on this form only, without passing it on to the grids.
	 */
	public final void setLogable(boolean logable, DBConnection connection) throws Exception {
		this.setLogable(logable, false, connection);		
	}
	
	public WFRComponent getComponentByName(String name, String code) {
		return componentsByName.get(name + a.a("") + code);
	}
	
	/**
	 * Removes 35 from the stored height: 400 becomes 365.
	 */
	public int getHeight() {
		int h = height - 35;
		
		return h;
	}
	
	public boolean onlyRootManager() {
		return onlyRootManager;
	}
	
	public boolean getIMGNext() {
		return img_next;
	}
	
	/**
	 * Same registration as addComponentByField, but in the map that addComponent fills with fields
	 * only.
	 */
	protected void addComponentByField2(WFRComponent component, String field){
		
		ArrayList<WFRComponent> list = null;
		
		if (field.length() > 0) {
			field = field + a.a("") + component.getForm().getCode();
			
			if (this.componentsByField2.containsKey(field)) {
				list = (ArrayList<WFRComponent>)this.componentsByField2.get(field);
			} else {
				list = new ArrayList<WFRComponent>();
				this.componentsByField2.put(field, list);
			}
			
			if (!list.contains(component)) {
				list.add(component);
			}
			list.trimToSize();
		}
	}
	
	/**
	 * Used when the form has no SQL. Masks are set before any data field exists. A failure in one
	 * component is only logged, while a failure to get the connection is also added to errors.
	 */
	protected void analizeComponents() {
		DBConnection formDb;
		
		try {
			defineComponentMask();
			formDb = this.db.getDBConnection(getProperty(ComponentProperty.FONTEDEDADOS));
			
			for (int i = 0; i < this.ownComponents.size(); ++i) {
				 WFRComponent component = this.ownComponents.get(i);
				 
				 try {
					 component.createSQLMetaData(formDb);
				 }
				 catch (Exception e) {
					 logger.error("", this.codeStr, e);
				 }
			 }
		} catch (Exception e) {
			this.errors.add(Functions.formatHTMLError(e, this));
			logger.error("", this.codeStr, e);
		}
  }
	
	public List<WFRComponent> getComponentsByField2(String field) {
		List<WFRComponent> list = componentsByField2.get(field + a.a("") + getCode());
		
		if (list == null){
			
			list = Collections.emptyList();
		}		
		return list;
	}
	
	public int getX() {
		return posX;
	}
	
	public boolean getFindTabAllowXMLReport() {
		return findTabAllowXMLReport;
	}
	
	/**
	 * setLogable calls this for each form whose flag it changes.
	 */
	protected abstract void updateLog(boolean logable, DBConnection connection) throws Exception;

	public boolean getIMGLast() {
		return img_last;
	}
	/**
	 * When the pattern finds a match in the SQL, it returns group 1, then the real field name of
	 * each primary key with the a.a value between them, then one more a.a value and group 3. Group
	 * 2 is dropped. With no match it returns an empty string.
	 */
	protected String getPrimaryKeysSQL() {
		Matcher m = Pattern.compile(a.a(""), 34).matcher(this.SQL.trim());
		StringBuffer keys = new StringBuffer();

		if (m.find()) {
			keys.append(m.group(1));
			for (int i = 0; i < this.primaryKeys.size(); ++i) {
				WFRMetaData met = this.primaryKeys.get(i);
				keys.append(met.getRealField());
				if (i != this.primaryKeys.size() - 1) {
					keys.append(a.a(""));
				}
			}
			keys.append(a.a(""));
			keys.append(m.group(3));
		}
		return keys.toString();
	}
	
	public List<String> getKeyFields() {
		return keyFields;
	}
	
	public int getReportCode() {
		return reportCode;
	}
	public List<WFRMetaData> getGridFields() {
		return gridFields;
	}
	
	public boolean getIMGSave() {
		return img_save;
	}
	
	public List<Object> getErrors() {
		return errors;
	}
	 
	/**
	 * Starts from getHeight and removes 42 when navigation is off and 20 when tabs are off, giving
	 * 20 back when navigation is on and tabs are off. Example with a stored height of 400: no
	 * navigation and no tabs gives 303, navigation without tabs gives 365, tabs without navigation
	 * gives 323.
	 */
	public int getWindowHeight(){
		boolean nav,tab;
		int h = this.getHeight();
		
		nav = Functions.stringToBoolean(getProperty(ComponentProperty.NAVEGACAO));
		
		if (!nav) {
			h -= 42;
		}
		
		tab = Functions.stringToBoolean(getProperty(ComponentProperty.ABAS));
		
		if(!tab){
			h -= 20;
		}
		
		if(nav && !tab){
			h += 20;
		}
		
		return h;
	}
	
	/**
	 * Returns null for a form that is not a detail of this one, or before processRecursiveForms
	 * has run.
	 */
	public WFRComponent getDetailPanel(WFRForm form){
		return details.get(form);
	}
	
	public boolean isSystemMainForm() {
		return isSystemMainForm;
	}
	
	public int getY() {
		
		return posY;
	}

	/**
	 * Collects screen-editable components of this form and of its loaded sub-forms, with one
	 * shared set of used field-form keys.
	 */
	public List<WFRComponent> getScreenEditableAllFormsComponents() {
		List<WFRComponent> list = new ArrayList<WFRComponent>();
		List<String> afterFields = new ArrayListCI<String>();
		fillComponents(list, afterFields, this);
		
		return list;
	}

	public boolean getIMGFirst() {
		return img_first;
	}

	public String getSQL() {
		return SQL;
	}

	public List<WFRComponent> getMainComponents() {
		return mainCom;
	}

	/**
	 * Public and changed by every addComponent call. createComponents and analizeFields read it to
	 * choose the tab for components that name none.
	 */
	public String lastTabCreated = "";
	protected Resources resources;
	/**
	 * Stays null unless create builds it for an external form.
	 */
	protected List<String> externalFormDependentRules;
}
