/*
 * Renders a form-bound data grid as script text written to the component's print writer, and
 * handles the grid's edit, delete, post and refresh requests. getCreationForm or searchResults
 * builds the HTMLForm for the form named in CODIGO_FORM, selectColumns picks which of its elements
 * become grid columns, and the HTMLNavigation object pages through the result set. showResultsTop,
 * showResult and showResultsDown are the callbacks of the navigation interface this class
 * implements; showResult relies on the per-page structures that showResultsTop creates, and
 * showResultsDown uses the collected row values to apply conditional colours. After a change, the
 * page is redrawn and refreshDependentsGrid redraws every grid whose GRID_PAI names this one as
 * its master.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAccessUser;
import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.com.WFRSystem;
import wfr.database.CachedResultSet;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.rules.WFRRuleType;
import wfr.sys.Criteria;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.WFRConfig;

/**
 * Shares htmlForm, form, gridElements and formElements across its request methods, so each public
 * entry point first calls getCreationForm or selectColumns to make sure they exist.
 */
public class HTMLGrid extends HTMLElement implements HTMLNavigationShow
{
	/**
	 * Master grid component, resolved in the constructor from the first GRID_PAI entry; stays null
	 * when GRID_PAI is empty, and then no master filtering is applied.
	 */
	private WFRComponent masterGridComponent;
	/**
	 * When true, cell text is passed through Functions.stringToHTMLString before output in
	 * getRowArray and showResult; read from two advanced system properties.
	 */
	private boolean scriptDisabled;
	/**
	 * Component type codes that may become grid columns; every HTMLForm built here receives this
	 * list, and editableGridElem additionally rejects 'Z'.
	 */
	public static List<Character> ALLOWED_COMPONENTS;
	/**
	 * Every form element in column order, possibly reordered by the user's saved grid fields;
	 * showResult reads each row value through this list, shown or not.
	 */
	private List<HTMLElement> formElements;
	/**
	 * Subset of the form's elements chosen by selectColumns as candidate columns; showElement
	 * still filters it at output time.
	 */
	private List<HTMLElement> gridElements;
	/**
	 * Becomes true once showResult prints at least one visible cell, and is written out by
	 * showResultsDown.
	 */
	private boolean hasData;
	private HTMLForm htmlForm;

	/**
	 * Field keys of the visible columns in display order; the index of a key here is the column
	 * position used when conditional colours are applied.
	 */
	private List<String> showFormColumns;
	private boolean editable;
	
	/**
	 * Script text that collects one primary-key array per row across showResult calls and is
	 * closed and printed by showResultsDown.
	 */
	protected StringBuilder scriptPrimayKeys;
	/**
	 * Rows per page, taken from PAGINACAO or, when that is empty, from the system configuration.
	 */
	private int pagingSize;
	/**
	 * Accumulated height, reset to 75 at the end of showResultsDown.
	 */
	private int th;
	private String masterGridFilter;
	List<String> onBlur2;
	/**
	 * When true, navigateResults also refreshes the dependent grids; innerHTML, refreshPage and
	 * searchResults clear it so a redraw does not cascade twice.
	 */
	private boolean forNavigation = true;
	private boolean execOnChangeOnNavigate;
	private HTMLNavigation nav;
	private boolean resizable;
	private boolean hasParams = true;
	private int tw;
	private boolean forFilter;
	/**
	 * Codes of the visible columns, rebuilt by showResultsTop.
	 */
	private String row = "";
	/**
	 * Which optional lists accompany grid events; without PRIMARY_KEY_LIST or QUERY_VALUES_LIST
	 * the matching array methods produce no values.
	 */
	private List<GridEventParam> eventParams;
	private int columns;
	/**
	 * Rows printed so far by showResult, used only to put a line break before every row except the
	 * first.
	 */
	private int ci;
	private ConditionalColor ccolor;
	/**
	 * Guards selectColumns so the column choice is made once per instance.
	 */
	private boolean selected;

	private static final long serialVersionUID = 3798227923424193635L;
	/**
	 * Field key to per-row values, one entry per shown row, in formElements order; the first key's
	 * list length gives the row count for colouring.
	 */
	private Map<String, List<Variant>> gridValues;
	/**
	 * Partial-redraw mode: navigateResults skips the full setup script and showResultsDown writes
	 * the focus flag and navigation state.
	 */
	private boolean forInner;
	protected StringBuilder scriptQueryValues;
	List<String> onFocus2;
	private List<String> showColumns;
	/**
	 * Set by searchResults once this grid has been filtered through its master's row.
	 */
	private boolean filteredByMaster;
	private WFRForm form;
	/**
	 * When true, searchResults filters by the master's current row instead of moving the master to
	 * the first row of its page.
	 */
	private boolean masterOnCurrent;
	/**
	 * Rows shown on the page; a gridValues list only grows while it is shorter than this, so two
	 * elements mapped to the same field add one value per row, not two.
	 */
	private int rows;
	private boolean notFocusGrid = true;	
	/**
	 * Result set row number of the last row passed to showResult.
	 */
	private int lastGridRowNo;
	/**
	 * Colour script printed near the end of showResultsDown in both inner and full mode.
	 */
	private StringBuilder cellColors;
	
	static
	{
		ALLOWED_COMPONENTS = new ArrayList<Character>();
		ALLOWED_COMPONENTS.add('E');
		ALLOWED_COMPONENTS.add('C');
		ALLOWED_COMPONENTS.add('H');
		ALLOWED_COMPONENTS.add('K');
		ALLOWED_COMPONENTS.add('M');
		ALLOWED_COMPONENTS.add('Z');
		ALLOWED_COMPONENTS.add('I');
		ALLOWED_COMPONENTS.add('B');
	}

	/**
	 * Builds the primary-key values of the result set's current row as script values, in the order
	 * of form.getPrimaryKeys(), separated between entries; the loop is skipped unless eventParams
	 * asks for the key list.
	 */
	public String getPrimaryKeysArray() throws Exception
	{
		List primaryKeys = form.getPrimaryKeys();
		
		StringBuilder sb = new StringBuilder();
		sb.append("");
		if ( eventParams.contains(GridEventParam.PRIMARY_KEY_LIST))
		{
			for ( int i=0; i<primaryKeys.size(); i++ ) 
			{
				WFRMetaData meta = (WFRMetaData) primaryKeys.get(i);
				if ( i != 0 ) sb.append(a.a(""));
				Object value = htmlForm.getResultSet().getObject(meta.getField());
				// Trimming strings keeps trailing padding out of the key values sent to the
				// client.
				if ( value instanceof String ) value = ((String) value).trim();
				sb.append(VariantPool.get(value).toJS());
			}
		}
		sb.append("");
		return sb.toString();
	}
	
	/**
	 * Overrides the inherited z-index script with nothing, so the grid writes none.
	 */
	@Override
	protected void setZIndexJS()
	{

	}
	
	/**
	 * Redraws only the grid body. With parameters any filter passes the test; without them only a
	 * null, zero-length or literal-matching filter, or a grid that has a master, is redrawn.
	 */
	@Override
	public void innerHTML(WFRPrintWriter out, String filter) throws Exception
	{
		if ((hasParams && filter != null && !filter.equals(a.a(""))) || filter == null || filter.length() == 0 || filter.equals(a.a("")) || com.getProperty(ComponentProperty.GRID_PAI).length() > 0)
		{
			// forNavigation is cleared so this redraw does not cascade to dependents, and forInner
			// is set only around designJs so showResultsDown takes its inner branch.
			this.forNavigation = false;
			forInner = true;
			notFocusGrid = true;
			
			// The overridden setPrintWriter also moves the navigation object to the wrapping
			// writer, so both write through it.
			setPrintWriter(new InnerPrintWriter(this.out));
			designJs(false);
			
			checkNavigation();
			forInner = false;
			
			this.out.println(a.a("") + com.getCode() + a.a(""));
		}
	}
	
	/**
	 * Same as getPrimaryKeysArray, but walks every field of the form, so the array has
	 * form.getAllFields().size() entries when QUERY_VALUES_LIST is requested.
	 */
	public String getQueryValuesArray() throws Exception
	{
		List allFields = form.getAllFields();
		
		StringBuilder sb = new StringBuilder();
		sb.append("");
		if ( eventParams.contains(GridEventParam.QUERY_VALUES_LIST))
		{
			boolean first = true;
			for ( Iterator iter = allFields.iterator(); iter.hasNext(); ) 
			{
				WFRMetaData meta = (WFRMetaData) iter.next();
				if ( first ) { first = false; } else { sb.append(a.a("")); }
				Object value = htmlForm.getResultSet().getObject(meta.getField());
				if ( value instanceof String ) value = ((String) value).trim();
				sb.append(VariantPool.get(value).toJS());
			}
		}
		sb.append("");
		return sb.toString();
	}

	public WFRComponent getMasterGridComponent()
	{
		return masterGridComponent;
	}

	/**
	 * Builds a fresh HTMLGrid for every grid component on the form that has a GRID_PAI; the new
	 * instance resolves its own master in its constructor, and only grids whose master is this
	 * component are redrawn and then recursed into, so grandchildren follow their parents.
	 */
	public void refreshDependentsGrid(boolean refreshRemoteGrids) throws Exception
	{
		List components = com.getForm().getAllComponents();
		for (Iterator iter = components.iterator();iter.hasNext();)
		{
			// This local shadows the field of the same name; the comparison further down uses
			// this.com explicitly.
			WFRComponent com = (WFRComponent) iter.next();
			if (com.getType() == 'G' && com.getProperty(ComponentProperty.GRID_PAI).length()>0)
			{
				HTMLGrid gp = new HTMLGrid(htmli, data,sys,com,rs,out);
				gp.setHttpServletRequest(request);
				gp.setHttpServletResponse(response);
				if (refreshRemoteGrids)
				{
					// After an edit the child must follow the row the user is on, so its search
					// uses the master's current row rather than the first row of the master's
					// page.
					gp.setMasterOnCurrent(true);
				}
				
				// Compares component objects by reference, so it matches only when
				// getComponentByName returned the same instance as this grid's component.
				if (gp.getMasterGridComponent()==this.com)
				{
					gp.innerHTML(null,null);
					gp.refreshDependentsGrid(refreshRemoteGrids);
				}	
			}
		}
	}

	/**
	 * Saves the pending edit through the form, then writes the saved row's cell values, primary
	 * keys and query values back to the client. Any exception is reported to the client as an
	 * escaped message and then rethrown.
	 */
	public void postUpdates() throws Exception
	{
		try
		{
			htmlForm = getCreationForm();
			// Read before postUpdates, so the value describes the mode the row was in when it was
			// saved.
			boolean includeMode = htmlForm.isInIncludeMode();
			
			htmlForm.setHttpServletRequest(request);
			htmlForm.setHttpServletResponse(response);
			htmlForm.startModify();
			htmlForm.postUpdates(false,false,-1,null,true,true);
			htmlForm.end();
			
			selectColumns();
			out.println(a.a("") + com.getCode() + a.a("") + getRowArray() + a.a("") + getPrimaryKeysArray()	+ a.a("") + getQueryValuesArray() + a.a(""));
			if (includeMode)
			{
				out.println(a.a("") + com.getCode() + a.a(""));
			}
	
			boolean editableComponent = true;
	
			// When the request flag is set, the element of type 'H' whose code matches the request
			// parameter decides the outcome: a non-DB-aware one prevents the page reload below.
			if (Boolean.valueOf(request.getParameter(a.a(""))))
			{
				String codigo = request.getParameter(a.a(""));
				if (codigo!=null && codigo.length()>0)
				{
					Iterator iter = htmlForm.getElements().iterator();
					while (iter.hasNext())
					{
						HTMLElement el = (HTMLElement)iter.next();
						if (el.getComponent().getType()=='H' && el.getComponent().getCodeStr().equals(codigo))
						{
							editableComponent = el.getComponent().isDBAware();
							break;
						}
					}
				}
			}
			
			// Conditional colours are computed over the whole page in showResultsDown, so after a
			// change to an uncached result set the page is rebuilt; the row is remembered because
			// refreshPage navigates again.
			if (editableComponent && !htmlForm.getResultSet().isCached() && com.getProperty(ComponentProperty.COR_CONDICIONAL).length()>0)
			{
				int row = htmlForm.getResultSet().getRow();
				refreshPage();
				// getRow gives 0 when there is no current row, and then no repositioning is
				// attempted.
				if (row > 0)
				{
					htmlForm.getResultSet().absolute(row);
				}
			}
	
			refreshDependentsGrid(true);
		}
		catch (Exception e)
		{
			out.println(a.a("") +  Functions.stringToJs(e.getMessage()) + a.a(""));
			throw e;
		}
	}

	/**
	 * Moves to rowNumber, deletes that row through the form, rebuilds the page while keeping the
	 * cursor position when one exists, and redraws dependent grids.
	 */
	public void delete(int rowNumber) throws Exception
	{
		htmlForm = getCreationForm();
		absolute(htmlForm, rowNumber);
		htmlForm.startModify();
		htmlForm.delete();
		htmlForm.endDelete();
		
		int row = htmlForm.getResultSet().getRow();
		refreshPage();
		if (row > 0) htmlForm.getResultSet().absolute(row);
		refreshDependentsGrid(true);
		out.println(a.a("") + com.getCode() + a.a(""));
	}

	/**
	 * Looks up the current user's permission on the grid's target form; form must already be set
	 * by getCreationForm or searchResults.
	 */
	private WFRAccessPermission getFormPermission() throws Exception
	{
		return this.sys.getAccess().getFormPermission(htmli.getAcessUser(), form.getCodeStr());
	}

	/**
	 * Puts the row at rowNumber into edit mode and writes its editors: visible grid columns get
	 * full editors with their dependences, every other element gets a hidden element, and the
	 * codes of all elements are listed in the output.
	 */
	public void gridEdit(int rowNumber, boolean startEdit) throws Exception
	{
		htmlForm = getCreationForm();
		if ( rowNumber != -1 )
		{
			// Keeps the row the cursor was on before the edit, once per edit session: an existing
			// value is not overwritten, and navigateResults later returns to it and removes it.
			Object omobj = request.getSession().getAttribute(a.a("") + com.getCode());
			if ( omobj == null )
			{
				request.getSession().setAttribute(a.a("") + com.getCode(), htmlForm.getResultSet().getRow());
			}
		}
		
		// getIncludeRow passes false because include() has already put the form in insert mode.
		if ( startEdit )
		{
			htmlForm.edit();
		}
		
		absolute(htmlForm, rowNumber);
		
		selectColumns();
		StringBuffer sb = new StringBuffer();
		sb.append(a.a("") + com.getCode() + a.a(""));
		
		boolean first = true;
		for (Iterator iter = htmlForm.getElements().iterator(); iter.hasNext();)
		{
			HTMLElement el = (HTMLElement)iter.next();
			if ( gridElements.contains(el) && showElement(el))
			{
				el.designJs(false);
				el.handleComponentDependence();
			}
			else
			{
				el.getHiddenElement().designJs(false);
			}
			
			if (!first)
			{
				sb.append(a.a(""));
			}
			sb.append(a.a("")).append(el.getComponent().getCodeStr());
			first = false;
		}
		sb.append(a.a(""));
		
		out.println(sb.toString());
	}

	/**
	 * Returns the candidate columns that pass showElement, in gridElements order.
	 */
	public List<HTMLElement> getSelectedElements() throws Exception
	{
		selectColumns();
		List selected = new ArrayList(gridElements.size());
		for (Iterator iter = gridElements.iterator(); iter.hasNext();)
		{
			HTMLElement el = (HTMLElement)iter.next();
			if (showElement(el)) selected.add(el);
		}
		
		return selected;
	}

	/**
	 * Writes the grid setup script on a full render, then restores any row saved by gridEdit,
	 * navigates the result set from position 1, and gathers errors from the form and every grid
	 * element. A true forInner argument switches this instance into inner mode for the rest of its
	 * use.
	 */
	@Override
	public void navigateResults(String filter, boolean isSearch, boolean forInner) throws Exception
	{
		if (forInner)
		{
			this.forInner = true;
			setPrintWriter(new InnerPrintWriter(out));
		}
		htmlForm = getCreationForm();
		if (!this.forInner)
		{	
			StringBuilder sb = new StringBuilder();
			htmlForm.addFormLoadInformations();
			sb.append(a.a("")).append(com.getCode()).append(a.a("")).append(getClass().getSimpleName()).append(a.a(""));
			sb.append(sys.getCode()).append(a.a(""));
			sb.append(com.getForm().getCode()).append(a.a(""));
			sb.append(com.getCode()).append(a.a(""));
			sb.append(getX()).append(a.a(""));
			sb.append(getY()).append(a.a(""));
			sb.append(getWidth()).append(a.a(""));
			sb.append(getHeight()).append(a.a(""));
			sb.append(form.getCode());
			sb.append(a.a(""));
			out.println(sb);
			out.println(a.a("") + com.getCode() + a.a("") + pagingSize +  a.a(""));
			out.println(a.a("") + com.getCode() + a.a("") + form.getGuid() +  a.a(""));
			out.println(a.a("") + com.getCode() + a.a("") + form.getWidth() +  a.a(""));
			out.println(a.a("") + com.getCode() + a.a("") + form.getHeight() +  a.a(""));
			out.println(a.a("") + com.getCode() + a.a("") + (this.com.getProperty(ComponentProperty.EDITAVEL).compareToIgnoreCase("") == 0) +  a.a(""));
			out.println(a.a("") + com.getCode() + a.a("") + (this.com.getProperty(ComponentProperty.CHAMA_SUB_FORM).compareToIgnoreCase("") == 0) +  a.a(""));
			
			if (isReadOnly()) {out.println(a.a("") + com.getCode() + a.a(""));}
			if (!isEnabled()) {out.println(a.a("") + com.getCode() + a.a(""));}
			if (this.com.getProperty(ComponentProperty.PERMITE_ORDENACAO).equalsIgnoreCase(""))
			{
				out.println(a.a("") + com.getCode() + a.a("") );
			}

			if (com.getProperty(ComponentProperty.ALTURA_LINHA).length()>0)
			{
				// Only numeric row heights are written, so a malformed property never reaches the
				// script.
				if (Functions.isNumeric(com.getProperty(ComponentProperty.ALTURA_LINHA)))
				{
					out.println(a.a("") + com.getCode() + a.a("") + com.getProperty(ComponentProperty.ALTURA_LINHA) +a.a(""));
				}
			}

			if (com.getProperty(ComponentProperty.LARGURA_CABECALHO).length()>0)
			{
				if (Functions.isNumeric(com.getProperty(ComponentProperty.LARGURA_CABECALHO)))
				{
					out.println(a.a("") + com.getCode() + a.a("") + com.getProperty(ComponentProperty.LARGURA_CABECALHO) +a.a(""));
				}
			}
			
			if (com.getProperty(ComponentProperty.TAMANHO_AUTOMATICO).equalsIgnoreCase(a.a("")))
			{
				out.println(a.a("") + com.getCode() + a.a("") );
			}
			
			if (masterGridComponent != null)
			{
				out.println(a.a("") + com.getCode() + a.a("") +	masterGridComponent.getName() + a.a(""));
				out.println(a.a("") + com.getCode() + a.a("") +	masterGridFilter + a.a(""));
			}

			out.print(a.a("") + com.getCode() + a.a(""));
			// Each action flag is 1 when both the user's form permission and the form's button
			// flag allow it, or whenever the access type is PERMISSION; otherwise -1. Example:
			// include permission granted but IMGInclude false, under normal access, gives -1.
			out.print((this.getFormPermission().getInclude() && this.form.getIMGInclude())||htmli.getAccess()==AccessType.PERMISSION ? 1 : -1);
			out.print(a.a(""));
			out.print((!this.getFormPermission().getReadOnly() && this.form.getIMGAlter())||htmli.getAccess()==AccessType.PERMISSION ? 1 : -1);
			out.print(a.a(""));
			out.print((this.getFormPermission().getDelete() && this.form.getIMGDelete())||htmli.getAccess()==AccessType.PERMISSION ? 1 : -1);
			out.print(a.a(""));
			out.print(this.form.getIMGUpdate()?1:-1);
			out.println(a.a(""));
	
			out.print(a.a("") + com.getCode() + a.a(""));
			out.print(this.form.getIMGSave()?1:-1);
			out.print(a.a(""));
			out.print(this.form.getIMGCancel()?1:-1);
			out.println(a.a(""));
			
			out.print(a.a("") + com.getCode() + a.a(""));
			out.print(this.form.getIMGSave()?1:-1);
			out.print(a.a(""));
			out.print(this.form.getIMGCancel()?1:-1);
			out.println(a.a(""));
			
			designGridEvents();
		}

		// Value stored by gridEdit from getRow, an Integer; it is consumed once and removed so
		// later navigations start normally.
		Object omobj = request.getSession().getAttribute(a.a("") + com.getCode());
		if ( omobj != null ) 
		{
			htmlForm.absolute((Integer) omobj);
			request.getSession().removeAttribute(a.a("") + com.getCode());
		}
		
		nav.navigateResults(this.com.getProperty(ComponentProperty.CODIGO_FORM), filter, 1,  request);
		
		errors.addAll(form.getErrors());
		
		for (Iterator iter = gridElements.iterator(); iter.hasNext(); ) 
		{
			HTMLElement element = (HTMLElement) iter.next();
			errors.addAll(element.getErrors());
		}
		
		// searchResults and refreshPage clear forNavigation, so only plain navigation cascades
		// here.
		if (forNavigation) refreshDependentsGrid(false);
	}

	/**
	 * Editable grids accept the allowed types except 'Z'.
	 */
	private boolean editableGridElem(HTMLElement el)
	{
		return ALLOWED_COMPONENTS.contains(el.getComponent().getType()) && el.getComponent().getType() != 'Z';
	}

	public void gridEdit(int rowNumber) throws Exception
	{
		gridEdit(rowNumber, true);
	}

	/**
	 * An element is shown when it is marked for grid display and visible, and passes the editable
	 * or non-editable column rule matching the grid's mode.
	 */
	private boolean showElement(HTMLElement el)
	{
		boolean show = el.getGridShow() && el.isVisible();
		if (editable)
		{
			return show &&  editableGridElem(el);
		}
		else
		{   
			return show && nonEditableGridElem(el);
		}
		
	}

	@Override
	public ResultSet getNavigationResultSet() throws Exception
	{
		return getCreationForm().getResultSet();
	}

	/**
	 * Keeps the navigation object writing to the same writer as the grid, for example the
	 * InnerPrintWriter used in inner mode.
	 */
	@Override
	public void setPrintWriter(PrintWriter out)
	{
		super.setPrintWriter(out);
		nav.setPrintWriter(out);
	}

	/**
	 * Accepts a value only for a grid with parameters, on a parent row that has data, and for a
	 * name listed in PARAMETROS; returns whether the stored string changed, with a null old value
	 * compared as an empty string.
	 */
	@Override
	public boolean setValue(String name, String value) throws Exception
	{
		if (hasParams && rs != null && data.hasData(rs))
		{
			if (new Criteria(com.getProperty(ComponentProperty.PARAMETROS)).hasValue(name))
			{
				String old = rs.getString(name);
				if (old == null) old="";
				super.setValue(name, value);
				return !old.equals(rs.getString(name));
			}
		}
	
		return false;
	}

	/**
	 * Ignores the column, value and type lists and searches with no extra criteria.
	 */
	@Override
	public boolean searchResults(List<String> columns, List<String> values, List<String> types, boolean isSearch, boolean forInner) throws Exception
	{
		return searchResults(null, isSearch, forInner);
	}

	/**
	 * Chooses the candidate columns once per instance. Non-editable grids keep allowed elements
	 * whose joined field name is listed in COLUNAS (all of them when COLUNAS is empty) and give
	 * each one that name's COLUNAS index as tab index; editable grids keep allowed non-'Z'
	 * elements. The choice is stored in the session and, outside development mode, passed through
	 * the user's saved grid fields.
	 */
	private void selectColumns() throws Exception
	{
		if (selected) return;
		htmlForm.createElements();
		List allElements = htmlForm.getElements();
		List selectedElements = new ArrayList(allElements.size());
		if (!editable)
		{
			showColumns = Functions.stringToList(com.getProperty(ComponentProperty.COLUNAS), "\n");
			for (int i = 0; i < allElements.size(); i++)
			{
				HTMLElement el = (HTMLElement) allElements.get(i);
				if (nonEditableGridElem(el))
				{
					String column = "";
					// Several fields of one component are joined into one name, so a component
					// bound to fields A and B matches a COLUNAS line holding both names joined by
					// the same separator.
					for(String field:el.getComponent().getFields())
					{
						if (column.length() > 0)
						{
							column = column.concat(a.a("")).concat(field);
						}
						else
						{
							column = field;
						}
					}
					selectedElements.add(el);
					// indexOf gives -1 for names not in COLUNAS, which is always the case when
					// COLUNAS is empty.
					el.setTabIndex(showColumns.indexOf(column));
				}
			}
			
		}
		else
		{
			// Sorting the full list in place also fixes the order of formElements, which is this
			// same list in development mode.
			Collections.sort(allElements);
			showColumns = Collections.emptyList();
			for (int i = 0; i < allElements.size(); i++)
			{
				HTMLElement el = (HTMLElement) allElements.get(i);
				if (editableGridElem(el))
				{
					selectedElements.add(el);
				}
			}
		}

		Collections.sort(selectedElements);

		request.getSession().setAttribute(form.getGuid() + a.a("") + com.getName(), selectedElements);
		request.getSession().setAttribute(form.getGuid() + a.a(""), "");

		// In development mode the selection is used as is; otherwise the user's stored layout
		// under the form GUID and grid field key decides order and membership.
		if (this.htmli.isDevelopmentMode())
		{
			gridElements = selectedElements;
			formElements = allElements;
		}
		else
		{
			gridElements = this.htmli.getUserInfo().getGridFields(form.getGuid() + a.a("") + getGridField(), selectedElements);
			formElements = this.htmli.getUserInfo().getGridFields(form.getGuid() + a.a("") + getGridField(), allElements);
		}

		this.selected = true;
	}

	/**
	 * Builds the visible cells of the result set's current row, where pos is the visible column
	 * index; password cells are masked, and blank values are replaced by a fixed placeholder.
	 */
	public String getRowArray() throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("");
		boolean first = false;
		int pos = -1;
		
		for (Iterator iter = gridElements.iterator(); iter.hasNext(); )
		{
			HTMLElement element = (HTMLElement) iter.next();

			if (showElement(element))
			{
				pos++;
				if (first) sb.append(a.a(""));
				first = true;
				String value;
				
				if (element.getComponent().isPassword())
				{
					value = a.a("");
				}
				else
				{
					// getRow is 1-based, so row - 1 is passed as the zero-based row index.
					int row = this.htmlForm.getResultSet().getRow();

					value = element.getGridShowValue(this,row-1,pos);
					if (scriptDisabled) value = Functions.stringToHTMLString(value);
				}
				
				if (value == null || value.trim().length() == 0 || value.trim().equals(a.a("")))
				{
					value = a.a("");
				}
				
				sb.append(value);
			}
		}
		sb.append("");

		return sb.toString();
	}

	/**
	 * Creates the form and HTMLForm lazily from CODIGO_FORM; refresh sets htmlForm to null so the
	 * next call rebuilds them, and searchResults replaces htmlForm with a criteria-based instance.
	 */
	public HTMLForm getCreationForm() throws Exception
	{
		if (this.htmlForm == null)
		{
			this.form = sys.getForm(this.com.getProperty(ComponentProperty.CODIGO_FORM), data.connection());
			this.htmlForm = new HTMLForm(htmli, sys,this.com.getProperty(ComponentProperty.CODIGO_FORM), data, out, false, true,request);
			this.htmlForm.setAllowedComponets(ALLOWED_COMPONENTS);
			this.htmlForm.setHttpServletRequest(request);
			this.htmlForm.setHttpServletResponse(response);
		}
		return this.htmlForm;
	}

	private void checkNavigation()
	{
		// Writes the negation of each of the navigation object's first, previous, next and last
		// results for this grid.
		out.println(a.a("") + com.getCode() + a.a("") + (!nav.first()) + a.a("") + (!nav.previous()) + a.a("") + (!nav.next()) + a.a("") + (!nav.last()) + a.a(""));
	}

	public boolean isMasterOnCurrent()
	{
		return masterOnCurrent;
	}

	private void absolute(HTMLForm htmlForm, int rowNumber) throws Exception
	{
		htmlForm.absolute(rowNumber);
	}

	/**
	 * Starts a page: resets the per-page key, value and colour structures, then writes the column
	 * captions (translated and escaped), widths and component codes for each visible column,
	 * followed by the current row number.
	 */
	@Override
	public void showResultsTop() throws Exception
	{
		selectColumns();
		
		boolean first = false;
	
		gridValues = new LinkedHashMap<String, List<Variant>>();
		showFormColumns = new ArrayList<String>();
		scriptPrimayKeys = new StringBuilder();
		scriptPrimayKeys.append(a.a("")).append(this.com.getCode()).append(a.a(""));
		scriptQueryValues = new StringBuilder();
		scriptQueryValues.append(a.a("")).append(this.com.getCode()).append(a.a(""));
		StringBuilder sb = new StringBuilder();
		sb.append(a.a("")).append(this.com.getCode()).append(a.a(""));
		StringBuilder swidth = new StringBuilder();
		swidth.append(a.a("")).append(this.com.getCode()).append(a.a(""));
		StringBuilder fields = new StringBuilder();
		fields.append(a.a("")).append(this.com.getCode()).append(a.a(""));
		row = "";

		for (Iterator iter = formElements.iterator();iter.hasNext();)
		{
			HTMLElement el = (HTMLElement)iter.next();

			String field = "";
			for(String comField:el.getComponent().getFields())
			{
				if (field.length() > 0)
				{
					field = field.concat(a.a("")).concat(comField);
				}
				else
				{
					field = comField;
				}
			}
			// Elements with no bound field fall back to their description as the key; elements
			// with neither get no gridValues list.
			if (field == null || field.trim().length() == 0)
			{
				field =	el.getComponent().getProperty(ComponentProperty.DESCRICAO);
			}
			// put replaces the list, so elements sharing a key share one fresh list per page.
			if (field != null && field.trim().length() > 0) gridValues.put(field, new LinkedList<Variant>());
			
			if ( gridElements.contains(el) )
			{
				if (showElement(el))
				{
					// Width grows to the element's grid width plus 52 (22 + 15 + 15); height grows
					// by the element's height plus 15 (7*2 + 1), so an element 20 high adds 35.
					if (el.getWidth() > tw)
					{
						tw = el.getGridWidth() + 22 + 15 + 15;
					}
					th = th + el.getHeight() + 7*2 + 1;
				}
				
				if (showElement(el))
				{
					field = "";
					for(String comField:el.getComponent().getFields())
					{
						if (field.length() > 0)
						{
							field = field.concat(a.a("")).concat(comField);
						}
						else
						{
							field = comField;
						}
					}
					if (field == null || field.trim().length() == 0)
					{
						field =	el.getComponent().getProperty(ComponentProperty.DESCRICAO);
					}
	

					showFormColumns.add(field);
					// Counts visible columns across calls; showResultsTop does not reset it.
					columns++;
					if (first)
					{
						sb.append(a.a(""));
						swidth.append(a.a(""));
						fields.append(a.a(""));
						row = row + a.a("");
					}
					
					first = true;
		
					String text = Functions.translate(el.getComponent().getProperty(ComponentProperty.DESCRICAO),this.com.getForm(),this.form.getSystem().getApplicationResources());
					text = Functions.stringToJs(text,true);	
		
					sb.append(a.a("")).append(text).append(a.a(""));
					swidth.append(el.getGridWidth());
					fields.append(el.getComponent().getCodeStr());
					row = row + el.getComponent().getCode() + a.a("");
				}
			}
	
		}
		
		sb.append(a.a(""));
		swidth.append(a.a(""));
		fields.append(a.a(""));
		row = row + "";
		
		out.println(sb);
		out.println(swidth);
		out.println(fields);

		out.println(a.a("") + com.getCode() + a.a("") + this.htmlForm.getResultSet().getRow() +  a.a(""));
	
		out.println(a.a("") + com.getCode() + a.a(""));
	}

	/**
	 * Reads the grid settings from the component: paging size, editability, master grid and
	 * filter, event parameters and script flags. The navigation object is created here with this
	 * grid as its target, so it must exist before setPrintWriter is called.
	 */
	public HTMLGrid(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception
	{
		super(htmli, data, sys, com, rs, out);
		hasParams = com.getProperty(ComponentProperty.PARAMETROS).length()>0;
		masterGridFilter = "";
		ccolor = new ConditionalColor();
		row = "";
		cellColors = new StringBuilder();
		onFocus2 = new ArrayList<String>();
		onBlur2 = new ArrayList<String>();
		scriptPrimayKeys = new StringBuilder();
		scriptQueryValues = new StringBuilder();
	
		if ( com.getProperty(ComponentProperty.PAGINACAO).length() > 0 && !com.getProperty(ComponentProperty.PAGINACAO).equals("") ) 
		{
			// Integer.parseInt throws NumberFormatException when PAGINACAO is not a whole number.
			pagingSize = Integer.parseInt(com.getProperty(ComponentProperty.PAGINACAO));
		}
		else
		{
			pagingSize = WFRConfig.config().getInt(a.a(""), a.a(""));
		}
		nav = new HTMLNavigation(htmli, this, pagingSize, data, sys, com, rs, a.a(""), out);
		nav.setNavigationType(3);

		editable = com.getProperty(ComponentProperty.EDITAVEL).compareToIgnoreCase("") == 0;
		
		if (com.getProperty(ComponentProperty.GRID_PAI).length()>0 && !forFilter)
		{
			// the first entry names the master grid, the rest build the master filter
			String fieldName = "";
			masterGridFilter = "";
			String[] filters = com.getProperty(ComponentProperty.GRID_PAI).split(a.a(""));
			
			// split yields an empty array when the property holds only separators; the whole
			// property is then treated as one entry.
			if (filters.length == 0)
			{
				filters = new String[]{com.getProperty(ComponentProperty.GRID_PAI)};
			}
			
			for (int i=0; i<filters.length;i++)
			{
				String[] filter = filters[i].split("");
				if (filter.length>0)
				{
					// fieldName comes from the first entry whose first part is non-blank after
					// trimming; later entries only add filter parts.
					if (fieldName.length() == 0) fieldName = filter[0].trim();					
					if (filter.length>1)
					{
						if (masterGridFilter.length()>0)
						{
							masterGridFilter +=a.a("");
						}
						masterGridFilter += filter[1].trim();
					}
				}
			}
					
			masterGridComponent = com.getForm().getComponentByName(fieldName);
		}
		
		// Either advanced property turns on HTML escaping of cell text.
		scriptDisabled =Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""))) || Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
		eventParams = GridEventParam.asList(com.getProperty(ComponentProperty.PARAMETROS_DOS_EVENTOS));
		execOnChangeOnNavigate =  Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")))|| Functions.stringToBoolean(com.getProperty(ComponentProperty.GRADE_EXECUTAR_AO_MODIFICAR_AO_PAGINAR));
	}

	/**
	 * Filters by the given criteria in inner mode; forFilter makes searchResults skip the master
	 * lookup, and dependents are redrawn because searchResults always returns true.
	 */
	public boolean filter(Criteria criteria) throws Exception
	{
		forInner = true;
		forFilter = true;
		boolean display = searchResults(criteria, false, true);
		if (display) refreshDependentsGrid(false);
		
		return display;
	}

	/**
	 * Closes the cached result set of the target form and drops htmlForm so the redraw reads fresh
	 * data, then redraws the dependents.
	 */
	@Override
	public void refresh() throws Exception
	{
		data.closeFormResultSet(this.com.getProperty(ComponentProperty.CODIGO_FORM), null);
		htmlForm = null;
		innerHTML(null, null);
		refreshDependentsGrid(false);
	}

	public HTMLNavigation getNavigation()
	{
		return nav;
	}

	/**
	 * Finishes a page: closes the key and query-value arrays with their counts, writes data and
	 * cache flags, applies conditional colours over the values collected by showResult, marks
	 * numeric columns, and in inner mode writes the focus flag and navigation state. th and tw are
	 * reset at the end for the next page.
	 */
	@Override
	public void showResultsDown() throws Exception
	{
		out.println();
		out.println(a.a(""));
		
		scriptPrimayKeys.append(a.a(""));
		out.println(scriptPrimayKeys);
		out.println(a.a("") + com.getCode() + a.a("") + form.getPrimaryKeys().size() + a.a(""));

		scriptQueryValues.append(a.a(""));
		out.println(scriptQueryValues);
		out.println(a.a("") + com.getCode() + a.a("") + form.getAllFields().size() + a.a(""));
	
		// resizable keeps its previous value when the form has no scroll-bar property.
		if (htmlForm.getWFRForm().getProperty(ComponentProperty.BARRA_DE_ROLAGEM).length()>0)
		{
			resizable = htmlForm.getWFRForm().getProperty(ComponentProperty.BARRA_DE_ROLAGEM).equalsIgnoreCase("");
		}

		// With a master, the data flag comes from the master's result set, since this grid's rows
		// depend on the master row.
		if (masterGridComponent != null)
		{
			ResultSet crs = data.getFormResultSet(masterGridComponent.getProperty(ComponentProperty.CODIGO_FORM), request);
			out.println(a.a("") + com.getCode() + a.a("") +	((data.hasData(crs) && !((CachedResultSet) crs).doCache()))+a.a(""));
		}
		else
		{
			out.println(a.a("") + com.getCode() + a.a("") + (((data.hasData(rs) && !((CachedResultSet) rs).doCache())) || !this.com.hasDBAwareParamsDependence()) + a.a(""));
		}
		out.println(a.a("") + com.getCode() + a.a("") +	hasData+a.a(""));
		out.println(a.a("") + com.getCode() + a.a("") +	lastGridRowNo+a.a(""));
		out.println(a.a("") + com.getCode() + a.a("") +	com.getCode()+a.a(""));
		out.println(a.a("") + com.getCode() + a.a("") +	com.getCode()+a.a("") + com.getCode()+a.a("") + com.getCode()+a.a(""));

		out.println(a.a("") + com.getCode() + a.a("") + htmlForm.getResultSet().doCache() + a.a(""));
		out.println(a.a("") + com.getCode() + a.a("") + resizable + a.a(""));
		out.println(a.a("") + com.getCode() + a.a("") + execOnChangeOnNavigate + a.a(""));
	
		String doubleClick;
		if (com.getProperty(ComponentProperty.EXECUTAR_APENAS_DUPLO_CLICAR).trim().length()>0)
		{
			doubleClick = com.getProperty(ComponentProperty.EXECUTAR_APENAS_DUPLO_CLICAR);
		}
		else
		{
			doubleClick = sys.getAdvancedProperty(a.a(""),"");
		}
		
		boolean onDoubleClick = Functions.stringToBoolean(doubleClick);
		out.println(a.a("") + com.getCode() + a.a("") + onDoubleClick + a.a(""));

		if (filteredByMaster && !masterOnCurrent)
		{
			out.println(a.a("") + com.getCode() + a.a(""));
		}

		
		out.println(a.a("") + com.getCode() + a.a(""));
		// Keys that start with the rule prefix name a rule; the name is the first part without its
		// first 13 characters and its final character. Other keys are expressions, and in both
		// cases the part after the separator is a colour name.
		Iterator iterator = ccolor.map.keySet().iterator();

		while (iterator.hasNext())
		{
			String rule = (String)iterator.next();
			if (rule.startsWith(a.a("")))
			{
				String[] expr = rule.split(a.a(""));
				String ruleName = expr[0].substring(13 , expr[0].length() - 1);
				String color = WFRAppearance.getColor(expr[1]);
	
				Collection columns = ccolor.map.get(rule);
				paintLineUsingRules(ruleName, color, columns);
			}
			else
			{
				String[] expr = rule.split(a.a(""));
				String exprCode = expr[0];
				String color = WFRAppearance.getColor(expr[1]);
	
				Collection columns = ccolor.map.get(rule);
				paintLineUsingExpression(exprCode, color, columns);
			}
		}
		// i counts visible columns only; with visible columns name, amount and date where amount
		// is numeric, index 1 is written.
		int i = -1;
		for (Iterator iter = formElements.iterator(); iter.hasNext();)
		{
			HTMLElement el = (HTMLElement)iter.next();
			if ( gridElements.contains(el) && showElement(el))
			{
				i++;
				if ( el.isNumeric() || el.getContentType() == 1 )
				{
					out.println(a.a("") + com.getCode() + a.a("") + i +  a.a(""));
				}
			}
		}
		if (forInner)
		{
			out.println(this.cellColors.toString());
			out.println(a.a("") + com.getCode() + a.a("") + notFocusGrid + a.a(""));
			checkNavigation();
		}
		else
		{
			out.println(this.cellColors.toString());
		}
		th = 75;
		// 380 - 10 - 4 gives a base width of 366.
		tw = 380 - 10 - 4;
	}

	/**
	 * Discards the pending edit or insert on the form without writing anything.
	 */
	public void cancelUpdates() throws Exception
	{
		htmlForm = getCreationForm();
		htmlForm.startModify();
		htmlForm.cancelUpdates();
	}

	/**
	 * Always false, so a single-field set never changes the grid.
	 */
	@Override
	public boolean setValue(String field) throws Exception
	{
		return false;
	}

	/**
	 * Writes one row and records its values. The key and value arrays receive a separator unless
	 * the builder still ends with '[', which holds right after the opening bracket, so the first
	 * row is not preceded by one.
	 */
	@Override
	public void showResult(ResultSet rs) throws Exception
	{	
		lastGridRowNo = rs.getRow();
		rows++;
		if ( this.scriptPrimayKeys.charAt(this.scriptPrimayKeys.length() - 1) != '[' )
		{
			this.scriptPrimayKeys.append(a.a(""));
		}

		this.scriptPrimayKeys.append(getPrimaryKeysArray());
		
		if ( this.scriptQueryValues.charAt(this.scriptQueryValues.length() - 1) != '[' )
		{
			this.scriptQueryValues.append(a.a(""));
		}

		this.scriptQueryValues.append(getQueryValuesArray());

		if ( ci > 0 )
		{
			this.out.println(a.a(""));
		} 
		
		this.out.print("");

		boolean first = false;
		int idx = -1;
		
		for (Iterator iter = formElements.iterator(); iter.hasNext();)
		{
			HTMLElement element = (HTMLElement) iter.next();
			String columnName = "";
			for(String field:element.getComponent().getFields())
			{
				if (columnName.length() > 0)
				{
					columnName = columnName.concat(a.a("")).concat(field);
				}
				else
				{
					columnName = field;
				}
			}
			if (columnName == null || columnName.trim().length() == 0)
			{
				columnName =  element.getComponent().getProperty(ComponentProperty.DESCRICAO);
			}
			
			if (columnName != null && columnName.trim().length() > 0)
			{
				Object value = element.getObjectValue();
				
				// The size check adds at most one value per field per row even when several
				// elements map to the same key.
				if (gridValues.get(columnName).size() < rows)
				{
					// Strings are trimmed so padded values compare equal in colour expressions and
					// rules.
					if (value != null && value.getClass() == String.class)
					{
						gridValues.get(columnName).add(VariantPool.get(value.toString().trim()));
					}
					else
					{
						gridValues.get(columnName).add(VariantPool.get(value));
					}
				}
			}
			
			if (gridElements.contains(element) && showElement(element))
			{
				idx++;
				if (first)
				{
					this.out.print(a.a(""));
				} 
				first = true;
				String value;
				
				if (element.getComponent().isPassword())
				{
					value = a.a("");
				}
				else
				{
					// rows - 1 is the zero-based row within the page and idx the visible column
					// index.
					value = element.getGridShowValue(this, rows-1, idx);
					if (this.scriptDisabled) value = Functions.stringToHTMLString(value);
				}
				
				if (value == null || value.trim().length() == 0 || value.trim().equals(a.a("")))
				{
					value = a.a("");
				}
	
				this.out.print(value);
				this.hasData = true;
			}
		}
		
		ci++;
		this.out.print("");
	}

	/**
	 * Registers the script for one grid event through the form's rule mechanism, under a name
	 * built from the component code and the event.
	 */
	private void designGridEvent(String event, String script) throws Exception
	{
		htmlForm.designExecuteRule(script, a.a("") + com.getCode() + a.a("") + event + a.a(""), a.a(""));
	}

	/**
	 * Accepts allowed types whose joined field name is in COLUNAS, or any allowed type when
	 * COLUNAS is empty. showColumns is set by selectColumns, which must run before this.
	 */
	private boolean nonEditableGridElem(HTMLElement el)
	{
		String columnName = "";
		for(String field:el.getComponent().getFields())
		{
			if (columnName.length() > 0)
			{
				columnName = columnName.concat(a.a("")).concat(field);
			}
			else
			{
				columnName = field;
			}
		}
		
		return ALLOWED_COMPONENTS.contains(el.getComponent().getType()) && (showColumns.size() == 0 || showColumns.contains(columnName));
	}

	/**
	 * Puts the form into insert mode and writes editors for the new row without calling edit().
	 */
	public void getIncludeRow() throws Exception
	{
		htmlForm = getCreationForm();
		htmlForm.include();
		gridEdit(-1, false);
	}
	
	public boolean isEditable()
	{
		return editable;
	}

	/**
	 * Cancels any pending insert or edit, then renavigates the current page in inner mode;
	 * forNavigation is cleared, so callers redraw the dependents themselves.
	 */
	public void refreshPage() throws Exception
	{
		htmlForm = this.getCreationForm();
		forInner = true;
		forNavigation = false;
		if ( htmlForm.isInIncludeMode() || htmlForm.isInEditMode() )
		{
			htmlForm.cancelUpdates();
		}
		navigateResults(a.a(""), false, true);
		checkNavigation();
		forInner = false;
	}

	/**
	 * Buttons and images are excluded from the allowed types for commands.
	 */
	public static boolean isCommandAllowed(HTMLElement el) {
		return isAllowed(el)&&!(el instanceof HTMLButton)&&!(el instanceof HTMLImage);
	}
	
	/**
	 * Rebuilds the grid's form with criteria from PARAMETROS on the parent row, any caller
	 * criteria, and the master row's filter values, then navigates it. No master row, or an
	 * ENTRAR_COMO_PESQUISA form outside inner mode, gives an empty result. A component without a
	 * form reference raises WFRException. Always returns true.
	 */
	public boolean searchResults(Criteria criteria, boolean isSearch, boolean forInner) throws Exception
	{
		Criteria crit;
		forNavigation = false;
		if (!this.com.hasFormReference())
		{
			throw new WFRException(ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_FORM);
		}
		// Clears any row saved by gridEdit so a new search starts fresh.
		request.getSession().removeAttribute(a.a("") + com.getCode());
		form = this.sys.getForm(this.com.getProperty(ComponentProperty.CODIGO_FORM), data.connection());
		ResultSet entext = null;
		crit = new Criteria(this.com.getProperty(ComponentProperty.PARAMETROS), rs, data, request);
		
		crit.updateFieldsType(form);
		
		if (criteria != null)
		{
			for (Iterator iter = criteria.getKeys(); iter.hasNext();)
			{
				String key = (String)iter.next();
				crit.addItem(key, criteria.getItem(key).value, criteria.getItem(key).type);
			}
		}

		if (masterGridComponent != null && !forFilter )
		{
			ResultSet crs = data.getFormResultSet(masterGridComponent.getProperty(ComponentProperty.CODIGO_FORM), request);
			if ( crs != null )
			{
				// This temporary grid is built only to reach its navigation object, so the
				// master's page position is found the same way the master itself pages.
				HTMLGrid master = new HTMLGrid(htmli, data,sys,masterGridComponent,rs,out);
				boolean noData = false;
				if ( !this.masterOnCurrent )
				{
					master.getNavigation().gotoFirstFromPage(crs);
					noData = !crs.next();
				}
				else
				{
					noData = !data.hasData(crs);					
				}
		
				if ( noData )
				{
					crit.setEmptyData(true);
				}
				else
				{
					// Reading the master row to build the filter criteria can move its cursor, so
					// the original row is restored afterwards.
					int row = crs.getRow();
					Criteria cr = new Criteria(masterGridFilter, crs);
					for (Iterator iter = cr.getKeys(); iter.hasNext(); ) 
					{
						String field = (String) iter.next();
						crit.addItem(field, cr.getItem(field).value);
					}
					crs.absolute(row);
				}
		
				filteredByMaster = true;
			}
		}

		if ( this.form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("") && !this.forInner )
		{
			crit.setEmptyData(true);
		}

		this.htmlForm = new HTMLForm(htmli, this.sys,this.com.getProperty(ComponentProperty.CODIGO_FORM), data, out, crit, false, true, !data.isInInsert(rs),request);
		this.htmlForm.setAllowedComponets(ALLOWED_COMPONENTS);
		this.htmlForm.setHttpServletRequest(request);
		this.htmlForm.setHttpServletResponse(response);
		entext = data.getFormResultSet(form.getCodeStr(), request);
		// While the parent row is being inserted, a grid with parameters holds its changes in the
		// cache until post applies them.
		if (data.isInInsert(rs) && hasParams)
		{
			((CachedResultSet) entext).setDoCache(true);
		}
		
		// Rewinds the result set so navigation starts before the first row.
		entext.beforeFirst();

		navigateResults(a.a(""), isSearch, forInner);
		return true;
	}

	public boolean isForFilter()
	{
		return forFilter;
	}
	
	@Override
	public void error() throws Exception
	{
		htmlForm = getCreationForm();
		htmlForm.error();
	}

	public void setForFilter(boolean forFilter)
	{
		this.forFilter = forFilter;
	}

	/**
	 * Moves to rowNumber and writes that row's cells, primary keys and query values as three
	 * separate lines.
	 */
	public void getRow(int rowNumber) throws Exception
	{
		htmlForm = getCreationForm();
		absolute(htmlForm, rowNumber);
		selectColumns();
		out.println(a.a("") + com.getCode() + a.a("") + getRowArray() + a.a(""));
		out.println(a.a("") + com.getCode() + a.a("") + getPrimaryKeysArray() + a.a(""));
		out.println(a.a("") + com.getCode() + a.a("") + getQueryValuesArray() + a.a(""));
	}

	/**
	 * Colours rows with a rule over the values collected by showResult; each row's index and
	 * values are passed to the rule. gridPos lists the indexes of the visible columns named in
	 * columns, so columns {PRICE} with visible NAME, PRICE, QTY gives index 1. When columns is
	 * non-empty but none of them is visible, nothing is painted. gridValues must hold at least one
	 * key.
	 */
	private void paintLineUsingRules(String ruleCode, String color, Collection columns) throws Exception
	{
		String ruleName = RulesFunctions.reduceVariable(ruleCode);
		String[] fields = gridValues.keySet().toArray(new String[0]);
		Integer size = ((List)gridValues.get(fields[0])).size();
		
		String gridPos = "";
		for (int i = 0; i < showFormColumns.size(); i++)
		{
			if (columns.contains(showFormColumns.get(i)))
			{
				gridPos = gridPos + a.a("") + i;
			}
		}

		if ((columns.size() != 0) && (gridPos.length() <= 0))
		{
			return;
		}

		// Rules run in the browser when the system is reloadable and the rule is a JS rule, or
		// when it is not reloadable and has no server class; otherwise the rule runs here once per
		// row.
		if ((sys.isReloadable() && sys.getJSManager().isJSRule(ruleCode)) || (!sys.isReloadable() && sys.getRuleManager().getRuleClass(ruleCode)==null))
		{
			for (int i = 0; i < size; i++)
			{
				out.println(a.a("") + com.getCode() + a.a("") + i + a.a(""));
				for (String fieldName : fields)
				{
					out.println(a.a("") + com.getCode() + a.a("") + i + a.a("") + fieldName + a.a("") + gridValues.get(fieldName).get(i).toJS() + a.a(""));
				}
				String variable = a.a("") + sys.getCode() + a.a("") + i;
			
				out.println(a.a("") + variable + a.a("") + ruleName + a.a("") + sys.getCode() + a.a("") + form.getCodeStr() + a.a("") + com.getCode() + a.a("") + i + a.a("") + i + a.a(""));
				out.println(a.a("") + variable + a.a(""));
				out.println(a.a("") + com.getCode() + a.a("") + i +  a.a("") + variable + gridPos + a.a(""));
				out.println(a.a("") + variable + a.a(""));
				
				out.println(a.a("") + com.getCode() + a.a("") + i + a.a("") + color + a.a("") + gridPos + a.a(""));
				out.println(a.a(""));
			}
		}
		else
		{
			WFRFormData formData = new WFRFormData( (WFRResultSet) data.getFormResultSet(form.getCodeStr(), request), request, this.form, data, out);
		    WFRRuleClient client = new WFRRuleClient(sys, data, new WFRPrintWriter(out), request);
			WFRRuleManager ruleManager = sys.getRuleManager();
			
			WFRRule rule = ruleManager.getRuleClass(ruleCode, client, data.connection(),formData,htmli.isDevelopmentMode());
			for (int i = 0; i < size; i++)
			{
				Map values = new HashMap();
				for (String fieldName : fields)
				{
					values.put(fieldName, ((List)this.gridValues.get(fieldName)).get(i));
				}
				Variant row = VariantPool.get(i);
				Variant[] paras = new Variant[2];
				paras[0] = VariantPool.get(values);
				paras[1] = row;
				// Each rule call runs in its own transaction, committed before the next row.
				this.data.connection().startTransactionIfNecessary();
				Variant o = rule.execute(paras);
				data.connection().commitTransaction();

				// A true boolean result paints the row with the configured colour, and a string
				// result is itself used as the colour.
				if (o.getType() == WFRRuleType.BOOLEAN )
				{
					if (o.getBoolean())
					{
						out.println(a.a("") + com.getCode() + a.a("") + i + a.a("") + color + a.a("") +  gridPos + a.a(""));
					}
				}
				else if (o.getType() == WFRRuleType.STRING)
				{
					out.println(a.a("") + com.getCode() + a.a("") + i + a.a("") + o.toJS() + gridPos + a.a(""));
				}
			}
		}		
	}

	public static boolean isAllowed(HTMLElement el)
	{
		return ALLOWED_COMPONENTS.contains(el.getComponent().getType());
	}

	/**
	 * Ends the form; when its result set is cached, pending cached changes are discarded first and
	 * the cached set is closed afterwards so the next read reloads it.
	 */
	@Override
	public void end() throws Exception
	{
		htmlForm = getCreationForm();
		CachedResultSet crs = htmlForm.getResultSet(); 
		boolean isCached = false;
		if ( crs != null && crs.isCached() )
		{
			crs.cleanCachedUpdates();
			isCached = true;
		}
		
		htmlForm.end();

		if ( isCached )
		{
			data.closeFormResultSet(htmlForm.getWFRForm().getCodeStr(), null);
		}
	}

	/**
	 * Parses COR_CONDICIONAL line by line into a map from the first token (expression or rule
	 * reference with its colour) to the column names it colours. Repeated keys merge their column
	 * lists. The advanced property picks a LinkedHashMap, which keeps property order, over a
	 * HashMap, which gives no defined order.
	 */
	private class ConditionalColor
	{
		private Map<String ,Collection<String>> map;

		public ConditionalColor()
		{
			if (Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""))))
			{
				map = new LinkedHashMap<String, Collection<String>>();
			}
			else
			{
				map = new HashMap<String, Collection<String>>();
			}
			
			StringTokenizer st = new StringTokenizer(com.getProperty(ComponentProperty.COR_CONDICIONAL),"\n");
			
			int idx = 0;
			while(st.hasMoreTokens())
			{
				StringTokenizer str = new StringTokenizer(st.nextToken(),a.a(""));
				if(str.hasMoreTokens())
				{
					String expres = new String(str.nextToken());
					Collection ruleParamsToRemove = new ArrayList();
					if(str.hasMoreTokens())
					{
						StringTokenizer st2 = new StringTokenizer(str.nextToken(),a.a(""));
						idx = 0;
						while (st2.hasMoreTokens())
						{
							String paramName = st2.nextToken().trim();
							if (paramName.length() > 0)
							{
								ruleParamsToRemove.add(paramName);
							}
							idx++;
						}
					}

					if (map.containsKey(expres))
					{
						map.get(expres).addAll(ruleParamsToRemove);
					}
					else
					{
						map.put(expres, ruleParamsToRemove);
					}
					
				}
			}
		}
	}

	/**
	 * Colours rows in the browser: for each row, the field references in the normalized expression
	 * are replaced by that row's values as script literals, and the result is written with the
	 * colour and column positions. The row count and gridPos work as in paintLineUsingRules.
	 */
	private void paintLineUsingExpression(String expr, String color, Collection columns)
	{
		String[] fields = gridValues.keySet().toArray(new String[0]);
		Integer size =  gridValues.get(fields[0]).size();
		
		String gridPos = "";
		for (int i = 0; i < showFormColumns.size(); i++)
		{
			if (columns.contains(showFormColumns.get(i)))
			{
				gridPos = gridPos + a.a("") + i;
			}
		}

		if ((columns.size() != 0) && (gridPos.length() <= 0))
		{
			return;
		}

		for (int i = 0; i < size; i++)
		{
			String str = Functions.normalizeExpression(expr);
			for (String fieldName :fields)
			{
				String field = a.a("").concat(fieldName).concat(a.a(""));
				// The check against the raw expression skips fields it never mentions before the
				// wrapped token is searched.
				if ( expr.contains(fieldName) && str.contains(field) )
				{
					str = str.replace(field, a.a("").concat(gridValues.get(fieldName).get(i).toJS()).concat(a.a("")));
				}
			}
			
			out.println(a.a("").concat(str).concat(a.a("")));
			out.println(a.a("") + com.getCode() + a.a("") + i + a.a("").concat(color).concat(a.a("")).concat(gridPos).concat(a.a("")));
			out.println(a.a(""));
		}
	}

	/**
	 * Runs the initial search with no criteria in full mode, then writes the grid's client
	 * options.
	 */
	@Override
	public void designJsObject() throws Exception
	{
		searchResults(null, null, null, false, false);
		boolean autodesl = Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
		out.println(a.a("") + com.getCode() + a.a("") + autodesl + a.a(""));
		if (htmli.getAccess()==AccessType.PERMISSION)
		{
			out.println(a.a("") + com.getCode() + a.a("") + Functions.stringToJs(com.getDescription()) + a.a(""));
		}
		out.println(a.a("") + com.getCode() + a.a("") + GridEventParam.asStringArray(eventParams) + a.a(""));
		boolean manegeEditRows =Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
		out.println(a.a("") + com.getCode() + a.a("") + manegeEditRows + a.a(""));
		String highlightDefaultRowColumn;
		// A disabled numeric column prints nothing; otherwise the component's width wins over the
		// system default.
		if (!com.getPropertyAsBool(ComponentProperty.GRADE_HABILITAR_COLUNA_NUMERICA,true))
		{
			highlightDefaultRowColumn = "";
		}
		else
		{
			if (com.getProperty(ComponentProperty.GRADE_LARGURA_COLUNA_NUMERICA).trim().length()>0)
			{
				highlightDefaultRowColumn = com.getProperty(ComponentProperty.GRADE_LARGURA_COLUNA_NUMERICA);
			}
			else
			{
				highlightDefaultRowColumn = Functions.stringToJs(sys.getAdvancedProperty(a.a("")));
			}
		}
		if (highlightDefaultRowColumn != null && highlightDefaultRowColumn.length()>0)
		{
			out.println(a.a("") + com.getCode() + a.a("") + highlightDefaultRowColumn + a.a(""));
		}
	}

	/**
	 * Writes the full-render initial script; inner redraws skip it all. User customization comes
	 * from the component property when set, else from the system, and is always allowed for the
	 * default and anonymous users, which are compared by identity.
	 */
	@Override
	public void designJsInit(String s) throws Exception
	{
		if (!forInner)
		{
			if (htmli.getAccess() == AccessType.PERMISSION)
			{
				this.out.println(a.a("") + com.getCode() + a.a("") +  form.getDescription() + a.a(""));
			}
		
			boolean permiteCustomizar;
			
			if (com.getProperty(ComponentProperty.GRADE_DESABILITAR_CUSTOMIZAR_USUARIO).trim().length()>0)
			{
				permiteCustomizar = com.getPropertyAsBool(ComponentProperty.GRADE_DESABILITAR_CUSTOMIZAR_USUARIO);
			}
			else
			{
				permiteCustomizar = Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
			}
			permiteCustomizar = permiteCustomizar || data.getUser()==WFRAccessUser.DEFAULT_USER || data.getUser()==WFRAccessUser.ANONYMOUS_USER;
			out.println(a.a("") + com.getCode() + a.a("") + permiteCustomizar + a.a(""));
			out.println(a.a("") + com.getCode() + a.a("") + s + a.a("") + this.tabable + a.a(""));
			if (!this.isReport())
			{
				checkNavigation();
			}
		}
	}

	/**
	 * Applies cached changes to the database connection when the form's result set is cached; an
	 * uncached result set needs no work here.
	 */
	@Override
	public void post(boolean filter, boolean validate, int componentCode, WFRForm form) throws Exception
	{
		includeMode = false;
		htmlForm = getCreationForm();
		CachedResultSet crs;
		crs = htmlForm.getResultSet();
		if ( crs != null && crs.isCached() ) 
		{
			crs.applyCachedUpdates(data.connection(), out);
		}
	}

	public void setMasterOnCurrent(boolean masterOnCurrent)
	{
		this.masterOnCurrent = masterOnCurrent;
	}

	/**
	 * Registers the grid-level event scripts one by one, then hands the focus and blur lists to
	 * processEvents and doJsEvent.
	 */
	private void designGridEvents() throws Exception
	{
		designGridEvent(a.a(""), "");
		designGridEvent(a.a(""), "");
		designGridEvent(a.a(""), "");
		designGridEvent(a.a(""), "");
		designGridEvent(a.a(""), "");
		designGridEvent(a.a(""), "");
		processEvents(a.a(""), onFocus2);
		processEvents(a.a(""), onBlur2);
		doJsEvent(a.a(""), onFocus2);
		doJsEvent(a.a(""), onBlur2);
	}
}
